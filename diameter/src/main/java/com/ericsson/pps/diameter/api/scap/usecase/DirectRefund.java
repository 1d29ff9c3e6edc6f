package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * 
 * Usecase DirectRefund is implemented to be used as a ruler between ChargingRequest
 * and the client who wants to send the request(s).
 * DirectRefund is as the name denotes used to make refunds.
 * <p>
 * The methods:
 * <pre><b>
 *    makeRefund()     
 *</b></pre>
 * is used for making direct refunds.
 * <p>
 * The value in this case is the ammount to be credited.
 */
public interface DirectRefund extends ChargingUsecase{
    /**
     * Sends a refund request with the money value aBalance,
     * the currency code aCurrencyCode and the exponent aExponent.
     *
     * @param aBalance long the money ammount to be set
     * @param aCurrencyCode int
     * @param aExponent int
     */
    public void makeRefund(long aBalance, int aCurrencyCode, int aExponent) 
                        throws ChargingException;
    
}
