package com.ericsson.pps.diameter.api.scap.usecase;

import java.util.Calendar;

/**
 * This is the root interface of all interfaces in usecases.  
 * It defines all constants that are used for the charging data keys,
 * unit types and termination reasons.
 * Behaviour for the different Charging../Accounting requests and
 * responses are also defined in this interface. 
 * <p> The getResultcode will return the value for a specific
 * charging irrespective of sent request. If multiple code is 
 * needed then please use the getResultcodeDetails method to get
 * further data.
 * <p>The setDestinatonRealm() method makes it possible for a
 * client to redirect the current request to another realm.
 */
public interface ChargingUsecase {

    /**
     * A user identifier for the account of the subscriber.
     * Type String
     */
    long USER_NAME                      = -1;
    /**
     * Time interval between charging events.
     * Type Integer
     */
    long INTERIM_INTERVAL               = -2;
    /**
     * Origin state id.
     * Type Integer
     */
    long ORIGIN_STATE_ID                = -3;
    /**
     * Abnormal reason for call or session
     * termination.
     * Type Integer.
     */
    long ABNORMAL_TERMINATION_REASON    = -4;
    /**
     * A correlation ID number to correlate records for the same call.
     * Type String.
     */
    long ACCOUNTING_CORRELATION_ID      = -5;
    /**
     * Original Subscription Identifier MSISDN.
     * Type String.
     */
    long ORIGINAL_SUBSCRIPTION_ID_MSISDN   = -6;
    /**
     * Original Subscription Identifier IMSI.
     * Type String.
     */
    long ORIGINAL_SUBSCRIPTION_ID_IMSI     = -7;
    /**
     * Original Subscription Identifier URL.
     * Type String.
     */
    long ORIGINAL_SUBSCRIPTION_ID_URL      = -8;
    /**
     * Original Subscription Identifier NAI.
     * Type String.
     */
    long ORIGINAL_SUBSCRIPTION_ID_NAI      = -9;
    /**
     * Original Subscription Identifier character string
     * that can be used to identify the subscription in a not-standardized way.
     * Type String.
     */
    long ORIGINAL_SUBSCRIPTION_ID_PRIVATE  = -10;

    /**
     * Carries operator-specific information.  
     * Type String
     */
    int SERVICE_PROVIDER_ID             = 0;
    /**
     * Carries operator-specific
     * information not standardized in the protocol.  In a request to
     * a Charging Server, this parameter can carry any information not
     * defined in this standard.
     * Type Integer
     */
    int EXTENSION_NUMBER1               = 1;
    /**
     * Carries operator-specific information not
     * standardized in the protocol.  In a request to a Charging Server,
     * this parameter can carry any information not defined in this standard.
     * Type String
     */
    int EXTENSION_NUMBER2               = 2;
    /**
     * Carries operator-specific information not
     * standardized in the protocol.
     * Type Integer
     */
    int EXTENSION_NUMBER3               = 3;
    /**
     * Carries operator-specific information not
     * standardized in the protocol.  In a request to a Charging Server, this
     * parameter can carry any information not defined in this standard.
     * Type Long
     */
    int EXTENSION_NUMBER4               = 4;
    /**
     * Carries operator-specific information.
     * Type String
     */
    int EXTENSION_TEXT                  = 5;
    /**
     * GPRS quality of service.
     * Type String
     */
    int GPRS_QOS                        = 6;
    /**
     * Carries a number to which the call is redirected.
     * Type String
     */
    int REDIRECTING_PARTY_NUMBER        = 7;
    /**
     * Carries CGI or the operator-defined value.
     * Type String
     */
    int ORIGINATING_LOCATION_INFORMATION = 8;
    /**
     * Carries the operator-defined Terminating Location Information.
     * Type String
     */
    int TERMINATING_LOCATION_INFORMATION = 9;
    /**
     * Charging region for the part of the call before 
     * a possible redirect.  The charging region identifies the network,
     * for example, a country, where the call is charged.
     * Type String
     */
    int REGION_CHARGING_ORIGIN          = 10;
    /**
     * Carries call type information.  This parameter is used 
     * to define the managed service having that call type.
     * Type Integer
     */
    int SUBSCRIPTION_TYPE               = 11;
    /**
     * Carries the short message delivery status.
     * Type Integer
     */
    int SMS_DELIVERY_STATUS             = 12;
    /**
     * Type Integer
     */
    int TRAFFIC_CASE                    = 14;

    /**
     * Carries information of the account that is credited.
     * Type Long
     */
    int DEDICATED_ACCOUNT_ID            = 15;

    /**
     * Carries a telephone number using international format
     * without CC or NDC.
     * Type String
     */
    int CALLING_PARTY_NUMBER            = 16;

    /**
     * Carries a telephone number using international
     * format without CC or NDC.
     * Type String
     */
    int CALLED_PARTY_NUMBER             = 17;

    /**
     * The components of a Teleservice are basic and supplementary service.
     * Teleservices only allow basic services.
     * Type Integer
     */
    int TELE_SERVICE_CODE               = 18;

    /**
     * To help locate a particular service logic.
     * Type Integer
     */
    int SERVICE_KEY                     = 19;
    /**
     * Type Long
     */
    int ORIGINATING                     = 20;

    /**
     * Type Long
     */
    int TERMINATING                     = 21;

    /**
     * Unit type time.
     */
    int UNIT_TYPE_TIME = 0;
    /**
     * Unit type volume.
     */
    int UNIT_TYPE_VOLUME = 1;
    /**
     * Unit type event.
     */
    int UNIT_TYPE_EVENT = 2;

    /**
     * If the subscriber terminates the serving element.
     */
    int SERVING_ELEMENT_TERMINATION = 0;
    /**
     * If the serving element terminates the connection to the user.
     */
    int CONNECTION_TO_USER_BROKEN = 1;

    /**
     * Adds any of the common variables.  
     * Used when add the values for a specific 
     * ChargingRequest.  
     * <pre>
     * <br>Ex:  setChargingData(ChargingUsecase.USER_NAME, "a client");
     * </pre>
     * If the method is called multiple times with
     * the same tag only the last set value is used.
     * <p>
     * The values saved by this method will only be added
     * to request that needs them i.e. even if they are
     * set it doesn't mean that they will be added.
     * @param aValue long the set constant defining the value to be 
     *        set.  
     * @param aString String
     * @throws ChargingException  
     *         When an incorrect data was sent in, or
     *         the send method threw an exception.
     * @return boolean Returns 'true' in succeeded else 'false'.
     */
    public boolean setChargingData(long aValue, String aString) 
                                    throws ChargingException;
    /**
     * Sets the integer constant for the current request.
     * <p>
     * If the method is called multiple times with
     * the same tag only the last set value is used.
     * <p>
     * The values saved by this method will only be added
     * to request that needs them i.e. even if they are 
     * set it doesn't mean that they will be added.
     * @param aValue long the set constant defining the value to be 
     *        set.  
     * @param aInt int
     * @throws ChargingException  
     * @return boolean Returns 'true' in succeeded else 'false'.
     */
    public boolean setChargingData(long aValue, int aInt) 
                                            throws ChargingException;

    /**
     * Sets the long constant for the current request.
     * @param aValue long the set constant defining the value to be 
     *        set.  
     * @param aLong long
     * @throws ChargingException  
     * @return boolean Returns 'true' in succeeded else 'false'.
     */
    public boolean setChargingData(long aValue, long aLong) 
                                            throws ChargingException;
    /**
     * Gets the chargingConstants setting value
     * as a String.
     * <pre>
     * <br>Ex:  getChargingDataAsString(ChargingUsecase.USER_NAME);
     * </pre> 
     * @param aValue long  the property key.
     * @return String
     */
    public String getChargingDataAsString(long aValue);

    /**
     * Gets the chargingConstants setting value
     * as an int.
     * <pre>
     * <br>Ex:  getChargingDataAsInt(ChargingUsecase.ABNORMAL_TERMINATION_REASON);
     * </pre> 
     * @param aValue long  the property key.
     * @return int the value of the property of type int.
     * @throws ChargingException When the property can not be cast to type
     *         int.
     */

    public int getChargingDataAsInt(long aValue) 
                throws ChargingException;
    /**
     * Gets the chargingConstants setting value
     * as a long.
     * <pre>
     * <br>Ex:  getChargingDataAsLong(ChargingUsecase.ACCOUNTING_CORRELATION_ID);
     * </pre> 
     * @param aValue long  the property key.
     * @return long the value of the property of type long.
     * @throws ChargingException When the property can not be cast to type
     *         long.
     */

    public long getChargingDataAsLong(long aValue) 
                throws ChargingException;

    /**
     * Use this method to set a destination realm from 
     * outside of the usecase instance that was uniquely
     * created for this use.
     * @param realm
     *        The realm to be set.
     */
    public void setDestinationRealm(String realm);

    /**
     * Gets the Session id.  While 
     * the session is ongoing this method can be used to get
     * the current session id.
     * 
     * @return String the session id.
     */
    public String getSessionID();

    /**
     * Sets a dateTimeStamp for a Charging
     * request.
     * @param aValue valueCode, the constant for the set value
     *        to be used.
     * @param timeDate The dateTimeStamp as a string. 
     * @throws ChargingException  
     */
    public void setTimeStamp(long aValue, String timeDate) 
                                throws ChargingException;
    /**
     * Sets a dateTimeStamp for a Charging request.
     * @param calendarDate The Calendar value to be set
     * @throws ChargingException  
     */
    public void setTimeStamp(Calendar calendarDate) 
                                throws ChargingException;
    /**
     * Reads the cost value from the Cost information of the answer.
     * @return double, the cost value 
     */
    public double getCost() throws ChargingException;

    /**
     * Reads the currency value from the Cost information 
     * of the answer.
     * @return int this is the Currency value.  
     */
    public int getCurrencyCode() throws ChargingException;


    /**
     * Will return the resultcode from this last answer.
     * @return int, the resultcode.
     * @throws ChargingException  
     */
    public int getResultCode() throws ChargingException;

    /**
     * Returns all result code data as a String.
     * @return String
     * @throws ChargingException  
     */
    public String getResultCodeDetails() 
                                    throws ChargingException;

    /**
     * Sets the message listener for the asynchronous version 
     * of send.  
     * This will be called to handle the returned result of a
     * asynchronous request.
     * @param rl the returned result of a async request.
     *                           
     */
    public void setResponseListener(ChargingResponseListener rl);
    
    /**
     * Releases the objects variables and references as well as 
     * the classes in-variables.
     */
    public void release();
}
