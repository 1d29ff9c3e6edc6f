package com.ericsson.pps.diameter.rfcapi.base.command;

import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRealtimeRequiredAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordNumberAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingSubSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctMultiSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.UserNameAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/**
 * Accounting-Answer (ACA) Command.
 * <p>
 * This class wraps a DiameterAnswer and then adds ACA command specific
 * getter/setter methods, which are used to set and retrieve information to/from
 * the command.
 */
public class Aca extends AccountingCommand {
  /** The actual answer. */
  protected DiameterAnswer myAnswer;

  /**
   * Create an ACA that answers the given ACR.
   * 
   * @param acr
   *          The ACR this ACA is to answer
   * @param resultCode
   *          The result code for the ACA
   */
  public Aca(final Acr acr, final long resultCode) {
    // Create the ACA message
    myAnswer = acr.getRequest().createAnswer(resultCode);

    // Add the ACA message to the parent AccountingCommand
    setDiameterMessage(myAnswer.getDiameterMessage());

    // Copy the required AVPs from the ACR
    copyMessage(acr);
  }

  /**
   * Create an ACA wrapper for an ACA DiameterAnswer received from a remote
   * stack.
   * 
   * @param answer
   *          DiameterAnswer received from remote stack
   * @throws BadMessageException
   *           If the answer was null or it was not an ACA message
   */
  public Aca(final DiameterAnswer answer) throws BadMessageException {
    // The null check comes first so that the error text is clear instead of a NullPointerException
    // from getCommandCode().
    if (answer == null)
      throw new BadMessageException(null, "Answer cannot be null");
    // 271 is the Accounting command code
    if (answer.getCommandCode() == 271) {
      // Only the command code is checked, so any 271 answer is accepted whatever its flags or
      // AVPs.
      myAnswer = answer;
      // The parent's getters and setters work on this same message, not on a copy.
      setDiameterMessage(myAnswer.getDiameterMessage());
    } else {
      throw new BadMessageException(answer.getDiameterMessage(),
          "Request is not an ACA");
    }
  }

  /**
   * 
   * @return the wrapped DiameterAnswer
   */
  public DiameterAnswer getAnswer() {
    return myAnswer;
  }

  /**
   * Return the Result Code found in the ACA.
   * 
   * @return Result Code of the ACA, this is a mandatory AVP so it should be
   *         always found
   * @throws AvpDataException
   *           if could not read Result Code
   */
  public int getResultCode() throws AvpDataException {
    // This delegates to the wrapped answer. A missing or unreadable Result-Code surfaces as
    // AvpDataException.
    return myAnswer.getResultCode();
  }

  /** Remove the Error-Reporting-Host AVP if it exists. */
  public void removeErrorReportingHost() {
    myAnswer.removeErrorReportingHost();
  }

  /**
   * Add an Error-Reporting-Host AVP with given host.
   * 
   * @param host
   *          The host to add
   */
  public void setErrorReportingHost(final String host) {
    myAnswer.setErrorReportingHost(host);
  }

  /**
   * Convenience method for getting Error-Reporting-Host from ACA.
   * 
   * @return Error-Reporting-Host value, if it exists
   * @throws AvpDataException
   *           if could not read Error-Reporting-Host; check also that it exists
   *           before calling this method
   */
  public String getErrorReportingHost() throws AvpDataException {
    return myAnswer.getErrorReportingHost();
  }

  /**
   * Copy the mandatory Avps from the ACR this ACA answers.
   * 
   * @param acr
   *          The ACR this ACA answers
   */
  private void copyMessage(final Acr acr) {
    // Each AVP found in the request is copied into a new Avp, so later edits to the answer do not
    // change the request. Absent AVPs are skipped without error.
    final DiameterRequest request = acr.getRequest();
    Avp origAvp;
    Avp copiedAvp;

    // Session-Id AVP
    origAvp = request.getAvp(new SessionIdAvp());
    if (origAvp != null) {
      // Session-Id is inserted at index 0 so that it stays the first AVP of the answer, ahead of
      // anything createAnswer added.
      copiedAvp = new Avp(origAvp);
      myAnswer.add(0,copiedAvp);
    }

    // Application-Id AVP
    // check for normal and vendor-specific application id
    origAvp = request.getAvp(new AcctApplicationIdAvp());
    // The plain Acct-Application-Id takes precedence. The vendor-specific form is copied only when
    // the plain one is absent, so at most one is copied.
    if (origAvp == null) {
      origAvp = request.getAvp(new VendorSpecificApplicationIdAvp());
    }
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      // The application id goes at index 1, directly after Session-Id. This placement assumes
      // Session-Id was copied into index 0.
      myAnswer.add(1,copiedAvp);
    }

    // Accounting-Record-Type AVP
    origAvp = request.getAvp(new AccountingRecordTypeAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      // From here on, AVPs are appended at the end in a fixed order: record type, record number,
      // then the optional ones.
      myAnswer.add(copiedAvp);
    }

    // Accounting-Record-Number AVP
    origAvp = request.getAvp(new AccountingRecordNumberAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }

    // User-Name AVP (optional)
    origAvp = request.getAvp(new UserNameAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }

    // Accounting-Session-Id AVP (optional)
    origAvp = request.getAvp(new AccountingSessionIdAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }

    // Accounting-Subsession-Id AVP (optional)
    origAvp = request.getAvp(new AccountingSubSessionIdAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }

    // Accounting-Realtime-Required AVP (optional)
    origAvp = request.getAvp(new AccountingRealtimeRequiredAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }

    // Acct-MultiSession-Id AVP (IPPS optional)
    origAvp = request.getAvp(new AcctMultiSessionIdAvp());
    if (origAvp != null) {
      copiedAvp = new Avp(origAvp);
      myAnswer.add(copiedAvp);
    }
  }

  public void submit() {
    // Sending is delegated to the wrapped answer, and this method adds no checks of its own.
    myAnswer.send();
  }

}
