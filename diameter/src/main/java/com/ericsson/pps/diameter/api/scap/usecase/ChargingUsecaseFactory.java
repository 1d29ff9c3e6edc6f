package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * Implemented by a factory creating objects in order to call
 * a ChargingServer.
 * DirectDebit, DirectRefund and Session can be created depending on the current charging data.
 */
public interface ChargingUsecaseFactory {
    /**
     * Returns a DirectDebit objects in order to send a DirectDebitRequest with event based values.
     * @param aSessionID String a session id used to group 
     *        different requests under the same umbrella.
     * @return DirectDebit
     */
    public DirectDebit createDirectDebitEvent(String aSessionID);
    /**
     * Returns a DirectDebit object in order to send a DirectDebitRequest with volume based values.
     * @param aSessionID String a session id used to group 
     *        different requests under the same umbrella.
     * @return DirectDebit
     */
    public DirectDebit createDirectDebitVolume(String aSessionID);
    /**
     * Returns a DirectDebit object in order to send a DirectDebitRequest with time based values.
     * @param aSession String a session id used to group 
     *        different requests under the same umbrella.
     * @return DirectDebit
     */
    public DirectDebit createDirectDebitTime(String aSession);
    /**
     * Returns a DirectRefund object in order to send a refund request.
     * @param aSession String a session id used to group 
     *        different requests under the same umbrella.
     * @return DirectRefund
     */
    public DirectRefund createDirectRefund(String aSession);
    
    
    /**
     * Returns a Session object in order to send a SessionStartRequest with event based values.
     * @param aSessionId String a session id used to group 
     *        different requests under the same umbrella.
     * @return Session
     */
    public Session createSessionEvent(String aSessionId);
    /**
     * Returns a Session object in order to send a SessionStartRequest with volume based values.
     * @param aSessionId String a session id used to group 
     *        different requests under the same umbrella.
     * 
     * @return Session
     */
    public Session createSessionVolume(String aSessionId);
    /**
     * Returns a Session object in order to send a SessionStartRequest with time based values.
     * @param aSessionId String a session id used to group 
     *        different requests under the same umbrella.
     * 
     * @return Session
     */
    public Session createSessionTime(String aSessionId);
}
