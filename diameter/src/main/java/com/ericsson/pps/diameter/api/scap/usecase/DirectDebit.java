package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * 
 * Usecase DirectDebit is implemented to be used as a ruler between ChargingRequest
 * and the client who wants to send the request(s).
 * DirectDebit is as the name denotes used for DebitRequests.
 * <p>
 * The methods:
 * <pre><b>
 *    makeDebit()     
 *</b></pre>
 * is used for making direct debits.
 * <p>
 * The values can be set in many ways, like:
 * <ul>
 * <li>value
 * <li>event
 * <li>time
 * <li>volume
 * </ul>
 * Combined charging is not supported for Direct Debit.
 */

public interface DirectDebit extends Charging{
    
    /**
     * Sends a debit request and fills any fields that are
     * specifically implemented to handle this object.
     * @param aCost long
     * @throws ChargingException  
     */
    public void makeDebit(long aCost) 
                          throws ChargingException;
}
