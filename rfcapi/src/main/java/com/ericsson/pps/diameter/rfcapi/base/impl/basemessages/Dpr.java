/*
 * Builds an outgoing Disconnect Peer Request (command 282, request bit set) from the stack's own
 * peer identity and realm, or wraps a received message after checking that it is a request with
 * code 282. The accessors read the mandatory AVPs and turn a missing or undecodable AVP into a
 * BadMessageException. createReply hands this request to the Dpa constructor, which copies its
 * header and clears the request bit to form the answer.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DisconnectCauseAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This class is a helper class used in Disconnect Peer messages.<BR>
 * It is defined in RFC 3588 as:<BR>
 * <BR>
 * DPR ::= < Diameter Header: 282, REQ ><BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;{ Origin-Host }<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;{ Origin-Realm }<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;{ Disconnect-Cause }<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;* [ AVP ]<BR>
 *
 */
public class Dpr {

    /**
     * These cause values become the Disconnect-Cause AVP data in the building constructor;
     * getDisconnectCause returns the raw int, so a received value outside 0..2 is not rejected.
     */
    public static final int DPR_CAUSE_REBOOT = 0;
    public static final int DPR_CAUSE_BUSY = 1;
    public static final int DPR_CAUSE_DO_NOT_WANT_TO_TALK_TO_YOU = 2;

    /**
     * getMessage returns this same object, so changes a caller makes to it are seen by later
     * accessor calls.
     */
    DiameterMessage myMessage;

    private DiameterStack myDiameterStack;

    // constructor -------------------------------------
    /** This constructor is used when building a DPR. */
    public Dpr(DiameterStack theStack, int theCause) {
        myDiameterStack = theStack;
        myMessage = new DiameterMessage(282);
        // Attaching the stack lets code that holds only the message, such as the receiving
        // constructor, get it back through getDiameterStack.
        myMessage.setDiameterStack(myDiameterStack);
        myMessage.setRequestBit(true);
        // AVPs are added in grammar order: Origin-Host, Origin-Realm, then Disconnect-Cause;
        // ownPeerInfo must be non-null here.
        Avp originHost = new Avp(new OriginHostAvp());
        originHost.setData(myDiameterStack.ownPeerInfo.getDiameterIdentity());
        myMessage.add(originHost);
        Avp originRealm = new Avp(new OriginRealmAvp());
        originRealm.setData(myDiameterStack.ownPeerInfo.getRealm());
        myMessage.add(originRealm);
        Avp disconnectCause = new Avp(new DisconnectCauseAvp());
        disconnectCause.setData(theCause);
        myMessage.add(disconnectCause);
    }

    /** This constructor is used when dealing with a DPR which was received. */
    public Dpr(DiameterMessage theMessage) throws BadMessageException {
        myDiameterStack = theMessage.getDiameterStack();
        myMessage = theMessage;
        // Rejects answers (R bit clear) and any other command code, e.g. a watchdog request with
        // code 280.
        if (!theMessage.isRequest() ||
                theMessage.getCommandCode() !=
                282) {
            throw new BadMessageException(theMessage, "Not a Disconnect Peer Request");
        }
    }


    // accessors ---------------------------------------
    public DiameterMessage getMessage() {
        return myMessage;
    }


    /**
     * Creates a DPA (Disconnect-Peer-Answer) replying to this DPR.
     */
    public Dpa createReply(int theResultCode,
                          String theErrorMessage) {
        // For a received DPR the stack passed on is the one taken from that message.
        return new Dpa(myDiameterStack,
                this,
                theResultCode,
                theErrorMessage);
    }

    public String getOriginHost() throws BadMessageException {
        Avp host = myMessage.getAvp(new OriginHostAvp());
        if (host==null) {
            throw new BadMessageException(myMessage,
                    "Origin-Host AVP not found.");
        }

        String h = null;
        // AvpDataException is rewrapped so that callers handle only BadMessageException for any
        // bad mandatory AVP.
        try {
            h = host.getAsUTF8String();
        }
        catch (AvpDataException e) {
            throw new BadMessageException(myMessage, e.getMessage());
        }
        return h;
    }


    public String getOriginRealm() throws BadMessageException {
        Avp originRealm = myMessage.getAvp(new OriginRealmAvp());
        if (originRealm==null) {
            throw new BadMessageException(myMessage,
                    "Origin-Realm AVP not found.");
        }

        String result = null;
        try {
            result = originRealm.getAsUTF8String();
        }
        catch (AvpDataException e) {
            throw new BadMessageException(myMessage, e.getMessage());
        }
        return result;
    }


    public int getDisconnectCause() throws BadMessageException {
        Avp a = myMessage.getAvp(new DisconnectCauseAvp());
        if (a==null) {
            throw new BadMessageException(myMessage,
                    "Disconnect-Cause AVP not found.");
        }

        // The 0 is never returned on a decode failure, because the catch rethrows.
        int result = 0;
        try {
            result = a.getAsInt();
        }
        catch (AvpDataException e) {
            throw new BadMessageException(myMessage, e.getMessage());
        }
        return result;
    }
    
}
