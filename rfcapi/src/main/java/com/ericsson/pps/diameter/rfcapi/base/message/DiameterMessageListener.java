package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * This listener is used to receive answers
 * to sent request messages
 *
 */
public interface DiameterMessageListener {
    /**
     * Called for an incoming answer, or with a null answer
     * when the request timed out
     * 
     * @param answer the answer message, or null
     * @param request the request message
     */
    public void processAnswer( DiameterMessage answer, DiameterMessage request );
}
