package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.NoRouteException;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SCAPAsynchronousAnswerListener;
import com.ericsson.pps.diameter.api.scap.SCAPResultCodes;
import com.ericsson.pps.diameter.api.scap.ServiceParameterInfo;
import com.ericsson.pps.diameter.api.scap.SubscriptionId;
import com.ericsson.pps.diameter.api.scap.Unit;
import com.ericsson.pps.diameter.api.scap.UnitValue;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponseListener;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecase;
import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the SCAP use cases.
 */

public abstract class ChargingUsecaseImpl implements
    SCAPAsynchronousAnswerListener, ChargingUsecase {

  protected SCAPAcr myRequest = null;

  protected SCAPAca myAnswer = null;

  protected boolean resultAvailable = false;

  /**
   * The SPI values are indexed by SPI type. A null slot means the value is unset and is not sent.
   */
  protected Object []theSPIList = new Object[20];

  protected DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.scap");

  private SCAPResultCodes theResultCode;

  /**
   * Session states run from NOT_CREATED to ENDED. Fields restricted to setup can only change while
   * the state is SESSION_CREATED.
   */
  protected final static int SESSION_NOT_CREATED = 0;

  protected final static int SESSION_CREATED = 1;

  protected final static int SESSION_STARTED = 2;

  protected final static int SESSION_ENDED = 3;

  /**
   * The TIME_ZONE SPI slot. It is also one of the types that may change after the session has
   * started.
   */
  protected final static int TIME_ZONE = 13;
  
  protected int sessionStatus = SESSION_NOT_CREATED;
  
  protected boolean isRequestSuccessful = false;
  
  protected boolean isSPIChanged = false;

	protected ChargingResponseListener myListener = null;

	private int myAbnormalTerminationReason = -1;
	
	private String myAccountingCorrelationId = null;

	private String myDestinationRealm = null;

	/**
	 * The value -1 marks unset fields. submitRequest leaves these out of the request.
	 */
	protected int myInterimInterval = -1;

	private long myOriginStateId = -1;

	private SubscriptionId myOriginalSubscriptionId = null;

	protected Unit myRequestedServiceUnit = null;

	protected String mySessionId = null;

	private String mySubscriber = null;

	private int mySubscriberType = 0;

	protected Unit myUsedServiceUnits = null;

	private String myUserName = null;

	private long myTimeStampLong = -1;

	private Date myTimeStampDate = null;

	/**
	 * Every constructor clears the SPI slots and moves the instance to SESSION_CREATED.
	 */
	protected ChargingUsecaseImpl() {
	    resetTheSPIList();
		sessionStatus = SESSION_CREATED;
	}

	protected ChargingUsecaseImpl(String subscriberId, int subscriberType) {
	    resetTheSPIList();
		this.mySubscriber = subscriberId;
		this.mySubscriberType = subscriberType;
		sessionStatus = SESSION_CREATED;
	}

	protected ChargingUsecaseImpl(String subscriberId, int subscriberType, String destinationRealm) {
	    resetTheSPIList();
		this.mySubscriber = subscriberId;
		this.mySubscriberType = subscriberType;
		this.myDestinationRealm = destinationRealm;
		sessionStatus = SESSION_CREATED;
	}

	/* Reset the theSPIList for the creation of a new instance of SCAPAcr.*/
	private void resetTheSPIList() {
	    for (int i = 0; i < theSPIList.length; ++i) {
	        theSPIList[i] = null;
	    }
	}

	public void setResponseListener(ChargingResponseListener listener) {
		this.myListener = listener;
	}
	
	public void setDestinationRealm(String destinationRealm) {
	    this.myDestinationRealm = destinationRealm;
	}
	
	public String getApiVersion()
    {
        return DiameterConfig.getVersion();
    }

    public String getChSDKVersion()
    {
        return DiameterConfig.getSDKVersion();
    }
    /**
	 * @see ChargingUsecase#getSessionID()
	 */
	public String getSessionID() {
		return mySessionId;
	}

	public String getMSISDN() {
		return mySubscriber;
	}

	/**
	 * This throws unless an answer has been received, whether synchronously or through
	 * processAnswer.
	 */
	public double getCost() throws ChargingExceptionImpl {
		double cost = 0;
		if( resultAvailable) {
			try {
				cost = myAnswer.getCostInformation().getCost();
			} catch (AvpDataException e) {
				throw new IllegalValueException("No Cost-Information found");
			}
		} else {
			throw new IllegalValueException("The answer in not availabele");
		}

		return cost;
	}

	public int getCurrencyCode() throws ChargingExceptionImpl {
		int currencyCode = 0;
		if( resultAvailable) {
			try {
				currencyCode = myAnswer.getCostInformation().getCurrencyCode();
			} catch (AvpDataException e) {
				throw new IllegalValueException("No Cost-Information found");
			}
		} else {
			throw new IllegalValueException("The answer in not availabele");
		}

		return currencyCode;
	}
	
	// ***************************************************************************************
	// ************************* Charging Data for get operations ****************************
	// ***************************************************************************************	
	/**
	 * Get the value for SPI type as a string. 
	 * The returned value will have the format depending on the value type,
	 * default is String.
	 * @return The value as a String
	 * @see ChargingUsecase#setChargingData(long, int)
	 * @see ChargingUsecase#setChargingData(long, long)
	 */
	public String getChargingDataAsString(long chargingDataType) {
		final int type = (int) chargingDataType;
		// Codes 0 to 20 read the SPI slot, which throws NullPointerException if the slot has never
		// been set. Negative codes read the separate non-SPI fields.
		if(chargingDataType < 0 || chargingDataType > 20) {
		    // Charging data types outside the SPI range
		    switch (type) {
		        case -1:
		            return myUserName;
		        case -2:
		            return String.valueOf(myInterimInterval);
		        case -3:
		            return String.valueOf(myOriginStateId);
		        case -4:
		        	return String.valueOf(myAbnormalTerminationReason);
		        case -5:
		            return myAccountingCorrelationId;
		            // Subscription ids
		        case -6:
		            return myOriginalSubscriptionId.getData();
		        case -7:
		            return myOriginalSubscriptionId.getData();
		        case -8:
		            return myOriginalSubscriptionId.getData();
		        case -9:
		            return myOriginalSubscriptionId.getData();
		        case -10:
		            return myOriginalSubscriptionId.getData();
		        default:
		            return null;
		    }
		} else {
		    return theSPIList[type].toString();
		}
	}

	/**
	 * Get the value for SPI type as an integer.
	 * If the value type not corresponding to an integer a 
	 * corresponding exception will be thrown.
	 * @return The value as an integer.
	 * @throws ChargingExceptionImpl The value of valueType can't be 
	 * represented as an integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 * @see ChargingUsecase#setChargingData(long, long)
	 */
	public int getChargingDataAsInt(long chargingDataType)
			throws ChargingExceptionImpl {
		final int type = (int) chargingDataType;
		// The slots listed first hold text values. Asking for them as a number throws, even if the
		// stored text happens to be numeric.
		switch (type) {
		case -10:
		case -9:
		case -8:
		case -7:
		case -6:
		case -5:
		case -1:
		case 5:
		case 7:
		case 8:
		case 9:
		case 13:
		case 16:
		case 17:
			throw new ChargingExceptionImpl(
					"Value for the Charging Data Type is not an integer value");
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 18:
			// Slots are stored either as Integer or as String depending on the setter used, so the
			// value is read back through toString in both cases.
			return Integer.parseInt(theSPIList[type].toString());
		// Slot 19 is parsed as a long and then truncated to an int, so values above the int range
		// wrap around instead of throwing.
		case 19:
			return (int) Long.parseLong(theSPIList[type].toString());
		case -2:
			return myInterimInterval;
			// Not a SPI value
		case -3:
			return (int)myOriginStateId;
		case -4:
			return myAbnormalTerminationReason;
		default:
			throw new ChargingExceptionImpl("Charging Data Type not found");
		}
	}

	/**
	 * Get the value for SPI type as an long.
	 * If the value type not corresponding to an integer a 
	 * corresponding exception will be thrown.
	 * @return The value as a long.
	 * @throws ChargingExceptionImpl The value of valueType can't be 
	 * represented as an long.
	 * @see ChargingUsecase#setChargingData(long, int)
	 * @see ChargingUsecase#setChargingData(long, long)
	 */
	public long getChargingDataAsLong(long chargingDataType)
			throws ChargingExceptionImpl {
		final int type = (int) chargingDataType;
		switch (type) {
		case -10:
		case -9:
		case -8:
		case -7:
		case -6:
		case -5:
		case -1:
		case 5:
		case 7:
		case 8:
		case 9:
		case 13:
		case 16:
		case 17:
			throw new ChargingExceptionImpl(
					"Value for the Charging Data Type is not an integer value");
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 18:
		case 19:
		    return Long.parseLong(theSPIList[type].toString());
		case -2:
			return myInterimInterval;
			// Not a SPI value
		case -3:
			return myOriginStateId;
		case -4:
			return myAbnormalTerminationReason;
		default:
			throw new ChargingExceptionImpl("Charging Data Type not found");
		}
	}

	/**
	 * The unit specified must be of the correct unit type i.e. the type matching the
	 * credit control use case.
	 * @param requestedServiceUnit
	 *            the unit to be reserved for the ccr-message.
	 */
	public void setRequestedServiceUnit(Unit requestedServiceUnit) {
	    // The first unit set in SESSION_CREATED fixes the unit type, and for money units (type 3)
	    // also the currency code, for the rest of the session.
	    if (sessionStatus == SESSION_CREATED) {
	        currentUnitType = requestedServiceUnit.getUnitType();
            myRequestedServiceUnit = requestedServiceUnit;
            if (currentUnitType == 3) {
                myCurrencyCode = requestedServiceUnit.getCurrencyCode();
            } 
        } else {
            // Once the session has left SESSION_CREATED, only units of the same type are accepted,
            // and money units must keep the same currency code.
            if (currentUnitType == requestedServiceUnit.getUnitType()) {
                if (requestedServiceUnit.getUnitType() == 3) {
                    if (requestedServiceUnit.getCurrencyCode() == myCurrencyCode) {
                        myRequestedServiceUnit = requestedServiceUnit; 
                    } else {
                        logger.error("Curency code can not be changed after the session has been started");
                        throw new IllegalStateException("Currency code can not be changed in this state");
                    }
                } else {
                    myRequestedServiceUnit = requestedServiceUnit; 
                }
            } else {
                logger.error("The unit type can not be changed in a startedsession, the privius unit will be used.");
                throw new IllegalStateException("The unit type can not be changed in this state");
            }        	
        }
	}

	/**
	 * Make a Unit of the type TIME.
	 * @param milliSeconds - The time value.
	 * @return a Unit - A Time unit with the value specified.
	 */
	public Unit createTimeUnit(long milliSeconds) {
		return new Unit(0, new UnitValue(milliSeconds, 0));
	}

	/**
	 * Make a Unit of the type VOLUME.
	 * @param bytes -
	 *            The value in bytes.
	 * @return a Unit - A volume unit with the value specified.
	 */
	public Unit createVolumeUnit(long bytes) {
		return new Unit(1, new UnitValue(bytes, 0));
	}

	/**
	 * Make an Unit of the type EVENT.
	 * @param events -
	 *            The number of events requested.
	 * @return a Unit - An event unit with the value specified.
	 */
	public Unit createEventUnit(long events) {
		return new Unit(2, new UnitValue(events, 0));
	}

	/**
	 * Make a Unit of the type MONEY.
	 * @param currencyCode -
	 *            Currency code.
	 * @param value -
	 *            The value of the money volume.
	 * @param exponent -
	 *            The decimal the value has been multiplicated with.
	 * @return a Unit - A money unit with the value specified.
	 */
	public Unit createMoneyUnit(long value, int exponent, int currencyCode) {
                // Outside SESSION_CREATED, a money unit can only be created with the currency code
                // already fixed for the session.
                if (sessionStatus == SESSION_CREATED || currencyCode == myCurrencyCode) {
	            return new Unit(3, new UnitValue(value, exponent), currencyCode);
                } else {
                    logger.error("The currency code can not be changed after the session has been started");
                    throw new IllegalStateException("Currency code can not be changed in this state");                
                }
	}

	/**
	 * Constructs a Session-Id from the values which is saved
	 */
	protected void setSessionId() {
		final long uniqueNumber = getSessionIdCounter();

		final String doorUri = OwnPeerInfo.getInstance().getDiameterUri();
		// The Session-Id is the own Diameter URI followed by the counter split into its upper and
		// lower 32-bit words, each printed as an unsigned decimal. For example, a counter of
		// 0x0000000500000007 gives "<uri>;5;7".
		mySessionId = new StringBuffer().append(doorUri).append(';').append(
				(uniqueNumber & 0xffffffff00000000L) >> 32).append(';').append(
				uniqueNumber & 0x00000000ffffffffL).toString();
	}

	// Counter used for generation of unique session ids. Initialized with
	// the lowest 32 bits of the current time in milliseconds, shifted into
	// the upper 32 bits.
	private static long uniqueSessionIdCounter = 0;

	static {
		// Only the lowest 32 bits of the start time are kept and moved up by 32 bits, so the lower
		// word starts at zero.
		uniqueSessionIdCounter = System.currentTimeMillis();
		uniqueSessionIdCounter &= 0x00000000ffffffffL;
		uniqueSessionIdCounter <<= 32;
	}

	/**
	 * Returns the Session-Id counter, which is incremented for every call.
	 */
	public static synchronized long getSessionIdCounter() {
		return (uniqueSessionIdCounter++);
	}

	public void setTimeStamp(long milliSeconds) {
		this.myTimeStampLong = milliSeconds;
	}

	public void setTimeStamp(long milliSeconds, String timeZone) throws ChargingExceptionImpl {
		this.myTimeStampLong = milliSeconds;
		setChargingData(TIME_ZONE, timeZone);
	}

	public void setTimeStamp(Calendar calendar) throws IllegalValueException, ChargingExceptionImpl{
		this.myTimeStampDate = calendar.getTime();

		// getRawOffset leaves out daylight saving, so the zone sent is the standard offset of the
		// calendar's time zone.
		int i = calendar.getTimeZone().getRawOffset();
		System.out.println("TZ: " + i);
		setChargingData(TIME_ZONE, convertDateAsLongToString(i));
	}

	/**
	 * Turns a raw UTC offset in milliseconds into the "+HHMM" or "-HHMM" form used for the
	 * TIME_ZONE SPI. For example, 3600000 gives "+0100" and -19800000 gives "-0530".
	 */
	private String convertDateAsLongToString(long date) throws IllegalValueException {
		String dateAsString;
		if (date >= 0) {
			dateAsString = "+";
		} else {
			dateAsString = "-";
			// The sign is taken off first so that the hour and minute parts below are always
			// non-negative.
			date *= -1;
		}

		// From here on, date holds whole minutes. Any remaining seconds and milliseconds are
		// dropped.
		date /= 60000;
		if (date / 60 < 10) {
			dateAsString += "0"+Long.toString(date / 60);
		} else if (date / 60 >= 24){
			throw new IllegalValueException("TimeZone value is out of range");
		} else {
			dateAsString += Long.toString(date / 60);
		}
		if (date % 60 < 10) {
			dateAsString += "0"+Long.toString(date % 60);
		}else if (date % 60 >= 60){
			throw new IllegalValueException("TimeZone value is out of range");
		} else {
			dateAsString += Long.toString(date % 60);
		}

		return dateAsString;
	}

	// Seconds between 1900 and 1970
	private static final long secondsBw1900And1970M = 2208988800L;

	/**
	 * @see ChargingUsecase#setUserName(String)
	 */
	public void setUserName(String userName) throws IllegalStateException {
	    if (sessionStatus == SESSION_CREATED) {
	        this.myUserName = userName;
        }else {
            logger.error("The User Name can not be changed after the session has been started");
            throw new IllegalStateException("User Name can not be changed in this state");                
        }
	}

	/**
	 * @see ChargingUsecase#setInterimInterval(int)
	 */
	public void setInterimInterval(int delayInSeconds) {
		this.myInterimInterval = delayInSeconds;
	}

	/**
	 * @see ChargingUsecase#setOriginStateId(long)
	 */
	public void setOriginStateId(long originStateId) {
		this.myOriginStateId = originStateId;
	}

	/**
	 * @see ChargingUsecase#setOriginalSubscriptionId(com.ericsson.pps.diameter.api.scap.SubscriptionId)
	 */
	public void setOriginalSubscriptionId(SubscriptionId originalSubscriptionId) {
	    if (sessionStatus == SESSION_CREATED) {
	        myOriginalSubscriptionId = originalSubscriptionId;
		} else {
		    logger.error("Original Subscription Id can not be changed after the session has been started");
		    throw new IllegalStateException("Original Subscription Id can not be changed in this state");                
		}
	}

	/**
	 * @see ChargingUsecase#setAbnormalTerminationReason(int)
	 */
	public void setAbnormalTerminationReason(int terminationReason) {
		this.myAbnormalTerminationReason = terminationReason;
	}

	/**
	 * @see ChargingUsecase#setAccountingCorrelationId(String)
	 */
	public void setAccountingCorrelationId(String accountingCorrelationId) {
	    if (sessionStatus == SESSION_CREATED) {
	        this.myAccountingCorrelationId = accountingCorrelationId;
        } else {
            logger.error("Accounting Correlation Id can not be changed after the session has been started");
            throw new IllegalStateException("Accounting Correlation Id can not be changed in this state");                
        }
	}

	public void setMSISDN(String subscriberId) throws IllegalStateException {
	    if (sessionStatus == SESSION_CREATED) {
	        this.mySubscriber = subscriberId;
	        this.mySubscriberType = 0;
	    } else {
	            logger.error("MSISDN can not be changed after the session has been started");
	            throw new IllegalStateException("MSISDN can not be changed in this state");                
	        }
	}

	// ***************************************************************************************
	// ************************* Charging Data for set operations ****************************
	// ***************************************************************************************
	/**
	 * Sets the value for SPI type SERVICE_PROVIDER_ID.
	 * Value type integer.
	 * Service Provider Identifier.
	 * @param serviceProviderId
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setServiceProviderId(int serviceProviderId) {
		Integer value = new Integer(serviceProviderId);
		theSPIList[0] = value;
		isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type EXTENSION_NUMBER_1.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setExtensionNumber1(int extensionNumber) {
		Integer value = new Integer(extensionNumber);
		theSPIList[1] = value;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type EXTENSION_NUMBER_2.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setExtensionNumber2(int extensionNumber) {
		Integer value = new Integer(extensionNumber);
		theSPIList[2] = value;
	    isSPIChanged = true;
	}
	
	/**
	 * Sets the value for SPI type EXTENSION_NUMBER_3.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setExtensionNumber3(int extensionNumber) {
		Integer value = new Integer(extensionNumber);
		theSPIList[3] = value;
	    isSPIChanged = true;
	}
	
	/**
	 * Sets the value for SPI type EXTENSION_NUMBER_4.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setExtensionNumber4(int extensionNumber) {
		Integer value = new Integer(extensionNumber);
		theSPIList[4] = value;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type EXTENSION_TEXT.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setExtensionText(String extensionText) {
		theSPIList[5] = extensionText;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type GPRS_QoS.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setGPRSQoS(int qos) {
		Integer value = new Integer(qos);
		theSPIList[6] = value;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type REDIRECTING_PARTY_NUMBER.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setRedirectingPartyNumber(String redirectingPartyNumber) {
		theSPIList[7] = redirectingPartyNumber;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 8 ORIGINATING_LOCATION_INFO.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setOriginatingLocationInfo(String originatingLocationInfo) {
		theSPIList[8] = originatingLocationInfo;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type TERMINATING_LOCATION_INFO.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setTerminatingtingLocationInfo(
			String terminatingLocationInfo) {
		theSPIList[9] = terminatingLocationInfo;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type NETWORK_ID.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setNetworkId(int networkId) {
		Integer value = new Integer(networkId);
		theSPIList[10] = value;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type SUBSCRIBER_TYPE.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setSubscriberType(int subscriberType) {
		Integer value = new Integer(subscriberType);
		theSPIList[11] = value;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type SMS_DELIVERY_STATUS.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setSmsDeliveryStatus(boolean successful) {
		if (successful) {
		    theSPIList[12] = new Integer(1);
		} else
		{
		    theSPIList[12] = new Integer(0);
		}
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type TIME_ZONE.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setTimeZone(String timeZone) {
		theSPIList[13] = timeZone;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type MESSAGE_TYPE equal 20.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setOriginating() {
		// MESSAGE_TYPE is stored as the text "20" or "21" rather than as an Integer. Both forms
		// are sent through toString.
		theSPIList[14] = "20";
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type MESSAGE_TYPE equal 21.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setTerminating() {
		theSPIList[14] = "21";
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type DEDICATED_ACCOUNTING_ID.
	 * Value type integer.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setDedicatedAccountingId(int dedicatedAccountingId) {
		Integer value = new Integer(dedicatedAccountingId);
		theSPIList[15] = value;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type CALLING_PARTY_NUMBER.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setCallingPartyNumber(String callingPartyNumber) {
		theSPIList[16] = callingPartyNumber;
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type CALLED_PARTY_NUMBER.
	 * Value type String.
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public void setCalledPartyNumber(String calledPartyNumber) {
		theSPIList[17] = calledPartyNumber;
	    isSPIChanged = true;
	}

	/**
	 * Sets the value for SPI type 18 equal 0.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForTelephony() {
		theSPIList[18] = new Integer(0);
	    isSPIChanged = true;
	}
	/**
	* Sets the value for SPI type 18 equal 1.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForFax() {
		theSPIList[18] = new Integer(1);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 2.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForData() {
		theSPIList[18] = new Integer(2);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 3.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForUnknown() {
		theSPIList[18] = new Integer(3);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 4.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForSMS() {
		theSPIList[18] = new Integer(4);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 5.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForGPRS() {
		theSPIList[18] = new Integer(5);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 6.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForContent() {
		theSPIList[18] = new Integer(6);
	    isSPIChanged = true;
	}
	/**
	 * Sets the value for SPI type 18 equal 65525+offset 
	 * @param offset added to 65525
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setForExtendedTSC(int offset) {
		// Extended service type codes start at 65525. For example, an offset of 3 stores 65528.
		theSPIList[18] = new Integer(65525 + offset);
	    isSPIChanged = true;
	}
	
	/**
	 * Sets the value for SPI type SERVICE_KEY.
	 * Value type integer.
	 * Value based on Service Key used to identify the type of 
	 * service the VAS platform should perform.
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public void setServiceKey(int serviceKey) {
		theSPIList[19] = new Integer(serviceKey);
	    isSPIChanged = true;
	}
	
	/**
	 * Checks whether the charging data type may be changed in the
	 * current session state.
	 * @return true if the value is allowed to change
	 * @see ChargingUsecase#setChargingData(long, long)
	 */
	private boolean isAllowedToChange(long chargingDataType) {
	    // TIME_ZONE, interim interval, origin state id and the abnormal termination reason may be
	    // set in any state. Every other type is only accepted while the session is still in
	    // SESSION_CREATED.
	    final int type = (int) chargingDataType;
	    switch(type) {
	        case -3:
	        case -4:
	        case -2:
	        case TIME_ZONE:
	            return true;
	        default:
	            if (sessionStatus == SESSION_CREATED) {
	                return true;
	            }
        }
	    return false;
	}
	
	/**
	 * Sets the value for SPI type CharginDataType.
	 * Value type String.
	 * @param chargingDataType
	 * @param newValue
	 * @see ChargingUsecase#setChargingData(long, String)
	 */
	public boolean setChargingData(long chargingDataType, String newValue)
			throws ChargingExceptionImpl {
		
	    // Check if the attribute can be changed at this state
	    if (!isAllowedToChange(chargingDataType)) {
	        throw new ChargingExceptionImpl("This parameter type can not be changed when the session is started");
	    }
		final int type = (int) chargingDataType;
		// Codes 0 to 20 address SPI slots directly. Negative codes address the non-SPI fields
		// handled in the switch below.
		if (chargingDataType >= 0 && chargingDataType <= 20) {
		    theSPIList[type] = newValue;
		    return true;
		} if (chargingDataType >= -10 ){
			switch (type) {
			case -1:
				this.myUserName = newValue;
				break;
			case -5:
				this.myAccountingCorrelationId = newValue;
				break;
			case -2:
				myInterimInterval = Integer.parseInt(newValue);
				break;
			case -3:
				// The text is parsed as an int even though the field is a long, so values outside
				// the int range throw NumberFormatException.
				myOriginStateId = Integer.parseInt(newValue);
				break;
			case -4:
				myAbnormalTerminationReason = Integer.parseInt(newValue);
				break;
				// Subscription Ids
			case -10:
				myOriginalSubscriptionId = new SubscriptionId(newValue, 4);
				break;
			case -9:
				myOriginalSubscriptionId = new SubscriptionId(newValue, 3);
				break;
			case -8:
				myOriginalSubscriptionId = new SubscriptionId(newValue, 2);
				break;
			case -7:
				myOriginalSubscriptionId = new SubscriptionId(newValue, 1);
				break;
			case -6:
				myOriginalSubscriptionId = new SubscriptionId(newValue, 0);
				break;
			default:
				break;
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sets the value for SPI type ChargingDataType.
	 * Value type int
	 * @param chargingDataType
	 * @param newValue
	 * @see ChargingUsecase#setChargingData(long, int)
	 */
	public boolean setChargingData(long chargingDataType, int newValue)
			throws ChargingExceptionImpl {
	    // Check if the attribute can be changed at this state
	    if (!isAllowedToChange(chargingDataType)) {
	        throw new ChargingExceptionImpl("This parameter type can not be changed when the session is started");
	    }
		final int type = (int) chargingDataType;

		if (chargingDataType >= 0 && chargingDataType <= 20) {
		    theSPIList[type] = Integer.toString(newValue);
		    return true;
		} if (chargingDataType >= -10){
			switch (type) {
			case -1:
				myUserName = Integer.toString(newValue);
				break;
			case -2:
				myInterimInterval = newValue;
				break;
			case -3:
				myOriginStateId = (long) newValue;
				break;
			case -4:
				myAbnormalTerminationReason = newValue;
				break;
			case -5:
				myAccountingCorrelationId = Integer.toString(newValue);
				break;
				// Subscription Ids
			case -10:
				myOriginalSubscriptionId = new SubscriptionId(Integer
						.toString(newValue), 4);
				break;
			case -9:
				myOriginalSubscriptionId = new SubscriptionId(Integer
						.toString(newValue), 3);
				break;
			case -8:
				myOriginalSubscriptionId = new SubscriptionId(Integer
						.toString(newValue), 2);
				break;
			case -7:
				myOriginalSubscriptionId = new SubscriptionId(Integer
						.toString(newValue), 1);
				break;
			case -6:
				myOriginalSubscriptionId = new SubscriptionId(Integer
						.toString(newValue), 0);
				break;
			default:
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the value for SPI type ChargingDataType.
	 * Value type long
	 * @param chargingDataType
	 * @param newValue
	 * @see ChargingUsecase#setChargingData(long, long)
	 */
	public boolean setChargingData(long chargingDataType, long newValue)
			throws ChargingExceptionImpl {
	    // Check if the attribute can be changed at this state
	    if (!isAllowedToChange(chargingDataType)) {
	        throw new ChargingExceptionImpl("This parameter type can not be changed when the session is started");
	    }
		final int type = (int) chargingDataType;

		if (chargingDataType >= 0 && chargingDataType <= 20) {
		    theSPIList[type] = Long.toString(newValue);
		    return true;
		} if (chargingDataType >= -10){
			switch (type) {
			case -1:
				myUserName = Long.toString(newValue);
				break;
			case -2:
				myInterimInterval = (int) newValue;
				break;
			case -3:
				myOriginStateId = newValue;
				break;
			case -4:
				myAbnormalTerminationReason = (int) newValue;
				break;
			case -5:
				myAccountingCorrelationId = Long.toString(newValue);
				break;
				// Subscription Ids
			case -10:
				myOriginalSubscriptionId = new SubscriptionId(Long
						.toString(newValue), 4);
				break;
			case -9:
				myOriginalSubscriptionId = new SubscriptionId(Long
						.toString(newValue), 3);
				break;
			case -8:
				myOriginalSubscriptionId = new SubscriptionId(Long
						.toString(newValue), 2);
				break;
			case -7:
				myOriginalSubscriptionId = new SubscriptionId(Long
						.toString(newValue), 1);
				break;
			case -6:
				myOriginalSubscriptionId = new SubscriptionId(Long
						.toString(newValue), 0);
				break;
			default:
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the SCAPAcr instance for the subscriber and destination realm
	 * saved in this instance.
	 * @throws IllegalValueException 
	 */
	protected void createRequest() throws IllegalValueException {
		// The subscriber is checked before the destination realm, so when both are missing the
		// error reported names the SubscriberId.
		if (mySubscriber != null) {
			myRequest = new SCAPAcr(mySubscriber, mySubscriberType);
            if (myDestinationRealm != null) {
                myRequest.setDestinationRealm(myDestinationRealm);
            } else {
                this.logger.exception("The DestinationRealm is not defined");
                throw new IllegalValueException("The DestinationRealm is not defined");
            }
		} else {
		    this.logger.exception("The SubscriberId is not defined");
		    throw new IllegalValueException("The SubscriberId is not defined");
		}
	}

	protected int currentUnitType = -1;

	protected int myCurrencyCode = 0; 
	
	/**
	 * Transfer data saved in this instance to a SCAPAcr instance
	 * and submits it.
	 * @throws CommunicationException 
	 */
	protected void submitRequest() throws CommunicationException{
		myRequest.setSessionId(mySessionId);

		// Optional values are only put on the request when they differ from their unset markers:
		// -1, or null for the objects.
		if (myAbnormalTerminationReason != -1) {
			myRequest.setAbnormalTerminationReason(myAbnormalTerminationReason);
		}
		if (myAccountingCorrelationId != null) {
			myRequest.setAccountingCorrelationId(myAccountingCorrelationId);
		}
		if (myOriginStateId != -1) {
			// The origin state id is narrowed to an int here, so values above the int range wrap
			// around.
			myRequest.setOriginStateId((int)myOriginStateId);
		}
		if (myOriginalSubscriptionId != null) {
			myRequest.setOriginalSubscriptionId(myOriginalSubscriptionId);
		}
		if(myUserName != null){
            myRequest.setUserName(myUserName);
        }
		
		// The time zone and the event timestamp are only set for non-money units (type other than
		// 3). If no time zone has been set, the system clock's zone is used in "Z" form, such as
		// "+0100".
		if (currentUnitType != 3) {
			if (theSPIList[13] == null) {
				Date date = new Date();
				// setting the timezone for the realtime from the system clock
				setTimeZone(new SimpleDateFormat("Z").format(date));
			}
			// A timestamp given in milliseconds takes precedence over a Calendar timestamp. If
			// neither was given, the current time is used.
			if (myTimeStampLong != -1) {
				myRequest.setEventTimeStamp(myTimeStampLong);
			} else if (myTimeStampDate != null) {
				myRequest.setEventTimeStamp(myTimeStampDate);
			} else {
				myRequest.setEventTimeStamp(new Date());
			}
		}
		// Both timestamps are cleared after each submit, so a later request falls back to the
		// current time unless a new timestamp is set.
		myTimeStampLong = -1;
		myTimeStampDate = null;
		
		if (theSPIList != null) {
		    ServiceParameterInfo spi;
		    // The SPI list on the request is cleared and rebuilt from every non-null slot, so a
		    // cleared slot is not carried over from an earlier request.
		    myRequest.removeServiceParameterInfo();
		    for (int i = 0; i < theSPIList.length; ++i) {
		        if (theSPIList[i] != null) {
		            spi = new ServiceParameterInfo(i, theSPIList[i].toString());
		            myRequest.addServiceParameterInfo(spi);
		        }
		    }
		}
		
		try {
			// The answer is cleared before sending, so readers never see the answer to an earlier
			// request.
			myAnswer = null;
			// Without a listener, the submit blocks and the answer is available at once. With a
			// listener, processAnswer fills in the answer later.
			if (myListener == null) {
				myAnswer = myRequest.submit();
				resultAvailable = true;
			} else
			{
				myRequest.submit(this);
			}
		}
		catch (NoRouteException e) {
			// On failure the answer is marked unavailable, so the cost getters throw instead of
			// reading stale data.
			myAnswer = null;
			resultAvailable = false;
			this.logger.error("No route defined for the destination realm");
			throw new CommunicationException("No route defined for the destination realm");
		}
		catch (IOException e) {
			myAnswer = null;
			resultAvailable = false;
			this.logger.error("Failed to send message: " + e.getMessage());
			throw new CommunicationException("Failed to send message: " + e.getMessage());
		} 
		
	}

	public int getResultCode() throws ChargingExceptionImpl {
		// A null answer is reported as a timeout. This also covers a request that failed to send,
		// or an asynchronous answer that has not arrived yet.
		if( myAnswer == null) {
			throw new ChargingExceptionImpl("The request have timed out");
		}
		else {
			try {
				return myAnswer.getResultCode();
			} catch (AvpDataException e) {
				throw new ChargingExceptionImpl(""+e);
			}
		}
	}

	public String getResultCodeDetails() throws ChargingExceptionImpl {
		try {
			return SCAPResultCodes.getResultCodeDetails( getResultCode());
		} catch (ChargingExceptionImpl e) {
			throw new ChargingExceptionImpl(""+e);
		}

	}

	/**
	 * Returns the first granted unit, or null when there is no answer yet or the answer has no
	 * granted units.
	 */
	public Unit getGrantedServiceUnit() {
		Unit unit = null;
		try {
			unit = (Unit) myAnswer.getGrantedServiceUnitList().get(0);
			return unit;
		} catch (AvpDataException e) {
			// Unit does not exist.
			return null;
		} catch (NullPointerException e) {
			// Unit does not exist.
			return null;
		}

	}
	public long getGrantedServiceValue(){
		long value = 0;
		try {
			// The first granted unit's value is truncated to a long. Only AvpDataException gives
			// 0, so a null answer still throws NullPointerException here.
			value = ((Unit)(myAnswer.getGrantedServiceUnitList().get(0))).getUnitValueInstance().getValue();
			return value;
		} catch (AvpDataException e) {
			// Value does not exist.
			return 0;
	    }
	}

	/**
	 * This is called for asynchronous answers. The answer must be stored and flagged as available
	 * before the listener is notified, so the listener can read results from this instance.
	 */
	public void processAnswer(SCAPAca thisAnswer, SCAPAcr instance) {
		myAnswer = thisAnswer;
		myRequest = instance;
		resultAvailable = true;

		ChargingResponseImpl response = new ChargingResponseImpl(mySessionId);
		// It is only reached after submit(this), which is only used when a listener is set, so
		// myListener is non-null here.
		myListener.processResponse(response);
	}

	public void release() {
		// Drop the reference to the request
		myRequest = null;
	}
}
