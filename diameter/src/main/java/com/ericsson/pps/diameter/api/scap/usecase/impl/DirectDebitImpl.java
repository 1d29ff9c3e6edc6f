package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.Unit;
import com.ericsson.pps.diameter.api.scap.UnitValue;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponseListener;
import com.ericsson.pps.diameter.api.scap.usecase.DirectDebit;

/**
 * DirectDebit is implemented to be used as a ruler between ChargingRequest and the client who wants to send the request(s). DirectDebit is as
 * the name denotes used for DebitRequests.
 * <p>
 * The methods: <b>makeDebit()</b> is used for making direct debits, one debit method for each value and also for the
 * listener.
 * <p>
 * The values can be set in many ways, like: value, event, time, volume or money.
 */
public class DirectDebitImpl extends ChargingImpl implements DirectDebit {

    /**
     * Class constructor.
     *
     */
    public DirectDebitImpl() {
        // Leaves the session id and unit type at the superclass defaults.
        myListener = null;
    }

    /**
     * Class constructor.
     *
     */
    public DirectDebitImpl(String aSessionID) {
        // The unit type is always time for this constructor.
        super(aSessionID, UNIT_TYPE_TIME);
        myListener = null;
    }
    

    /**
     * Class constructor.
     * @param aCurrentUnitType int
     *                                         
     * @param aSessionID
     *            String a session id used to group different requests under the same umbrella.
     */
    public DirectDebitImpl(int aCurrentUnitType, String aSessionID) {
        // The superclass receives time first; the requested unit type then overwrites it, so the
        // field ends as aCurrentUnitType.
        super(aSessionID, UNIT_TYPE_TIME);
        myListener = null;
        currentUnitType = aCurrentUnitType;
    }
    

    /**
     * Class constructor.
     * 
     * @param aSessionID
     *            String a session id used to group different requests under the same umbrella.
     * @param aRealm
     *            String a predefined peer realm where the message will be sent without searching.
     */
    public DirectDebitImpl(String aSessionID, String aRealm) {
        // Here myListener is not set explicitly and keeps its default of null.
        super(aSessionID, UNIT_TYPE_TIME, aRealm);
    }

    /**
     * Sends a debit request and fills any fields that are specifically implemented to handle this object.
     * 
     * @throws ChargingExceptionImpl
     *             When the requested service unit contains an illegal value.
     */
    public void makeDebit() throws ChargingExceptionImpl {
        // This overload uses the unit set on this object, which commonForDebit adds to the new
        // request. With no unit set, the failure is only logged and nothing is sent or thrown.
        if (myRequestedServiceUnit != null) {
            createRequest();
            commonForDebit();
            submitRequest();
        } else {
            logger.exception("No unit is set to reserv. Set the RequestedServisUnit");
        }
    }

    /**
     * Sends a debit request having the message response handled by the given listener.
     * 
     * @param aListener
     *            ChargingResponseListener the instance that will be used when the response message arrives.
     * @exception ChargingExceptionImpl
     *                Wrong value was set or exception was thrown due to other communication problems.
     */
    public void makeDebit(ChargingResponseListener aListener) throws ChargingExceptionImpl {
        // The listener stays set for later debits on this object until it is replaced.
        myListener = aListener;
        makeDebit();
    }

    /**
     * Sends a debit request and fills any fields that are specifically implemented to handle this object.
     * 
     * @param aRequestedServiceUnit
     *            Unit The Unit to reserve.
     * @throws ChargingExceptionImpl
     *             When the request could not be built or sent.
     */
    public void makeDebit(Unit aRequestedServiceUnit) throws ChargingExceptionImpl 
    {
        // A fresh request is built first so that the unit set next lands on it.
        createRequest();
        // The unit is stored in myRequestedServiceUnit, which commonForDebit adds to the request.
        setRequestedServiceUnit(aRequestedServiceUnit);
        commonForDebit();
        submitRequest();
    }

    /**
     * Sends a debit request where the response message will be handled by the given listener.
     * 
     * @param aRequestedServiceUnit
     *            Unit The Unit to reserve.
     * @param aListener
     *            ChargingResponseListener The listener that will be able to listen for an incoming ChargingResponse.
     * @exception ChargingExceptionImpl
     *                Wrong value was set or exception was thrown due to other communication problems.
     */
    public void makeDebit(Unit aRequestedServiceUnit,
    ChargingResponseListener aListener) 
    throws ChargingExceptionImpl
    {
        myListener = aListener;
        makeDebit(aRequestedServiceUnit);
    }

    /**
     * Sends a debit request where Unit is built using the current unit type.
     * 
     * @param aValue
     *            long value to charge.
     * @exception ChargingExceptionImpl
     *                will be thrown if an Exception has happened
     * 
     */
    public void makeDebit(long aValue) throws ChargingExceptionImpl {
        // The unit type comes from the constructor, so a factory's Volume instance charges aValue
        // in volume.
        makeDebit(new Unit(currentUnitType,new UnitValue(aValue)));
    }

    /**
     * Sends a debit request using a time unit.
     * 
     * @param aValue
     *            long time value to charge.
     * @exception ChargingExceptionImpl
     *                will be thrown if an Exception has happened
     * 
     */
    public void makeDebitUsingTime(long aValue)
                                    throws ChargingExceptionImpl 
    {
        // Uses time whatever the current unit type is; currentUnitType is not changed.
        makeDebit(createTimeUnit(aValue));
    }

    /**
     * Sends a debit request using a time unit where the response message will be handled by the given listener.
     * 
     * @param aValue
     *            long time value to charge.
     * @param aListener
     *            ChargingResponseListener the instance that will be used when the response message arrives.
     * @exception ChargingExceptionImpl
     *                 An incorrect value was set or an Exception has happened.
     * 
     */
    public void makeDebitUsingTime(long aValue,
                                    ChargingResponseListener aListener) 
    throws ChargingExceptionImpl 
    {
        // The listener is kept for later calls as well as this one.
        myListener = aListener;
        makeDebit(createTimeUnit(aValue));
    }

    /**
     * Sends a debit request using a volume unit.
     * 
     * @param aValue
     *            long volume value to charge.
     * @exception ChargingExceptionImpl
     *                will be thrown if an Exception has happened
     */
    public void makeDebitUsingVolume(long aValue) throws ChargingExceptionImpl {
        makeDebit(createVolumeUnit(aValue));

    }

    /**
     * Sends a debit request using a volume unit where the response message will be handled by the given listener.
     * 
     * @param aValue
     *            long volume value to charge.
     * @param aListener
     *            ChargingResponseListener the instance that will be used when the response message arrives.
     * @exception ChargingExceptionImpl
     *                 An incorrect value was set or an Exception has happened.
     */
    public void makeDebitUsingVolume(long aValue,
                                     ChargingResponseListener aListener) 
    throws ChargingExceptionImpl 
    {
        myListener = aListener;
        makeDebit(createVolumeUnit(aValue));
    }

    /**
     * Sends a debit request using an event unit.
     * 
     * @param aValue
     *            long event value to charge.
     * @exception ChargingExceptionImpl
     *                will be thrown if an Exception has happened
     */
    public void makeDebitUsingEvent(long aValue) throws ChargingExceptionImpl {
        makeDebit(createEventUnit(aValue));
    }

    /**
     * Sends a debit request using an event unit where the response message will be handled by the given listener.
     * 
     * @param aValue
     *            long event value to charge.
     * @param aListener
     *            ChargingResponseListener the instance that will be used when the response message arrives.
     * @exception ChargingExceptionImpl
     *                 An incorrect value was set or an Exception has happened.
     */
    public void makeDebitUsingEvent(long aValue,
                                    ChargingResponseListener aListener) 
    throws ChargingExceptionImpl 
    {
        myListener = aListener;
        makeDebit(createEventUnit(aValue));
    }

    /**
     * Sends a debit request using a money unit.
     * 
     * @param aValue
     *            long The money value to use.
     * @param aCurrencyCode
     *            int Currency set for the account this request is aimed.
     * @param aCostUnit
     *            int the exponent of the money value.
     * @exception ChargingExceptionImpl
     *                will be thrown if an Exception has happened
     */
    public void makeDebitUsingMoney(long aValue, 
                                          int aCurrencyCode, 
                                          int aCostUnit)
        throws ChargingExceptionImpl   
    {
        // The exponent scales aValue. For example, value 1234 with exponent -2 means 12.34 in the
        // given currency.
        makeDebit(createMoneyUnit(aValue,aCostUnit,aCurrencyCode));
    }

    /**
     * Sends a debit request using a money unit where the response message will be handled by the given listener.
     * 
     * @param aValue
     *            long The money value to use.
     * @param aCurrencyCode
     *            int Currency set for the account this request is aimed.
     * @param aCostUnit
     *            int the exponent of the money value.
     * @param aListener
     *            ChargingResponseListener the instance that will be used when the response message arrives.
     * @exception ChargingExceptionImpl
     *                 An incorrect value was set or an Exception has happened.
     */
    public void makeDebitUsingMoney(long aValue,
                                    int aCurrencyCode,
                                    int aCostUnit,
                                    ChargingResponseListener aListener) 
    throws ChargingExceptionImpl 
    {
        myListener = aListener;
        makeDebit(createMoneyUnit(aValue,aCostUnit,aCurrencyCode));
    }
    
    private void commonForDebit()throws IllegalValueException{
        
        // Every debit is a single one-shot record: record number 0 and record type 1.
        myRequest.setAccountingRecordNumber(0);
        // The request must already come from createRequest and the unit must already be set, or
        // the stored unit is added as is.
        myRequest.addRequestedServiceUnit(myRequestedServiceUnit);
        myRequest.setAccountingRecordType(1);
        // requested action 0: debit
        myRequest.setRequestedAction(0);
        // Runs last so the request carries this object's session id.
        setSessionId();
    }
}
