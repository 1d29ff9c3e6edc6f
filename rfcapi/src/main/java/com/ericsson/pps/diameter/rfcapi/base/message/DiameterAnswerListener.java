package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * Interface that application must implement in order to receive (asynchronous) answers from peers 
 */
public interface DiameterAnswerListener {
    /**
     * This method is called from Diameter stack when an asynchronous answer reaches a {@link DiameterRequest} object
     * @param answer Asynchronous answer received.
     * @param request Associated request for the received answer.
     */
    void processAnswer( DiameterAnswer answer, DiameterRequest request);
}
