package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorMessageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Capabilities-Exchange-Answer; reuses the Cer accessors because the two messages share most of
 * their AVPs.
 */
public class Cea extends Cer {

    /**
     * Incoming constructor - Constructs a Cea from the supplied DiameterMessage
     * <p>
     * Note that this method doesn't check the sanity of the supplied structure.
     * {@code
     *      Cea cea = new Cea(message);
     *      int resultCode = cea.getResultCode();
     * }
     * @param message
     * @throws BadMessageException
     *             if the message is not an CEA
     */
    public Cea(DiameterMessage message) throws BadMessageException {
        // The super constructor runs before the type check, so a wrong message is wrapped briefly
        // and then rejected.
        super(message.getDiameterStack(), message);

        // A CEA must have command code 257 and the request bit cleared; a CER with the same code
        // is rejected here.
        if (!(!message.isRequest() && message.getCommandCode() == 257)) {
            throw new BadMessageException(message,
                    "Not a Capabilities Exchange Answer");
        }
    }

    /**
     * Constructs a new outgoing CEA.
     * <p>
     * Use {@code cea.send(connection));} to send the CEA.
     * @param diameterStack The DiameterStack
     * @param request the CER this CEA answers
     * @param resultCode is the result code
     * @param errorMessage is the errormessage avp
     * @param apps the application ids to add, may be null
     */
    public Cea(DiameterStack diameterStack, Cer request, int resultCode,
            String errorMessage, ApplicationId[] apps) {

        // The header is copied from the CER so the hop-by-hop and end-to-end ids match, letting
        // the peer pair the answer with its request.
        super(diameterStack, request.getMessage().copyHeader());
        // The copied header still has the request bit set, so it must be cleared for this to be an
        // answer.
        this.myMessage.setRequestBit(false);

        // Our own Origin-Host, Realm, addresses, vendor and product AVPs go in before the
        // Result-Code.
        addAvps();

        // SetResult code!!!
        Avp rc = new ResultCodeAvp();
        rc.setData(resultCode);
        this.myMessage.add(rc);

        if (errorMessage != null) {
            Avp errmsg = new ErrorMessageAvp();
            errmsg.setData(errorMessage);
            this.myMessage.add(errmsg);
        }

        // Add whatever apps put in the call
        if (apps != null) {
            // Passing null leaves out all application AVPs; error answers from processCer do this.
            addApplications(apps);
        }
    }

    /**
     * Replying to a CEA builds another CEA from this one's header; the Cer version does the same
     * for a request.
     */
    @Override
    public Cea createReply(int resultCode, String errorMessage,
            ApplicationId[] apps) {
        return new Cea(this.myDiameterStack, this, resultCode, errorMessage,
                apps);
    }

    /**
     * Get the Result-Code AVP
     * 
     * @return the result code of this capabilities exchange answer
     * @throws BadMessageException
     *             if Result-Code is not found
     */
    public int getResultCode() throws BadMessageException {
        Avp avp = this.myMessage.getAvp(new ResultCodeAvp());
        if (avp == null) {
            throw new BadMessageException(this.myMessage,
                    "Result-Code AVP not found.");
        }
        try {
            return avp.getAsInt();
        } catch (AvpDataException e) {
            // A Result-Code that is present but unreadable is reported the same way as a missing
            // one.
            throw new BadMessageException(this.myMessage, e.getMessage());
        }
    }

    public String getErrorMessage() {
        Avp avp = this.myMessage.getAvp(new ErrorMessageAvp());
        if (avp == null) {
            return null;
        }
        try {
            // An unreadable Error-Message is treated as absent rather than failing.
            return avp.getAsUTF8String();
        } catch (AvpDataException e) {
            return null;
        }
    }

    public void setErrorMessage(String message) {
        Avp avp = this.myMessage.getAvp(new ErrorMessageAvp());
        if (avp == null) {
            avp = new ErrorMessageAvp();
            this.myMessage.add(avp);
        }
        // An existing AVP is changed in place; unlike setInbandSecurityId, no message length
        // recompute follows.
        avp.setData(message);
    }

    /**
     * Call this in the listener when processing a CER and need to create a CEA
     * 
     * @return a CEA
     */
    public Cea processMessage() {
        // Just return itself, this is already a processed CEA
        return this;
    }
}
