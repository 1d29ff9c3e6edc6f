package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecase;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecaseFactory;
import com.ericsson.pps.diameter.api.scap.usecase.DirectDebit;
import com.ericsson.pps.diameter.api.scap.usecase.DirectRefund;
import com.ericsson.pps.diameter.api.scap.usecase.Session;

/**
 * The implementation of a factory creating objects in order to call
 * a ChargingServer.
 * DirectDebit, DirectRefund and Session can be created depending on the current charging data
 * 
 */
public class ChargingUsecaseFactoryImpl implements ChargingUsecaseFactory {
    
    /**
     * Class constructor.
     */
    public ChargingUsecaseFactoryImpl(){
    }
    /**
     * Creates an instance of DirectDebit using event as charging unit.
     * The given session id will be the one that this request 
     * sees as its own id.
     *             
     * @param aSessionID String a session id used to group 
     *        different requests under the same umbrella.
     * @return DirectDebit
     */
    public DirectDebit createDirectDebitEvent(String aSessionID){
		return new DirectDebitImpl(
		                    ChargingUsecase.UNIT_TYPE_EVENT, 
		                    aSessionID);
	}

	/**
	 * Creates an instance of DirectDebit using volume as charging unit. 
	 * See createDirectDebitEvent for more info.
	 * @param aSessionID String a session id used to group different requests under the same umbrella.
	 * @return DirectDebit
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
	 */
	public DirectDebit createDirectDebitVolume(String aSessionID){
		return new DirectDebitImpl(
		                    ChargingUsecase.UNIT_TYPE_VOLUME, 
		                    aSessionID);
	}

	/**
	 * Creates an instance of DirectDebit using time as charging unit.
	 * See createDirectDebitEvent for more info.
	 * @param aSession String a session id used to group 
	 *        different requests under the same umbrella.
	 * @return DirectDebit
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
	 */
	public DirectDebit createDirectDebitTime(String aSession){
		return new DirectDebitImpl(
		                    ChargingUsecase.UNIT_TYPE_TIME, aSession);
	}

	/**
	 * Creates an instance of DirectRefund.
	 * See createDirectDebitEvent for more info.
	 * @param aSession String a session id used to group 
	 *        different requests under the same umbrella.
	 * @return DirectRefund
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
	 */
	public DirectRefund createDirectRefund(String aSession){
		return new DirectRefundImpl(aSession);
	}
	    
	/**
	 * Creates an instance of Session using event as charging unit.
	 * @param aSessionId String a session id used to group 
	 *        different requests under the same umbrella.
	 * @return Session
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
	 */ 
	public Session createSessionEvent(String aSessionId){
		return new SessionImpl(
		                    ChargingUsecase.UNIT_TYPE_EVENT, 
		                    aSessionId);
	}
    /**
     * Creates an instance of Session using volume as charging unit.
     * @param aSessionId String a session id used to group
     *        different requests under the same umbrella.
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
     * @return Session
     */
    public Session createSessionVolume(String aSessionId){
        return new SessionImpl(
                            ChargingUsecase.UNIT_TYPE_VOLUME, 
                            aSessionId);
    }

    /**
     * Creates an instance of Session using time as charging unit.
     * @param aSessionId String a session id used to group 
     *        different requests under the same umbrella.
     * @return Session
     * @see ChargingUsecaseFactory#createDirectDebitEvent(String)
     */
    public Session createSessionTime(String aSessionId){
        return new SessionImpl(
                            ChargingUsecase.UNIT_TYPE_TIME, 
                            aSessionId);
    }
}
