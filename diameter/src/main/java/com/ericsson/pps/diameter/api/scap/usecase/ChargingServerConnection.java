package com.ericsson.pps.diameter.api.scap.usecase;

import com.ericsson.pps.diameter.api.scap.usecase.impl.ChargingExceptionImpl;
import com.ericsson.pps.diameter.api.scap.usecase.impl.ChargingServerConnectionImpl;

/**
 * Holds the required information to send messages to a realm
 * using a specific diameter URI, application id and vendor id.
 * <p>
 * ChargingServerConnection is directly used when a new connection is going to be created
 * or when a connection is going to be closed. The connection is always to a server
 * within a realm.
 */
public class ChargingServerConnection {
    private String chargingServerURI = "";
    private String chargingServerRealm = "";
    private int applicationID;
    private int vendorID;

    /**
     * Empty constructor of class.
     */
    private ChargingServerConnection() {
	}

    /**
     * Creates a ChargingServerConnection.
     * <p>
     * If a connection that connects to the same diameter URI in the
     * same realm already exists, that connection is returned.
     * @param diameterURI String
     * @param diameterRealm String
     * @param applicationId int
     * @param vendorId int
     * @return ChargingServerConnection
     * @throws ChargingException If a connection could not be created.
     */
    public static ChargingServerConnection createConnection(String diameterURI, String diameterRealm, int applicationId,
            int vendorId) throws ChargingException {
        // Trimming first matters because the lookup key is the realm and URI joined as given; " a"
        // and "a" would otherwise be two connections. A null URI or realm throws
        // NullPointerException here.
        diameterURI = diameterURI.trim();
        diameterRealm = diameterRealm.trim();
        // The reuse check keys on realm and URI only, so an existing connection is returned even
        // when its application id or vendor id differ from the ones passed.
        ChargingServerConnection tempConnection = ChargingServerConnectionImpl.getConnection(diameterURI, diameterRealm,
                applicationId, vendorId);
        if(tempConnection == null){
	        // Fields are set before registering because the implementation reads them through the
	        // getters to build the route and the map key.
	        tempConnection = new ChargingServerConnection();
	        // Set values
	        tempConnection.applicationID = applicationId;
	        tempConnection.vendorID = vendorId;
	        tempConnection.chargingServerRealm = diameterRealm;
	        tempConnection.chargingServerURI = diameterURI;
	        try {
                // If registering fails, the new object is not returned and the checked
                // implementation exception is rethrown as the public type, message only.
                ChargingServerConnectionImpl.createConnection(tempConnection);
            } catch (ChargingExceptionImpl e) {
                throw new ChargingException(e.getMessage());
            }
        }
        return tempConnection;
    }

    /**
     * Closes the stored connection.
     * <p>
     * The peer is only disconnected if its diameter URI is used
     * by no other connection.
     * @throws ChargingException If the connection could not be closed.
     */
    public void closeConnection() throws ChargingException {
        try {
            // A connection never registered, or already closed, is ignored silently by the
            // implementation.
            ChargingServerConnectionImpl.closeConnection(this);
        } catch (ChargingExceptionImpl e) {
            throw new ChargingException(" Connection could not be closed. Occurred at " + e.getMessage());
        }
    }

    /**
     * Closes all stored connections to the realm of this connection.
     *@throws ChargingException If the connection could not be closed.
     */
    public void closeAllConnectionToRealm() throws ChargingException {
        try {
            // Matches on the realm string exactly, so it closes this connection and every other
            // one sharing its realm.
            ChargingServerConnectionImpl.closeAllConnectionToRealm(chargingServerRealm);
        } catch (ChargingExceptionImpl e) {
            throw new ChargingException(" Connections could not be closed. Occurred at " + e.getMessage());
        }
    }
    /**
     * Returns the realm for this connection.
     * @return String The realm for the connection
     */
    public String getRealm() {
        return chargingServerRealm;
    }

    /**
     * Gets the ApplicationID for this connection.
     * @return int the ApplicationID for this connection
     */
    public int getApplicationID() {
        return applicationID;
    }

    /**
	 * Gets the VendorID for this connection.
     * @return int the VendorID for this connection
	 */
    public int getVendorID() {
        return vendorID;
    }

    /**
 	 * This method will return the value that what has been used
	 * during the creation of this connection.
     * @return String Get the diameter URI for the connection
    */
    public String getDiameterURI() {
        return chargingServerURI;
    }

    /**
     * Method used to shut down the Diameter Stack.
     */
    public static void shutDownStack() {
        // Static and process-wide: stops the stack for every connection, not only this one.
        ChargingServerConnectionImpl.shutDownStack();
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
     * @return boolean True if successful else false
     */
    public static boolean startStack(String diameterURI, String diameterRealm, String productName, String ipAddress) {
        // Returns false rather than throwing when the stack fails to start; a null ipAddress
        // leaves that setting unchanged.
        return ChargingServerConnectionImpl.startStack(diameterURI, diameterRealm, productName, ipAddress);
    }
}
