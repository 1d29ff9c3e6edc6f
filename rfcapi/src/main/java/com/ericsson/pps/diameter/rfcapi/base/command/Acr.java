package com.ericsson.pps.diameter.rfcapi.base.command;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/**
 * An Accounting-Request wrapper holding one DiameterRequest whose message is also registered with
 * the AccountingCommand base, so both views stay in sync.
 */
public class Acr extends AccountingCommand {

    /**
     * The AC Request.
     */
    protected DiameterRequest myRequest;

    public Acr(DiameterStack myDiameterStack) {
        // Command code 271 (Accounting), application id 3
        myRequest = new DiameterRequest(myDiameterStack,
                271, 3);
        // The base class must see the same message object as myRequest, otherwise AVPs set through
        // one view would be missing from the other.
        setDiameterMessage(myRequest.getDiameterMessage());
        setApplicationId();
    }

    /**
     * Copy constructor.
     * 
     * @param acr
     *            The ACR to be copied.
     */
    public Acr(final Acr acr) throws BadMessageException {
        if (acr == null) {
            throw new BadMessageException(null, "No message to copy");
        } else {
            // The source request is wrapped in a new DiameterRequest rather than shared, so later
            // edits go to this ACR's own request object.
            myRequest = new DiameterRequest(acr.myRequest);
            setDiameterMessage(myRequest.getDiameterMessage());
        }
    }

    /**
     * Wraps an existing request without copying it, so changes made through this ACR also change
     * the caller's request.
     */
    public Acr(final DiameterRequest request) throws BadMessageException {
        if (request == null) {
            throw new BadMessageException(null, "Request cannot be null");
        }

        // Check that it really is an ACR
        if (request.getCommandCode() == 271) {
            // Only the command code is checked here; the application id and request bit are not
            // validated.
            myRequest = request;
            setDiameterMessage(myRequest.getDiameterMessage());
        } else {
            throw new BadMessageException(request.getDiameterMessage(),
                    "Request is not an ACR");
        }
    }

    public DiameterRequest getRequest() {
        return myRequest;
    }

    /**
     * Returns the destination realm AVP for the accounting request
     * 
     * @return String The destination realm name
     * @throws AvpDataException
     */
    public String getDestinationRealm() throws AvpDataException {
        return myRequest.getDestinationRealm();
    }

    /**
     * Sets the destination realm AVP for the accounting request
     * 
     * @param realmName The destination realm name
     */
    public void setDestinationRealm(String realmName) {
        myRequest.setDestinationRealm(realmName);
    }
}
