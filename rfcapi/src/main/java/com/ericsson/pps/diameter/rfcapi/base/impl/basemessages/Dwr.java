package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This class is a helper class used in Device Watchdog messages.<BR>
 * The Device Watchdog Request (DWR) is indicated by the Command-Code, set
 * to 280 and the Command Flags' 'R' bit set.<BR>
 * The Device Watchdog Request is defined in RFC 3588 as:<BR>
 * <BR>
 * DWR ::= < Diameter Header: 280, REQ ><BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;{ Origin-Host }<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;{ Origin-Realm }<BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;* [ AVP ]<BR>
 *
 */


public class Dwr {

    DiameterMessage myMessage;
    DiameterStack myDiameterStack;

    // constructor -------------------------------------
    /** This constructor is used when building a DWR. */
    public Dwr(DiameterStack theStack) {
        myDiameterStack = theStack;
        // A fresh message rather than a copied header, since a DWR opens a new exchange; the stack
        // is attached so replies can reach it.
        myMessage = new DiameterMessage(280);
        myMessage.setDiameterStack(theStack);
        // The request bit is what separates a DWR from a DWA, both using Command-Code 280.
        myMessage.setRequestBit(true);

        // Origin-Host precedes Origin-Realm as in the DWR grammar; Origin-State-Id is optional and
        // only added by setOriginStateId.
        Avp originHost = new Avp(new OriginHostAvp());
        originHost.setData(myDiameterStack.ownPeerInfo.getDiameterIdentity());
        myMessage.add(originHost);
        Avp originRealm = new OriginRealmAvp();
        originRealm.setData(myDiameterStack.ownPeerInfo.getRealm());
        myMessage.add(originRealm);
    }

    /**
     * This constructor is used when dealing with a DWR which was
     * received.
     */
    public Dwr(DiameterMessage theMessage) throws BadMessageException {
        myDiameterStack = theMessage.getDiameterStack();
        myMessage = theMessage;
        // Only a request with Command-Code 280 is accepted; a DWA is rejected.
        if (!theMessage.isRequest() ||
                theMessage.getCommandCode() !=
                280) {
            throw new BadMessageException(theMessage,
                    "Not a Device Watchdog Request");
        }
    }



    // accessors ---------------------------------------
    public DiameterMessage getMessage() {
        return myMessage;
    }


    /** 
     * Creates a reply to this DWR.
	 * The DWR contains all the information
     * required to generate an answer (transactionId and hopByHop identifiers)
     * @param theResultCode int the result code (indicating success or failure)
     * @param theErrorMessage String (optional) an error message for the
     *        debugging...
     * @return Dwa   The reply
     */
    public Dwa createReply(int theResultCode,
                          String theErrorMessage) {
        // The answer is built from this request's header and stack, so it must be created from the
        // received Dwr, not from a newly built one.
        return new Dwa(myDiameterStack,
                this,
                theResultCode,
                theErrorMessage);
    }

    /**
     * Get the Origin-Host contained in the Device-Watchdog-Request.
     * This field is mandatory so it can be considered as a sort of test.
     */
    public String getOriginHost() throws BadMessageException {
        Avp host = myMessage.getAvp(new OriginHostAvp());
        if (host==null) {
            throw new BadMessageException(myMessage,
                    "Origin-Host AVP not found.");
        }

        // Decoding failures are rethrown, so a null is never returned for a present AVP.
        String h = null;
        try {
            h = host.getAsUTF8String();
        }
        catch (AvpDataException e) {
            throw new BadMessageException(myMessage, e.getMessage());
        }
        return h;
    }


    /**
     * Get the value of the Origin-Realm AVP.
     * The Origin-Realm AVP is mandatory and contained in the Device-Watchdog-
     * Request so we can assume it is different from null or an exception will
     * be thrown...
     */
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


    /**
     * Get the value of the Origin-State-Id AVP.
     * A value of Integer.MAX_VALUE is returned if the Origin-State AVP is not
     * present.
     */
    public int getOriginStateId() {
        Avp e = myMessage.getAvp(new OriginStateIdAvp());
        if (e==null) {
            // Integer.MAX_VALUE marks an absent AVP and cannot be distinguished from a peer
            // sending that value.
            return Integer.MAX_VALUE;
        }

        int result = Integer.MAX_VALUE;
        try {
            result = e.getAsInt();
        }
        catch (AvpDataException ade) {
            // Undecodable content is treated like absence rather than raising an exception.
            result = Integer.MAX_VALUE;
        }
        return result;
    }

    /**
     * This method sets the Origin-State-Id in the Device-Watchdog-Request.
     * If an Origin-State-Id AVP was already present, its value is overwritten.
     */
    public void setOriginStateId(int theOriginStateId) {
        // Reusing the existing AVP keeps at most one Origin-State-Id in the request.
        Avp e = myMessage.getAvp(new OriginStateIdAvp());
        if (e==null) {
            /* No Origin-State-Id AVP found: create it */
            e = new OriginStateIdAvp();
            myMessage.add(e);
        }
        e.setData(theOriginStateId);
    }

    
}
