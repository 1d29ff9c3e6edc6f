package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.usecase.Charging;

/**
 * The charging class is the foundation of Direct Debit and Session usecases.
 * <br><br>
 * The main responsibilities are to implement functionality to get the
 * returned granted service value.
 * The methods are available for: 
 * <ul>
 * <li> event based charging
 * <li> time based charging
 * <li> volume based charging
 * </ul>
 * Remember combined charging units is not supported.
 */
public class ChargingImpl extends ChargingUsecaseImpl implements 
        Charging{
	
	/**
	 * Class constructor.
	 */
	protected ChargingImpl(){
		// Leaves session id, unit type and realm at the superclass defaults.
		super();
	}
	/**
	 * Class constructor.
	 * @param aSessionID String
	 * @param aCurrentUnitType int
	 */
	protected ChargingImpl(
	        String aSessionID, 
	        int aCurrentUnitType){
		// The unit type chosen here decides how getGrantedServiceValue reads the answer.
		super(aSessionID, aCurrentUnitType);
	}
	/**
	 * Class constructor.
	 * @param aSessionID String
	 * @param aCurrentUnitType int
	 * @param aRealm String
	 */
	protected ChargingImpl(
	        String aSessionID, 
	        int aCurrentUnitType,
	        String aRealm){
		super(aSessionID, aCurrentUnitType, aRealm);
	}

	/**
	 * Returns the granted service value.
	 * <p>
	 * The value could be time, volume or money depending
	 * on the currently set unit type. 
	 * @return long The Granted Service value returned
	 */
	public long getGrantedServiceValue(){
	    // Delegates unchanged; kept so the public Charging interface is met by this class.
	    return super.getGrantedServiceValue();
	}
}
