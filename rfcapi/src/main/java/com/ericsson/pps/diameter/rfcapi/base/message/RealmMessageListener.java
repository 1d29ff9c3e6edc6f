package com.ericsson.pps.diameter.rfcapi.base.message;

/**  
 * Interface for a Diameter message callback that takes appropriate actions to a given request. 
 */

public interface RealmMessageListener
{
    /**  
     * Callback method to implement by the diameter request handlers. An implementation should take appropriate actions according to the received message
     * parameters, and return the resulting message. 
     */
    DiameterMessage processMessage(DiameterMessage aRequest);
}
