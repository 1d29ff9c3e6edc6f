package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.Unit;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponseListener;
import com.ericsson.pps.diameter.api.scap.usecase.DirectRefund;

/**
 * DirectRefund is implemented to be used as a ruler between ChargingRequest
 * and the client who wants to send the request(s).
 * DirectRefund is as the name denotes used to make refunds.
 * <p>
 * The methods:
 * <pre><b>
 *    makeRefund()     
 *</b></pre>
 * is used for making direct refunds, one refund method for each
 * value and also for the listener.
 * <p>
 * The value in this case is the ammount to be credited, which must be
 * of the unit type MONEY.
 *
 */
public class DirectRefundImpl extends ChargingUsecaseImpl implements DirectRefund {

    /**
     * Class constructor.
     *
     */
    public DirectRefundImpl(){
        myListener = null;
    }
    
    /**
     * Class constructor, sets the unit type to money (3).
     * @param aSessionID String
     */
    public DirectRefundImpl(String aSessionID){
        // Money is code 3, which has no named UNIT_TYPE constant here. Time is passed only to
        // satisfy the superclass, then replaced.
        super(aSessionID, UNIT_TYPE_TIME);
        myListener = null;
        currentUnitType = 3;
    }
    
    /**
     * Class constructor.
     * @param aSessionID String 
     * @param aRealm String
     */
    public DirectRefundImpl(String aSessionID, String aRealm){
        // This constructor keeps the time unit type, so the no-argument makeRefund rejects it with
        // IllegalValueException.
        super(aSessionID, UNIT_TYPE_TIME, aRealm);
    }
    
    /**
     * Sends a refund request and fills any fields that are
     * specifically implemented to handle this object.
     *
     * @throws ChargingExceptionImpl When the unit type is not MONEY
     *         or the requested service unit contains an error.
     */
    public void makeRefund()throws ChargingExceptionImpl{
        createRequest();
        // The new request carries no unit yet, so the unit set on this object is checked; the
        // unit is added to the request in commonForRefund.
        if (myRequestedServiceUnit != null){
            // unit type 3: money
            if (currentUnitType == 3){
                commonForRefund();
                submitRequest();
            }else{
                logger.exception("The valu to refund is not of the unit type MONEY");
                throw new IllegalValueException("The valu to refund is not of the unit type MONEY");
            }
        }else{
            throw new IllegalValueException("Requested-Service-Unit was not found or contais an error");
        }
            

    }

    /**
     * Sends a refund request having the message response handled by
     * the given listener.
     *
     * @param aListener ChargingResponseListener 
     * @exception ChargingExceptionImpl Wrong value was set or an Exception has happened.
     */
    public void makeRefund(ChargingResponseListener aListener)
                                    throws ChargingExceptionImpl {
      // makeRefund() calls createRequest again, so the request is built twice.
      createRequest();
      myListener = aListener;
      makeRefund();
    }

    /**
     * Sends a refund request and fills any fields that are
     * specifically implemented to handle this object.
     *
     * @param aValueOfUnitToRefund Unit The unit to be refunded.
     * @throws ChargingExceptionImpl When the unit is not of the 
     *         unit type MONEY.
     */
    public void makeRefund(Unit aValueOfUnitToRefund)
                                    throws ChargingExceptionImpl {
        
        // This overload checks the unit's own type, so it works even when currentUnitType is not
        // money. A null unit throws NullPointerException.
        if (aValueOfUnitToRefund.getUnitType() == 3){
            createRequest();
            setRequestedServiceUnit(aValueOfUnitToRefund);
            commonForRefund();
            submitRequest();
        }else{
            logger.exception("The valu to refund is not of the unit type MONEY");
            throw new IllegalValueException("The valu to refund is not of the unit type MONEY");
        }

    }

    /**
     * Sends a refund request having the result handled by the listener.
     *
     * @param aRefundingValue Unit The unit to be refunded.
     * @param aListener ChargingResponseListener The listener that will be able to listen for an incoming ChargingResponse.
     * @exception ChargingExceptionImpl An incorrect value was set or an exception was thrown due to other communication problems.
     */
    public void makeRefund(Unit aRefundingValue,
                            ChargingResponseListener aListener) 
                            throws ChargingExceptionImpl 
        {
        myListener = aListener;
        makeRefund(aRefundingValue);
    }

    /**
     * Sends the ammount to be refunded as a money unit.
     *
     * @param aValueOfUnitToRefund long The value to be refunded.
     * @param aCurrencyCode int Currency code ISO4217
     * @param aExponent int Currency exponent.
     * @exception ChargingExceptionImpl An incorrect value was set or an Exception has happened.
     */
    public void makeRefund(long aValueOfUnitToRefund, 
                                 int aCurrencyCode, 
                                 int aExponent)
                    throws ChargingExceptionImpl {
        // The exponent scales the value. For example, 500 with exponent -2 refunds 5.00.
        makeRefund(
                createMoneyUnit(aValueOfUnitToRefund,
                                     aExponent,
                                     aCurrencyCode));
    }


    /**
     * Sends the ammount to be refunded as a money unit. The
     * response message will be handled by the given listener.
     *
     * @param aValueOfUnitToRefund long The value to refund.
     * @param aCurrencyCode int currency code [ISO 4217].
     * @param aExponent int currency exponent
     * @param aListener ChargingResponseListener
     * @exception ChargingExceptionImpl An incorrect value was set or an Exception has happened.
     */
    public void makeRefund(long aValueOfUnitToRefund,
                               int aCurrencyCode, 
                               int aExponent,
                               ChargingResponseListener aListener) 
    throws ChargingExceptionImpl {
        myListener = aListener;
        makeRefund(createMoneyUnit(aValueOfUnitToRefund,
                aExponent,
                aCurrencyCode));
    }

    /**
     * This matches commonForDebit except for the requested action. It also does not call
     * setSessionId as a checked step, so only IllegalValueException from createRequest can
     * surface.
     */
    private void commonForRefund(){

        // Record number 0 and record type 1 mark a single one-shot record.
        myRequest.setAccountingRecordNumber(0);
        myRequest.addRequestedServiceUnit(myRequestedServiceUnit);
        myRequest.setAccountingRecordType(1);
        // requested action 1: refund
        myRequest.setRequestedAction(1);
        // Runs last so the request carries this object's session id.
        setSessionId();
    }
}
