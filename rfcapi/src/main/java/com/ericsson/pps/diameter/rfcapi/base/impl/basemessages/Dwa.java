package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorMessageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This class is a helper class used in Device Watchdog messages.<BR>
 * The Device Watchdog Answer (DWA) is indicated by the Command-Code, set
 * to 280 and the Command Flags' 'R' bit cleared.<BR>
 * The Device Watchdog Answer is defined in RFC 3588 as:<BR>
 * <BR>
 * DWA ::= < Diameter Header: 280 >
 * { Result-Code }<BR>
 * { Origin-Host }<BR>
 * { Origin-Realm }<BR>
 * [ Error-Message ]<BR>
 * * [ AVP ]<BR>
 *
 *
 */
public class Dwa {

    DiameterMessage myMessage;
    DiameterStack myDiameterStack;


    // constructor -------------------------------------
    public Dwa(DiameterMessage theMessage) throws BadMessageException {
        myDiameterStack = theMessage.getDiameterStack();
        myMessage = theMessage;
        // Only an answer with Command-Code 280 is accepted; a DWR with the same code is rejected.
        if (theMessage.isRequest() ||
                theMessage.getCommandCode() != 280) {
            throw new BadMessageException(theMessage,
                    "Not a Device Watchdog Answer");
        }
    }

    /**
     * Use this constructor when built a DWA.
     */
    public Dwa(DiameterStack theStack,
               Dwr theRequest,
               int theResultCode,
               String theErrorMessage) {
        this.myDiameterStack = theStack;
        // Copying the request header keeps the identifiers that match this answer to its DWR;
        // clearing the request bit afterwards is what makes it an answer.
        this.myMessage = theRequest.getMessage().copyHeader();
        this.myMessage.setRequestBit(false);
        // AVPs are added in the DWA grammar order; Origin-State-Id is not added here and can only
        // be set afterwards with setOriginStateId.
        Avp resultCode = new ResultCodeAvp();
        resultCode.setData(theResultCode);
        myMessage.add(resultCode);
        Avp originHost = new OriginHostAvp();
        originHost.setData(myDiameterStack.ownPeerInfo.getDiameterIdentity());
        myMessage.add(originHost);
        Avp originRealm = new OriginRealmAvp();
        originRealm.setData(myDiameterStack.ownPeerInfo.getRealm());
        myMessage.add(originRealm);
        // A null error text omits the optional Error-Message AVP; an empty string still adds one.
        if (theErrorMessage != null) {
            Avp errorMessage = new ErrorMessageAvp();
            errorMessage.setData(theErrorMessage);
            myMessage.add(errorMessage);
        }
    }


    // accessors ---------------------------------------
    public DiameterMessage getMessage() {
        return myMessage;
    }


    /**
     * Get the value of the Result-Code AVP.
     * @return int   the Result-Code.
     * @exception BadMessageException If the Result-Code AVP is absent.
     */
    public int getResultCode() throws BadMessageException {
        Avp a = myMessage.getAvp(new ResultCodeAvp());
        if (a==null) {
            throw new BadMessageException(myMessage,
                    "Result-Code AVP not found.");
        }

        // Decoding failures are rethrown, so the placeholder zero never reaches the caller.
        int result = 0;
        try {
            result = a.getAsInt();
        }
        catch (AvpDataException e) {
            throw new BadMessageException(myMessage, e.getMessage());
        }
        return result;
    }


    /**
     * Get the Origin-Host returned in the Device-Watchdog-Answer.
     * This field is mandatory so it can be considered as a sort of test.
     */
    public String getOriginHost() throws BadMessageException {
        Avp host = myMessage.getAvp(new OriginHostAvp());
        if (host==null) {
            throw new BadMessageException(myMessage,
                    "Origin-Host AVP not found.");
        }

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
     * Answer so we can assume it is different from null or an exception will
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
            // Integer.MAX_VALUE marks an absent AVP; a peer actually sending that value cannot be
            // told apart from a missing one.
            return Integer.MAX_VALUE;
        }

        int result = Integer.MAX_VALUE;
        try {
            result = e.getAsInt();
        }
        catch (AvpDataException ade) {
            // Undecodable content also maps to Integer.MAX_VALUE instead of throwing, unlike the
            // mandatory AVP getters.
            result = Integer.MAX_VALUE;
        }
        return result;
    }

    /**
     * This method sets the Origin-State-Id in the Device-Watchdog-Answer.
     * If an Origin-State-Id AVP was already present, its value is overwritten.
     */
    public void setOriginStateId(int theOriginStateId) {
        // Reusing the existing AVP keeps a single Origin-State-Id in the message; a new one is
        // appended after the AVPs already present.
        Avp e = myMessage.getAvp(new OriginStateIdAvp());
        if (e==null) {
            /* No Origin-State-Id AVP found: create it */
            e = new OriginStateIdAvp();
            myMessage.add(e);
        }
        e.setData(theOriginStateId);
    }


	/**
     * Get the value of the Error-Message AVP.
     * A null value can be returned if the Error-Message is not present... no
     * error is generated in this case!
     */
    public String getErrorMessage() {
        // Absence and undecodable content both give null, with no exception.
        Avp e = myMessage.getAvp(new ErrorMessageAvp());
        if (e==null) {
            return null;
        }
        String result = null;
        try {
            result = e.getAsUTF8String();
        }
        catch (AvpDataException ade) {
            result = null;
        }
        return result;
    }

    /**
     * This method sets the Error-Message in the Device-Watchdog-Answer.
     * If an Error-Message AVP was already present, its value is overwritten.
     */
    public void setErrorMessage(String theMessage) {
        // Reusing the existing AVP keeps a single Error-Message when called more than once.
        Avp e = myMessage.getAvp(new ErrorMessageAvp());
        if (e==null) {
            /* No Error-Message AVP found: create it */
            e = new ErrorMessageAvp();
            myMessage.add(e);
        }
        e.setData(theMessage);
    }
    
}
