package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorMessageAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This class is a helper class used in Disconnect Peer messages.<BR>
 * The Disconnect Peer Answer (DPA) is indicated by the Command-Code set
 * to 282 and the Command Flags' 'R' bit cleared.<BR>
 * The Disconnect Peer Answer is defined in RFC 3588 as:<BR>
 * <BR>
 * DPA ::= < Diameter Header: 282 >
 * { Result-Code }<BR>
 * { Origin-Host }<BR>
 * { Origin-Realm }<BR>
 * [ Error-Message ]<BR>
 * * [ AVP ]<BR>
 *
 *
 */
public class Dpa {
    
    DiameterMessage myMessage;
    private DiameterStack myDiameterStack;


    // constructor -------------------------------------
    public Dpa(DiameterMessage theMessage) throws BadMessageException {
        // The stack is taken from the message before validation, so even a rejected message leaves
        // this field set; it is later used only by the building constructor's callers.
        myDiameterStack = theMessage.getDiameterStack();
        myMessage = theMessage;
        // Only an answer with Command-Code 282 is accepted; a request with the same code is a DPR
        // and is rejected here.
        if (theMessage.isRequest() ||
                theMessage.getCommandCode() != 282) {
            throw new BadMessageException(theMessage, "Not a Disconnect " +
                    "Peer Answer");
        }
    }

    /**
     * Use this constructor when built a DPA.
     */
    public Dpa(DiameterStack theStack,
               Dpr theRequest,
               int theResultCode,
               String theErrorMessage) {
        this.myDiameterStack = theStack;
        // The answer starts from a copy of the request header so the identifiers that pair it with
        // the DPR carry over; the request bit must then be cleared or the peer would read it as a
        // request.
        this.myMessage = theRequest.getMessage().copyHeader();
        this.myMessage.setRequestBit(false);
        // AVPs are added in the order of the DPA grammar above: Result-Code, Origin-Host,
        // Origin-Realm, then the optional Error-Message.
        Avp resultCode = new ResultCodeAvp();
        resultCode.setData(theResultCode);
        myMessage.add(resultCode);
        Avp originHost = new OriginHostAvp();
        originHost.setData(myDiameterStack.ownPeerInfo.getDiameterIdentity());
        myMessage.add(originHost);
        Avp originRealm = new OriginRealmAvp();
        originRealm.setData(myDiameterStack.ownPeerInfo.getRealm());
        myMessage.add(originRealm);
        // A null error text leaves the optional Error-Message AVP out entirely; an empty string
        // still adds one.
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
     * Returns the value of the Result-Code AVP.
     * @return int   the Result-Code.
     * @exception BadMessageException If the Result-Code AVP is absent.
     */
    public int getResultCode() throws BadMessageException {
        Avp a = myMessage.getAvp(new ResultCodeAvp());
        if (a == null) {
            throw new BadMessageException(myMessage,
                    "Result-Code AVP not found.");
        }

        // A decoding failure is rethrown as BadMessageException, so callers never see the
        // placeholder zero.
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
     * Get the Origin-Host returned in the Disconnect-Peer-Answer.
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
     * The Origin-Realm AVP is mandatory and contained in the Disconnect-Peer-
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
     * Get the value of the Error-Message AVP.
     * A null value can be returned if the Error-Message is not present... no
     * error is generated in this case!
     */
    public String getErrorMessage() {
        // Unlike the mandatory AVPs, absence and undecodable content both give null here rather
        // than an exception, so a caller cannot tell the two apart.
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
     * This method sets the Error-Message in the Disconnect-Peer-Answer.
     * If an Error-Message AVP was already present, its value is overwritten.
     */
    public void setErrorMessage(String theMessage) {
        // Reusing an existing AVP keeps at most one Error-Message in the message when called
        // repeatedly.
        Avp e = myMessage.getAvp(new ErrorMessageAvp());
        if (e==null) {
            /* No Error-Message AVP found: create it */
            e = new ErrorMessageAvp();
            myMessage.add(e);
        }
        e.setData(theMessage);
    }
    
}
