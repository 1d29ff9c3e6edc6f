package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * Interface that must be implemented for application to receive request messages from peers.
 */
public interface ApplicationRequestListener {

    /**
     * Method called by instance of Diameter stack when a request is received from peer
     * @param request Request to be answered by application
     */
    public abstract DiameterAnswer processRequest(DiameterRequest request);

}
