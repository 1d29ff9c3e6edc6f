package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Callback for requests that the application handles itself.
 */
public interface RequestMessageListener {

    /**
     * Called when the stack receives a request that has to be processed/routed/proxied by your
     * application.
     * 
     * @param request
     *            The Diameter request received
     * @return The answer to the request
     */
    public DiameterMessage processRequest(DiameterMessage request);
    
}
