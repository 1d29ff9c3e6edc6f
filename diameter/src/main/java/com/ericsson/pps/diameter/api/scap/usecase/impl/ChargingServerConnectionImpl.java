package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.scap.SCAPStack;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingServerConnection;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the required information to send messages to a realm
 * using a specific diameter URI, application id and vendor id.
 */
public class ChargingServerConnectionImpl
{
    /**
     * Shared by all threads, keyed by realm followed directly by URI with no separator. So realm
     * "ab" with URI "c" and realm "a" with URI "bc" map to the same key "abc".
     */
    private static Hashtable myConnections = new Hashtable();

    /**
     * Empty constructor of class. 
     */
	private ChargingServerConnectionImpl()
	{

	}

	/**
	 * Creates a ChargingServerConnection.
     *
	 * @param myConsumerConnection ChargingServerConnection
     * @throws ChargingExceptionImpl
	 */
	public static void createConnection(ChargingServerConnection myConsumerConnection) 
			throws ChargingExceptionImpl
	{
	    try{
	        // The route is added before the map entry, so a failure here leaves nothing
	        // registered; any exception, checked or not, becomes a ChargingExceptionImpl.
	        DiameterConfig.addStaticRoute(
                    myConsumerConnection.getRealm(), 
                    myConsumerConnection.getApplicationID(), 
                    myConsumerConnection.getVendorID(), 
                    myConsumerConnection.getDiameterURI(), 
                    true);
			// Must build the key exactly as getConnection and closeConnection do, or lookups and
			// removals miss.
			String aKey = new StringBuffer()
			                    .append(myConsumerConnection.getRealm())
			                    .append(myConsumerConnection.getDiameterURI())
			                    .toString();
			myConnections.put(aKey, myConsumerConnection);
	    }catch(Exception e){
	        throw new ChargingExceptionImpl(e.getMessage());
	    }
	}

	/**
	 * Returns an existing ChargingServerConnection.
	 * @param diameterURI String
	 * @param diameterRealm String
	 * @param applicationId int
	 * @param vendorId int
	 * @return ChargingServerConnection. If the ChargingServerConnection didn't exist
	 *                            null will be returned.
	 */
	public static ChargingServerConnection getConnection(String diameterURI,
	                                                     String diameterRealm, 
	                                                     int applicationId, 
	                                                     int vendorId)
	{
		// applicationId and vendorId take no part in the lookup.
		String aKey = new StringBuffer().append(diameterRealm).append(diameterURI).toString();
		return (ChargingServerConnection)myConnections.get(aKey);
	}

	/**
	 * Closes a ChargingServerConnection.
	 * The peer is only disconnected and removed if its diameter URI
	 * is used by no other connection.
	 * @param aChargingServerConnection ChargingServerConnection
     * @throws ChargingExceptionImpl
	 */
	public static void closeConnection(ChargingServerConnection aChargingServerConnection)
			throws ChargingExceptionImpl
	{
		String aKey = new StringBuffer()
		                    .append(aChargingServerConnection.getRealm())
		                    .append(aChargingServerConnection.getDiameterURI())
		                    .toString();
		// An unknown or already removed connection is a silent no-op.
		if (myConnections.get(aKey) != null){
		    
			DiameterConfig.removeStaticRoute(
                    aChargingServerConnection.getRealm(), 
                    aChargingServerConnection.getApplicationID(),
                    aChargingServerConnection.getVendorID(), 
                    aChargingServerConnection.getDiameterURI());
			// Removed before the scan below, so the connection being closed does not count as a
			// user of its own URI.
			myConnections.remove(aKey);

			// True here means "no remaining connection uses this URI"; the loop sets it false on
			// the first match.
			boolean anUriUsed = true;

			Enumeration anEnumeration = myConnections.elements();
			while (anEnumeration.hasMoreElements()) 
			{
				ChargingServerConnection aTmpConnection = 
				    (ChargingServerConnection)anEnumeration.nextElement();
				
				if (aTmpConnection.getDiameterURI().equals(aChargingServerConnection.getDiameterURI())){
					anUriUsed = false;
					break;
				}
			}
			if (anUriUsed){
    			// The peer is disconnected and dropped only after the last connection to the URI
    			// is gone.
    			DiameterConfig.disconnect(
    			        aChargingServerConnection.getDiameterURI(),
    			        2);
    			DiameterConfig.removePeer(aChargingServerConnection.getDiameterURI()); 
			}
		}
	}

	/**
	 * Closes all ChargingServerConnections to the given realm.
	 * @param diameterRealm String
	 * @exception ChargingExceptionImpl
	 */
	public static void closeAllConnectionToRealm(String diameterRealm)
			throws ChargingExceptionImpl
	{
		ChargingServerConnection aChargingServerConnection;
		// closeConnection removes entries from this table while this Hashtable enumeration is
		// live. Hashtable enumerations do not fail fast, but entries may be skipped as a result.
		Enumeration anEnumeration = myConnections.elements();
		while (anEnumeration.hasMoreElements()) 
		{
			aChargingServerConnection = 
			    (ChargingServerConnection)anEnumeration.nextElement();
			
			if (aChargingServerConnection.getRealm().equals(diameterRealm)){
			    closeConnection(aChargingServerConnection);
			}
		}
	}

	/**
	 * Method used to shut down the Diameter Stack.
	 */
	 public static void shutDownStack()
	 {
         DiameterConfig.stop();
	 }

	 /**
	  * Method used to set start up the Diameter Stack.
	  * <p>
	  * It will set the diameterURI, diameterRealm and productName
	  * before the stack is started.
	  * @param diameterURI String
	  * @param diameterRealm String
	  * @param productName String
	  * @param ipAddress String
      * @return boolean True is returned if the stack was successfully started.
      */
	public static boolean startStack(String diameterURI, 
	                                 String diameterRealm, 
	                                 String productName, 
	                                 String ipAddress)
	{
		// Client mode and own identity are configured before start, because they are only applied
		// at startup.
		SCAPStack.useAsClient();
	    DiameterConfig.setValue("OwnDiameterURI", diameterURI);
		DiameterConfig.setValue("OwnRealm", diameterRealm);
		DiameterConfig.setValue("OwnProductName", productName);
		// A null address leaves any previously configured own address in place.
		if (ipAddress!=null)
		{
		    DiameterConfig.setValue("OwnIPAddress", ipAddress);
		}
		try{
		    // Any exception from start is swallowed and reported only as false.
		    return DiameterConfig.start();
		}catch(Exception e){ }
		return false;
	}
}
