package com.ericsson.pps.diameter.rfcapi.base.command;

import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRealtimeRequiredAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordNumberAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingRecordTypeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AccountingSubSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctInterimIntervalAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctMultiSessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.EventTimestampAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SessionIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.UserNameAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Time;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.math.BigInteger;
import java.util.Iterator;

/**
 * Abstract class representing an Accounting message.
 * <p>
 * This class provides getter/setter methods for accessing common AVPs of
 * Accounting messages, that is, subclasses of this do not need to implement the
 * getters/setters but can use the methods of this class instead.
 */
public abstract class AccountingCommand {
          
  /** The actual Diameter message. */
  private DiameterMessage myMessage = null;

  /* Getters and setters for common accounting AVPs follow */

  /**
   * Add or update the Session-Id AVP in the message.
   * 
   * @param aSessionId
   *          The Session-Id value
   */
  public void setSessionId(final String aSessionId) {
    // All setters here update an AVP in place when one is present, so that repeated calls never
    // produce duplicate AVPs. Every setter requires setDiameterMessage to have been called first,
    // or myMessage is null.
    final Avp tempAvp = new SessionIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      existingAvp.setData(aSessionId);
      // String and byte data can change size, so the message length must be recomputed after an
      // in-place update. Fixed-size setters below skip this step.
      myMessage.recomputeMessageLength();
    } else {
      tempAvp.setData(aSessionId);
      // A new Session-Id is put at index 0 so that it is the first AVP in the message.
      myMessage.add(0,tempAvp);
    }
  }

  /**
   * Returns the Session-Id of this message.
   * 
   * @return the Session Id of the message
   * @throws AvpDataException
   *           If the Session-Id was missing or could not be converted to string
   *           object
   */
  public String getSessionId() throws AvpDataException {
    try {
      // A missing AVP makes getAvp return null, and the NullPointerException is turned into a "not
      // found" AvpDataException. Any other decoding error is wrapped as well.
      return myMessage.getAvp(new SessionIdAvp()).getAsUTF8String();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Session-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Returns the Origin-Host-ID of this message.
   * 
   * @return the Origin-Host-ID as a UTF8String
   * @throws AvpDataException
   *           If the Origin Host-ID AVP was missing or could not be converted
   *           to String object
   */
  public String getOriginHostId() throws AvpDataException {
    try {
      return myMessage.getAvp(new OriginHostAvp()).getAsUTF8String();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Origin-Host-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Returns the Origin-Realm of this message.
   * 
   * @return the Origin-Realm as a UTF8 String
   * @throws AvpDataException
   *           If the Origin-Realm AVP was missing or could not be converted to
   *           String object
   */
  public String getOriginRealm() throws AvpDataException {
    try {
      return myMessage.getAvp(new OriginRealmAvp()).getAsUTF8String();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Origin-Realm AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Record-Type AVP in the message.
   * 
   * @param aRecordType
   *          The Accounting-Record-Type value to set
   */
  public void setAccountingRecordType(final int aRecordType) {
    final Avp tempAvp = new AccountingRecordTypeAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // This writes a 4-octet int, so the length stays the same and no recompute is needed.
      existingAvp.setData(aRecordType);
    } else {
      tempAvp.setData(aRecordType);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Record-Type of this message.
   * 
   * @return the Accounting Record Type (as int)
   * @throws AvpDataException
   *           If the Accounting Record Type AVP was missing or could not be
   *           converted to int value
   */
  public int getAccountingRecordType() throws AvpDataException {
    try {
      return myMessage.getAvp(new AccountingRecordTypeAvp()).getAsInt();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Record-Type AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Record-Number AVP in the message.
   * 
   * @param aRecordNumber
   *          The Accounting-Record-Number value to set
   */
  public void setAccountingRecordNumber(final long aRecordNumber) {
    final Avp tempAvp = new AccountingRecordNumberAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // Only the low 32 bits are stored. For example, 4294967295L is written as FF FF FF FF, which
      // still reads back as 4294967295 when read unsigned.
      existingAvp.setData((int) aRecordNumber);
    } else {
      tempAvp.setData((int) aRecordNumber);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Record-Number AVP of this message.
   * 
   * @return the Accounting Record Number (as long)
   * @throws AvpDataException
   *           If the Accounting Record Number AVP was missing or could not be
   *           converted to long value
   */
  public long getAccountingRecordNumber() throws AvpDataException {
    try {
      final AccountingRecordNumberAvp tempAvp = new AccountingRecordNumberAvp();
      myMessage.getAvp(tempAvp);
      return tempAvp.getValue();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Record-Number AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Method for regular Accounting messages.
   * 
   * Add the Acct-Application-Id AVP with value 3 to the message.
   */
  protected void setApplicationId() {
    // Application id 3 is added every time this is called, with no check for an existing one, so
    // call it only once per message.
    final AcctApplicationIdAvp tempAvp = new AcctApplicationIdAvp(3);
    myMessage.add(tempAvp);
  }

  /**
   * Method for retrieving the application id.
   * 
   * @return ApplicationId
   * @throws AvpDataException if could not find ID
   */
  public ApplicationId getApplicationId() throws AvpDataException {
    // The lookup of normal versus vendor-specific ids is left to ApplicationId.
    return ApplicationId.getApplicationId(myMessage);
  }

  /**
   * Add or update the User-Name AVP in the message.
   * 
   * @param aUserName
   *          The User-Name value to set
   */
  public void setUserName(final String aUserName) {
    final Avp tempAvp = new UserNameAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      existingAvp.setData(aUserName);
      myMessage.recomputeMessageLength();
    } else {
      tempAvp.setData(aUserName);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the User-Name of this message.
   * 
   * @return the User Name as UTF8String object
   * @throws AvpDataException
   *           If the User Name AVP was missing or could not be converted to
   *           String object
   */
  public String getUserName() throws AvpDataException {
    try {
      return myMessage.getAvp(new UserNameAvp()).getAsUTF8String();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No User-Name AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Subsession-Id AVP in the message.
   * 
   * @param aSessionId
   *          The Accounting-Subsession-Id value
   */
  public void setAccountingSubSessionId(final long aSessionId) {
    final Avp tempAvp = new AccountingSubSessionIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // This writes the long as is, which the getter reads back unsigned through getAsUlong.
      existingAvp.setData(aSessionId);
    } else {
      tempAvp.setData(aSessionId);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Add or update the Accounting-Subsession-Id AVP in the message.
   * 
   * @param aSessionId
   *          The Accounting-Subsession-Id value
   */
  public void setAccountingSubSessionId(final BigInteger aSessionId) {
    final Avp tempAvp = new AccountingSubSessionIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // longValue() keeps the low 64 bits, so values up to 2^64-1 round-trip through getAsUlong.
      existingAvp.setData(aSessionId.longValue());
    } else {
      tempAvp.setData(aSessionId.longValue());
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Subsession-Id of this message.
   * 
   * @return BigInteger with the Accounting Sub Session Id
   * @throws AvpDataException
   *           If the Accounting Subsession Id was missing or could not be
   *           converted to BigInteger object
   */
  public BigInteger getAccountingSubSessionId() throws AvpDataException {
    try {
      return myMessage.getAvp(new AccountingSubSessionIdAvp()).getAsUlong();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Subsession-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Session-Id AVP in the message.
   * 
   * @param aSessionId
   *          The Accounting-Session-Id value
   */
  public void setAccountingSessionId(final byte[] aSessionId) {
    final Avp tempAvp = new AccountingSessionIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      existingAvp.setData(aSessionId);
      myMessage.recomputeMessageLength();
    } else {
      tempAvp.setData(aSessionId);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Session-Id of this message.
   * 
   * @return the Accounting Session Id as byte array
   * @throws AvpDataException
   *           If the Accounting Session Id was missing or could not be
   *           converted to byte array
   */
  public byte[] getAccountingSessionId() throws AvpDataException {
    try {
      // This returns the raw octets without decoding, so only a missing AVP can fail here.
      return myMessage.getAvp(new AccountingSessionIdAvp()).getData();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Session-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-MultiSession-Id AVP in the message.
   * 
   * @param aMultiSessionId
   *          The Accounting-MultiSession-Id value
   */
  public void setAccountingMultiSessionId(final String aMultiSessionId) {
    final Avp tempAvp = new AcctMultiSessionIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      existingAvp.setData(aMultiSessionId);
      myMessage.recomputeMessageLength();
    } else {
      tempAvp.setData(aMultiSessionId);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-MultiSession-Id of this message.
   * 
   * @return the Accounting Multi Session Id as UTF8String object
   * @throws AvpDataException
   *           If the Accounting Multi Session Id AVP was missing or could not
   *           be converted to String object
   */
  public String getAccountingMultiSessionId() throws AvpDataException {
    try {
      return myMessage.getAvp(new AcctMultiSessionIdAvp()).getAsUTF8String();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-MultiSession-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Interim-Interval AVP in the message.
   * 
   * @param aInterval
   *          The Accounting-Interim-Interval value
   */
  public void setAccountingInterimInterval(final long aInterval) {
    final Avp tempAvp = new AcctInterimIntervalAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // The interval is narrowed to 32 bits. The getter reads it back unsigned, so values up to
      // 4294967295 round-trip.
      existingAvp.setData((int) aInterval);
    } else {
      tempAvp.setData((int) aInterval);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Interim-Interval of this message.
   * 
   * @return the Accounting Interim Interval as long value
   * @throws AvpDataException
   *           If the Accounting Interim Interval AVP was missing or could not
   *           be converted to long value
   */
  public long getAccountingInterimInterval() throws AvpDataException {
    try {
      // The value is read unsigned into a long, so values up to 4294967295 come back positive.
      return myMessage.getAvp(new AcctInterimIntervalAvp()).getAsUint();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Interim-Interval AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Accounting-Realtime-Required AVP in the message.
   * 
   * @param aRealtimeRequired
   *          The Accounting-Realtime-Required value
   */
  public void setAccountingRealtimeRequired(final int aRealtimeRequired) {
    final Avp tempAvp = new AccountingRealtimeRequiredAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      existingAvp.setData(aRealtimeRequired);
    } else {
      tempAvp.setData(aRealtimeRequired);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Accounting-Realtime-Required of this message.
   * 
   * @return the Accounting Realtime Required as int value
   * @throws AvpDataException
   *           If the Accounting Realtime Required AVP was missing or could not
   *           be converted to int value
   */
  public int getAccountingRealtimeRequired() throws AvpDataException {
    try {
      return myMessage.getAvp(new AccountingRealtimeRequiredAvp()).getAsInt();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Accounting-Realtime-Required AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Origin-State-Id AVP in the message.
   * 
   * @param aStateId
   *          The Origin-State-Id value
   */
  public void setOriginStateId(final long aStateId) {
    final Avp tempAvp = new OriginStateIdAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // The value is narrowed to 32 bits and read back unsigned by getOriginStateId.
      existingAvp.setData((int) aStateId);
    } else {
      tempAvp.setData((int) aStateId);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Returns the Origin-State-Id of this message.
   * 
   * @return the Origin State Id as long value
   * @throws AvpDataException
   *           If the Origin State Id AVP was missing or could not be converted
   *           to long value
   */
  public long getOriginStateId() throws AvpDataException {
    try {
      return myMessage.getAvp(new OriginStateIdAvp()).getAsUint();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Origin-State-Id AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Add or update the Event-Timestamp AVP in the message.
   * 
   * @param aTimestamp
   *          The Event-Timestamp value
   */
  public void setEventTimestamp(final long aTimestamp) {
    final Avp tempAvp = new EventTimestampAvp();
    final Avp existingAvp = myMessage.getAvp(tempAvp);
    if (existingAvp != null) {
      // The raw long is stored as given, with no conversion from the Java epoch to the 1900 base
      // that Time uses.
      existingAvp.setData(aTimestamp);
    } else {
      tempAvp.setData(aTimestamp);
      myMessage.add(tempAvp);
    }
  }

  /**
   * Add or update the Event-Timestamp AVP in the message.
   * 
   * @param time
   *          Time to be set as Event-Timestamp
   */
  public void setEventTimestamp(final Time time) {
    final EventTimestampAvp avp = new EventTimestampAvp();

    // The second argument to getAvp changes how the lookup is done. Its effect depends on
    // DiameterMessage.
    if (myMessage.getAvp(avp, true) != null) {
      avp.setValue(time);
    } else {
      avp.setValue(time);
      myMessage.add(avp);
    }
  }

  /**
   * Returns the Event-Timestamp of this message.
   * 
   * @return Time holding the Event-Timestamp value
   * @throws AvpDataException
   *           If the Event Timestamp AVP was missing or could not be converted
   *           to Time value
   */
  public Time getEventTimestamp() throws AvpDataException {
    try {
      // The cast assumes that getAvp with true returns an EventTimestampAvp. A wrong type is
      // wrapped as AvpDataException by the generic catch.
      return ((EventTimestampAvp) myMessage.getAvp(new EventTimestampAvp(),
          true)).getValue();
    } catch (final NullPointerException npe) {
      throw new AvpDataException("No Event-Timestamp AVP found");
    } catch (final Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Setter for the message field.
   * 
   * @param message
   *          The DiameterMessage to set
   */
  protected void setDiameterMessage(final DiameterMessage message) {
    // This must be called before any getter or setter is used, because every one of them
    // dereferences myMessage.
    myMessage = message;
  }

  /**
   * Returns string representation of this message.
   * 
   * @return the message (command) as a string
   */
  @Override
  public String toString() {
    // The header is printed first, then one line per AVP in message order, with each line from the
    // AVP's own toString.
    final Iterator<Avp> avps = myMessage.iterator();
    final StringBuilder result = new StringBuilder(100);
    result.append("Command Code    =").append(myMessage.getCommandCode())
        .append('\n');
    result.append("End-To-End-Id   =")
        .append(Integer.toString(myMessage.getEndId())).append('\n');
    result.append("Application-Id       =")
        .append(Integer.toString(myMessage.getApplicationId()))
        .append('\n');
    result.append("Hop-Byte-Hop-Id =")
        .append(Integer.toString(myMessage.getHopId())).append('\n');
    result.append("Length          =")
        .append(Integer.toString(myMessage.getMessageLength()))
        .append('\n');
    result.append("\nAvps:\n");
    while (avps.hasNext()) {
      result.append(avps.next().toString()).append('\n');
    }
    return result.toString();
  }

  /**
   * Method for checking the message in deep.
   * <p>
   * This should be implemented by subclasses that need the verification.
   * <p>
   * By default the message is regarded as correct.
   */
  protected void verifyCommon() {
    // do nothing
  }

  /**
   * Helper method for common use.
   * 
   * @param vendorId
   * @param code
   */
  protected void checkForMandatoryAvp(final int vendorId, final int code) {
    // do nothing
  }

}
