/*
 * Drives one charging session through a start, interim and stop sequence of accounting requests,
 * using the request and answer fields and helpers inherited from ChargingImpl. The field
 * sessionStatus controls which calls are allowed: startSession needs status 1 and moves it to 2,
 * continueSession needs 2 and leaves it there, and endSession needs 2 and moves it to 3; other
 * states raise IllegalSessionStateException. Each step builds a request with createRequest, sets
 * the record type (2, 3 or 4) and a record number taken from accountingRecordCounter, then hands
 * it to submitRequest. The continue and end steps read the first Granted-Service-Unit of the
 * stored answer myAnswer and report used units capped at that granted amount. The overloads only
 * store a listener, requested unit or used unit before delegating to these core methods.
 */
package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.scap.Unit;
import com.ericsson.pps.diameter.api.scap.UnitValue;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponseListener;
import com.ericsson.pps.diameter.api.scap.usecase.Session;

/**
 * This class is a part of Usecase API. It contains one implementation of the Session interface.
 * To use this implementation see the Session interface javadoc.
 *
 */

public class SessionImpl extends ChargingImpl  implements Session
{
	/**
	 *  Holds the number of send accounting records from this session.
	 */
	private int accountingRecordCounter = -1;
	/**
	 *  Holds the information that was returned from an accounting answer.
	 */
	private Unit myGrantedUnit = null;
	
	
	
	
	public SessionImpl()
	{
		super();
	}
	
	
	/**
	 * The constructor will create a SessionImpl object of the specified unittype and destinationRealm.
	 *
	 * @param unitType the type of the session. There are five session types: time, volume, money, event and SSP-time.
	 * @param destinationRealm the string representing the Destination-Realm Avp
	 */	
	public SessionImpl(int unitType, String destinationRealm)
	{
		super(destinationRealm , 0);
		// The unit type chosen here is used by the numeric overloads to build Unit objects.
		// setUsedServiceUnit also uses it to reject used units of any other type.
		this.currentUnitType = unitType;
	}
	
	/**
	 * The constructor will create a SessionImpl object of the specified destinationRealm.
	 *
	 *
	 * @param destinationRealm the string representing the Destination-Realm Avp
	 *
	 */
	public SessionImpl(String destinationRealm)
	{
		// currentUnitType is not assigned here, so it keeps the value set by ChargingImpl. The
		// numeric overloads such as startSession(long) build units of that type.
		super(destinationRealm, 0);
	}
	
	
	public SessionImpl(String realm, String sessionID)
	{
		super(realm, 0, sessionID);
	}
	
	
	// Method implemetations

	public void startSession() throws ChargingExceptionImpl
	{
		// A session can be started only from status 1. A second start, or a start after the end,
		// goes to the exception branches below.
		if(sessionStatus == 1)
		{
			if(myRequestedServiceUnit != null)
			{
				createRequest();
			
				// The interim interval is sent only when it is between 0 and 3600 inclusive. For
				// example, a value of 4000 or -1 is left out of the request without any error.
				if(myInterimInterval >= 0 && myInterimInterval <= 3600)
				{
					this.myRequest.setAccountingInterimInterval(myInterimInterval); 
				}
				// The start record always carries record number 0. The increment after it means
				// the first interim record carries 1.
				accountingRecordCounter = 0;
		
				myRequest.setAccountingRecordNumber(accountingRecordCounter);				
				myRequest.addRequestedServiceUnit(myRequestedServiceUnit);
				// record type 2: start record
				myRequest.setAccountingRecordType(2);
						
				setSessionId();
				accountingRecordCounter++;

				submitRequest();
				// The status moves to 2 only after submitRequest returns. If submitRequest throws,
				// the session stays in status 1 and the start can be tried again.
				sessionStatus = 2;
			}
			else
			{
				logger.exception("No unit is set to reserv. Set the RequestedServisUnit");
				throw new IllegalValueException("No unit is set to reserv. Set the RequestedServisUnit");
			}		
		}
		else if (sessionStatus == 2)
		{
			logger.exception("The session is already started");
			throw new IllegalSessionStateException("The session is already started");
		}
		else if (sessionStatus == 3)
		{
			logger.exception("This session is ended. Please create a new session");
			throw new IllegalSessionStateException("This session is ended. Please create a new session");
		}
		else
		{
			logger.exception("The session is in the wrong state");
			throw new IllegalSessionStateException("The session is in the wrong state");
		}		
	}

	// Start promting/respond methods

	
	public void startSession(ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		// The listener is stored before delegating, so it stays set even if startSession then
		// throws because of the session state.
		this.myListener = myListener;
		startSession();
	}
	
	
	public void startSession(Unit myRequestedServiceUnit) throws ChargingExceptionImpl
	{
		setRequestedServiceUnit(myRequestedServiceUnit);
		startSession();
	}
	
	
	public void startSession(Unit myRequestedServiceUnit, ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		this.myListener = myListener;
		startSession(myRequestedServiceUnit);
	}
	
	public void startSession(long requested) throws ChargingExceptionImpl
	{
		// The requested amount is wrapped in a Unit of currentUnitType, so the caller must have
		// set a unit type that suits this number.
		Unit myUnit = new Unit(currentUnitType, requested);
		startSession(myUnit);
	}
	
	
	public void startSessionUsingTime(long timeInSeconds) throws ChargingExceptionImpl
	{
		startSession(createTimeUnit(timeInSeconds));
	}

	
	/**
	 * The same as startSessionUsingTime(long) except that it also stores the listener first. This
	 * overload takes the time as an int.
	 */
	public void startSessionUsingTime(int timeInSeconds, ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		this.myListener = myListener;
		startSession(createTimeUnit(timeInSeconds));
	}
	
	
	public void startSessionUsingVolume(long requestedVolume) throws ChargingExceptionImpl
	{
		startSession(createVolumeUnit(requestedVolume));
		
	}
	
	
	public void startSessionUsingVolume(long requestedVolume, ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		this.myListener = myListener;
		startSession(createVolumeUnit(requestedVolume));
	}
	
	
	public void startSessionUsingEvent(long requestedEvent) throws ChargingExceptionImpl
	{
		startSession(createEventUnit(requestedEvent));
	}
	
	
	public void startSessionUsingEvent(int requestedEvent, ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		this.myListener = myListener;
		startSession(createEventUnit(requestedEvent));
	}
	

	public void startSessionUsingMoney(long value, int valueDigits, int currencyCode) throws ChargingExceptionImpl
	{
		startSession(createMoneyUnit(value, valueDigits, currencyCode));
	}
	
	
	public void startSessionUsingMoney(long value, int valueDigits, int currencyCode, ChargingResponseListener myListener) throws ChargingExceptionImpl
	{
		this.myListener = myListener;
		startSession(createMoneyUnit(value, valueDigits, currencyCode));
	}
	
	
	
	//Continue ==============================================================================================================

	public void continueSession() throws ChargingExceptionImpl
	{
	 	if(sessionStatus == 2)
	 	{
	 		
		 	try
		 	{
		 		// Only the first Granted-Service-Unit of the previous answer is used. An
		 		// AvpDataException from reading it is rethrown as IllegalValueException, and no
		 		// new request is built.
		 		myGrantedUnit = (Unit)myAnswer.getGrantedServiceUnitList().get(0);
		 	}
		 	catch (AvpDataException e)
		 	{
		 		logger.exception("No valid answer for Granted-Service-Unit was found");
		 		throw new IllegalValueException("No valid answer for Granted-Service-Unit was found");
		 	}
		 	
			
			// The request is created only after the granted unit has been read. A missing grant
			// therefore leaves no half-filled request behind.
			createRequest();
			
			//Send answer about used service units
			if(myUsedServiceUnits == null)
			{
				// When no used unit has been set, the whole granted amount is reported as used.
				myRequest.addUsedServiceUnit(myGrantedUnit);
			}
			else if(myUsedServiceUnits.getUnitValueInstance().getValue() > myGrantedUnit.getUnitValueInstance().getValue())
			{
				// Used more than granted: report the granted value instead
				myRequest.addUsedServiceUnit(myGrantedUnit);
				logger.debug("The used service unit that was requestd was higher then the value that was granted. Ther for the the granted value will be set to the used service unit");
			}			
			else
			{
				// A used value no greater than the grant is reported as given. For example, with
				// 60 granted, a used value of 40 reports 40, while a used value of 90 reports 60.
				myRequest.addUsedServiceUnit(myUsedServiceUnits);
			}			
			
			//Answer about more granted service units		
			if(this.myRequestedServiceUnit != null)
			{
				// The interim record also asks for more units, so a requested unit must be set.
				// Without one the call throws before anything is submitted.
				myRequest.addRequestedServiceUnit(this.myRequestedServiceUnit);
				// record type 3: interim record
				myRequest.setAccountingRecordType(3);
				// The record number continues from the counter. After a start it is 1 for the
				// first interim record and 2 for the second.
				myRequest.setAccountingRecordNumber(accountingRecordCounter);
	
				if(myInterimInterval >= 0 && myInterimInterval <= 3600)
					this.myRequest.setAccountingInterimInterval(myInterimInterval); 
			
				accountingRecordCounter++;
				isSPIChanged = false;
				submitRequest();
			}
			else
			{
				logger.exception("No unit is set to reserv. Set the RequestedServisUnit");
				throw new IllegalValueException("Requested-Service-Unit was not found or contais an error");				
			}					
	 	}
		else if (sessionStatus == 1)
		{
			logger.exception("The session is not started. It is not possible to continu a non started session");
			throw new IllegalSessionStateException("The session is not started");
		}
		else if (sessionStatus == 3)
		{
			logger.exception("This session is already ended.");
			throw new IllegalSessionStateException("This session is already ended");
		}
		else
		{
			logger.exception("The session is in the wrong state");
			throw new IllegalSessionStateException("The session is in the wrong state");
		}
	}
	
	
	
	public void continueSession(Unit myRequestedServiceUnit) throws ChargingExceptionImpl
	{
		setRequestedServiceUnit(myRequestedServiceUnit);
		continueSession();
	}

	
	
	public void continueSession(Unit myRequestedServiceUnit, Unit myUsedServiceUnits) throws ChargingExceptionImpl
	{
		setRequestedServiceUnit(myRequestedServiceUnit);
		setUsedServiceUnit(myUsedServiceUnits);
		continueSession();
	}
	
	
	public void continueSession(long requested) throws ChargingExceptionImpl
	{
		// The new requested unit is stored in the field, and the next line passes that same field
		// on, so it is set a second time.
		setRequestedServiceUnit(new Unit(currentUnitType, new UnitValue(requested)));
		continueSession(myRequestedServiceUnit);
	}
	
	
	public void continueSession(long used, long requested) throws ChargingExceptionImpl
	{
		setRequestedServiceUnit(new Unit(currentUnitType, new UnitValue(requested)));
		// Both values are built with currentUnitType. The used unit goes through the type and
		// currency checks in setUsedServiceUnit.
		setUsedServiceUnit(new Unit(currentUnitType, new UnitValue(used)));
		continueSession(myRequestedServiceUnit, myUsedServiceUnits);		
	}
	
	
	
	// ========================================================================================================================
	
	
	public void endSession() throws ChargingExceptionImpl
	{
		if(sessionStatus == 2)
		{
		 	try
		 	{
		 		// The grant of the most recent answer limits how much usage the stop record can
		 		// report.
		 		myGrantedUnit = (Unit)myAnswer.getGrantedServiceUnitList().get(0);
		 	}
		 	catch (AvpDataException e)
		 	{
		 		logger.exception("No valid answer for Granted-Service-Unit was found");
		 		throw new IllegalValueException("No valid answer for Granted-Service-Unit was found");
		 	}
			
			createRequest();
		
			//Send answer about used service units
			if(myUsedServiceUnits == null)
			{
				myRequest.addUsedServiceUnit(myGrantedUnit);
			}
			else if(myUsedServiceUnits.getUnitValueInstance().getValue() > myGrantedUnit.getUnitValueInstance().getValue())
			{
				// Used more than granted: report the granted value instead
				myRequest.addUsedServiceUnit(myGrantedUnit);
				logger.debug("The used service unit that was requestd was higher then the value that was granted. Ther for the the granted value will be set to the used service unit");
			}
			else
			{
				myRequest.addUsedServiceUnit(myUsedServiceUnits);
			}		
			
			// record type 4: stop record
			myRequest.setAccountingRecordType(4);
			// The stop record uses the next record number. The counter then goes back to -1
			// because no further records belong to this session.
			myRequest.setAccountingRecordNumber(accountingRecordCounter);
			this.accountingRecordCounter = -1;

			submitRequest();
			// Status 3 is final. Any later start, continue or end call throws
			// IllegalSessionStateException, so a new SessionImpl is needed.
			sessionStatus = 3;
		}
		else if (sessionStatus == 1)
		{
			logger.exception("The session is not started. It is not possible to continu a non started session");
			throw new IllegalSessionStateException("The session is not started");
			
		}
		else if (sessionStatus == 3)
		{
			logger.exception("This session is already ended.");
			throw new IllegalSessionStateException("This session is already ended");
		}
		else
		{
			logger.exception("The session is in the wrong state");
			throw  new IllegalSessionStateException("The session is in the wrong state");
		}
	}
	
	
	public void endSession(Unit myUsedServiceUnits) throws ChargingExceptionImpl
	{
		if(sessionStatus == 2)
		{ 
		 	try
		 	{
		 		myGrantedUnit = (Unit)myAnswer.getGrantedServiceUnitList().get(0);
		 	}
		 	catch (AvpDataException e)
		 	{
		 		logger.exception("No valid answer for Granted-Service-Unit was found");
		 		throw new IllegalValueException("No valid answer for Granted-Service-Unit was found");
		 	}

			
			createRequest();
		
			// Validation happens here, after createRequest. A wrong unit type or a changed
			// currency throws and stops the end step before anything is submitted.
			setUsedServiceUnit(myUsedServiceUnits);
		
			// The comparison uses the parameter, not a stored used unit. A null argument is
			// therefore not allowed here.
			if(myUsedServiceUnits.getUnitValueInstance().getValue() > myGrantedUnit.getUnitValueInstance().getValue())
			{
				myRequest.addUsedServiceUnit(myGrantedUnit);
				logger.debug("The used service unit that was requestd was higher then the value that was granted. Ther for the the granted value will be set to the used service unit");
			}
			else
			{
				myRequest.addUsedServiceUnit(myUsedServiceUnits);
			}		
			
			// record type 4: stop record
			myRequest.setAccountingRecordType(4);
			myRequest.setAccountingRecordNumber(accountingRecordCounter);
		
			this.accountingRecordCounter = -1;
			
			submitRequest();
			sessionStatus = 3;
		}
		else if (sessionStatus == 1)
		{
			logger.exception("Session is not started");
			throw new IllegalSessionStateException(" Session is not started");			
		}
		else if (sessionStatus == 3)
		{
			logger.exception("This session is already ended.");
			throw new IllegalSessionStateException("This session is already ended");
		}
		else
		{
			logger.exception("The session is in the wrong state");
			throw new IllegalSessionStateException("The session is in the wrong state");
		}
	}
	
	
	public void endSession(long used) throws ChargingExceptionImpl
	{
		endSession(new Unit(currentUnitType, new UnitValue(used)));
	}

	
	
	public void cancelSession() throws ChargingExceptionImpl
	{		
		if ( sessionStatus == 2)
		{
			// Cancelling is an end step that reports zero used units. The stop record still
			// carries the record number and moves the session to status 3.
			myUsedServiceUnits = new Unit(currentUnitType, new UnitValue(0L));			
			endSession(myUsedServiceUnits);
		}		
		else
		{
			// Any status other than 2 is rejected, including a session that has already ended,
			// even though the message only says the session is not started.
			throw new IllegalSessionStateException(" Session is not started");
		}		
	}
	
	
	public void setInterimInterval(int interimInterval)
	{
		// The value is stored without any check. The 0 to 3600 range is applied only when a start
		// or interim request is built.
		this.myInterimInterval = interimInterval;
	}
	
	
	public void setUsedServiceUnit(Unit myUsedServiceUnits) throws ChargingExceptionImpl
	{
		// The used unit must match the session unit type. For unit type 3 the currency code must
		// also equal myCurrencyCode, otherwise IllegalStateException is thrown and the previous
		// used unit is kept.
		if(myUsedServiceUnits.getUnitType()== currentUnitType)
		{	
			// unit type 3: money, the currency must stay the same
			if(myUsedServiceUnits.getUnitType() == 3) 
			{
				if (myUsedServiceUnits.getCurrencyCode() == this.myCurrencyCode) 
				{
					this.myUsedServiceUnits = myUsedServiceUnits;
				} 
				else 
				{
					logger.error("Curency code can not be changed after the session has been started");
					throw new IllegalStateException("Currency code can not be changed in this state");
				}
			}
			else
			{
				this.myUsedServiceUnits = myUsedServiceUnits;
			}
		}
		else
		throw new IllegalValueException("Wrong unit type");
	}
}
