package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * 
 * Session is implemented to be used as a ruler between ChargingRequest and the client who wants to send the request(s).
 * Session is as the name denotes used for Sessions.
 * <p>
 * The methods:
 * <pre><b>
 *    startSession(), continueSession(), endSession()     
 *</b></pre>
 * is used for making session request.
 * <p>
 * The values can be set in many ways, like:
 * <ul>
 * <li>value
 * <li>event
 * <li>time
 * <li>volume
 * </ul>
 */

public interface Session extends Charging {
    
    /**
     * Starts a session with the given initial value.
     *
     * @param aInitialValue long
     * @throws ChargingException  
     */
    public void startSession(long aInitialValue) 
                                          throws ChargingException;
    
    /**
     * Continues a session started with method startSession().
     * 
     * @param aUsedValue long
     * @param aRequestedValue long 
     * @throws ChargingException  
     */
    public void continueSession(long aUsedValue, long aRequestedValue) 
                                    throws ChargingException; 

    /**
     * Ends a session.
     *  
     * @param aUsedServiceUnit long
     * @throws ChargingException  
     */
    public void endSession(long aUsedServiceUnit) 
                                    throws ChargingException;

}
