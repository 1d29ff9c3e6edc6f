package com.ericsson.pps.diameter.api.base;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The DiameterConfig Class is a singleton class that allows your 
 * application to configure the stack. 
 */
public class DiameterConfig {

    /**
     * The single instance holds the name-to-Configurable registry that the static setValue methods
     * consult.
     */
    static DiameterConfig myInstance = new DiameterConfig();
        
    Hashtable myData = new Hashtable();
    
    public static boolean setTimestamps = false;
    
    static {
    	//
    	// Dummy instances so the static class initializer
    	// in these classes will execute.
    	//
    	PeerManager.getInstance(); 

    	OwnPeerInfo.getInstance();
    	
    	DiameterStack.getInstance();
    }

    private DiameterConfig() {
        /* Do nothing */
    }
    
    /**
     * Adds a static route for a realm and adds the peer as non-persistent.
     * 
     * @param realm Realm to add.
     * @param applicationId Application ID, currently ignored (-1 is used).
     * @param vendorId Vendor ID, currently ignored (-1 is used).
     * @param peer Peer to add.
     * 
     * @throws URISyntaxException if supplied peer URI is not a valid URI
     * @throws UnknownServiceException if supplied peer URI specifies an 'unknown' protocol
     * 
     */
    public static void addStaticRoute(String realm, int applicationId,
            int vendorId, String peer)
        throws URISyntaxException, UnknownServiceException 
    {
        // The application and vendor ids passed by the caller are ignored; routes are always
        // stored with -1 for both.
        PeerManager.getInstance().addStaticRoute(realm, -1, -1, peer);
        // The route is added before the peer so the peer becomes reachable through the realm; this
        // overload adds it as non-persistent.
        PeerManager.getInstance().addPeer(peer, false, -1);
    }

    public static void addStaticRoute(String realm, int applicationId,
            int vendorId, String peer, boolean persistent)
        throws URISyntaxException, UnknownServiceException 
    {
        PeerManager.getInstance().addStaticRoute(realm, -1, -1, peer);
        PeerManager.getInstance().addPeer(peer, persistent, -1);
    }
    
    public static void addStaticRoute(String realm, int applicationId,
            int vendorId, String peer, boolean persistent, int port)
        throws URISyntaxException, UnknownServiceException 
    {
        PeerManager.getInstance().addStaticRoute(realm, -1, -1, peer);
        // A port of -1, used by the other overloads, lets the peer manager choose the port.
        PeerManager.getInstance().addPeer(peer, persistent, port);
    }
    
    public static void removeStaticRoute(String realm, int applicationId, int vendorId) {
        PeerManager.getInstance().removeStaticRoute(realm, -1, -1);
    }

    public static void removeStaticRoute(String realm, int applicationId, int vendorId, String peer) {
        PeerManager.getInstance().removeStaticRoute(realm, -1, -1, peer);
    }

    /**
     * Adds a peer entry to the configuration.
     * 
     * @param peer URI to peer.
     * 
     * @see PeerManager#addPeer(String peer, boolean persistent, int port)
     * 
     * @throws URISyntaxException if supplied peer URI is not a valid URI
     * @throws UnknownServiceException if supplied peer URI specifies an 'unknown' protocol
     */
    public static void addPeer(String peer, boolean persistent)
        throws URISyntaxException, UnknownServiceException
    {
    	PeerManager.getInstance().addPeer(peer, persistent, -1);
    }
    
    /**
     * Adds a peer entry to the configuration. Input parameters:
     * 
     * @param peer URI to peer.
     * 
     * @see PeerManager#addPeer(String peer, boolean persistent, int port)
     * 
     * @throws URISyntaxException if supplied peer URI is not a valid URI
     * @throws UnknownServiceException if supplied peer URI specifies an 'unknown' protocol
     */
    public static void addPeer(String peer, boolean persistent, int port)
        throws URISyntaxException, UnknownServiceException
    {
    	PeerManager.getInstance().addPeer(peer, persistent, port);
    }
    
    /**
     * Removes a peer entry from the configuration.
     * 
     * @param peer URI to peer.
     * 
     * @return True if the task succeeded, otherwise false
     * 
     * @see PeerManager#removePeer(String)
     */
    public static boolean removePeer(String peer) {
    	return PeerManager.getInstance().removePeer(peer);
    }
    
    /* for configurable parameters */
    public static boolean setValue(String name, int value) {
      
        // An unregistered name yields false rather than an exception; a value of the wrong type is
        // left for the registered object to reject.
        Configurable o = (Configurable) myInstance.myData.get(name);
        if (o != null) {
            return o.setValue(name, value);
        }
        
        return false;
    }

    public static boolean setValue(String name, long value) {
      
        Configurable o = (Configurable) myInstance.myData.get(name);
        if (o != null) {
            return o.setValue(name, value);
        }
        
        return false;
    }
    
    public static boolean setValue(String name, String value) {
      
        Configurable o = (Configurable) myInstance.myData.get(name);
        if (o != null) {
            return o.setValue(name, value);
        }
        
        return false;
    }

    public static boolean setValue(String name, boolean value) {

        // setTimestamps is handled here directly because it is a static flag read by readHeader
        // rather than a registered Configurable.
        if (name.equals("setTimestamps")) {
            DiameterConfig.setTimestamps = value;
            return true;
        }
        
        Configurable o = (Configurable) myInstance.myData.get(name);
        if (o != null) {
            return o.setValue(name, value);
        }
        
        return false;
    }
    
    /**
     * Also used internally by the Diameter SDK:
     * Objects that require some sort of value to be configurable need to
     * implement Configurable and register the implementing class here by 
     * calling this method so that the configuration process can pass on the new 
     * value. 
     * 
     * @param name Name of the property, must be unique.
     * @param obj Object implementing Configurable to call.
     */
    public static void addConfigurableValue(String name, Configurable obj) {
        // Registering an existing name replaces the earlier object, so names must be unique across
        // the stack.
        myInstance.myData.put(name, obj);
    }
    
    /**
     * @return A String array containing all configurable parameters.
     */
    public static String[] getListOfConfigurableParams() {
        // The array is sized before enumeration; registering a value concurrently could make the
        // count and the keys disagree.
        String[] retval = new String[myInstance.myData.size()];
        int cnt = 0;
        
        for (Enumeration e = myInstance.myData.keys(); e.hasMoreElements();) {
            retval[cnt] = new String((String) e.nextElement());
            cnt++;
        }
        
        return retval;
    }
    
    
	private static boolean myStartedFlag = false;

    public static boolean start()
        throws URISyntaxException, UnknownServiceException, IOException
    {
    	// The started flag reflects only what startPeerHandling reports, so a failed start leaves
    	// isStarted false.
    	myStartedFlag = PeerManager.getInstance().startPeerHandling();
    	
        return myStartedFlag;
    }
    
    /**
     * Returns <code>true</code> if {@link #start()} have been executed
     * successfully before this call and {@link #stop()} has not been
     * called since; returns otherwise <code>false</code>.
     * 
     * @return whether the start method has run successfully or not. 
     */
    public static boolean isStarted() {
    	return myStartedFlag;
    }

    /**
     * Stops Diameter stack activity by closing the peer manager. 
     */
    public static void stop() {
    	// The flag is cleared before closing so isStarted returns false while shutdown is still in
    	// progress.
    	myStartedFlag = false;
    	PeerManager.getInstance().close();
    	try {
    		DiameterStack.getInstance().shutDown();
    	} catch (IOException e) {
    	}
    }
    
    /**
     * @return The API version number.
     */
    public static String getVersion() {
        return Version.getAPIVersion();
    }

    /**
     * @return The SDK version number.
     */
    public static String getSDKVersion() {
        return Version.getSDKVersion();
    }
    
    /**
     * If you wish to receive state change notifications, use this method
     * to register your object with the stack.
     * 
     * @param callback Should implement StateChangeListener.
     * @param peerURI Peer to receive notifications about.
     * 
     * @return True of success, false if supply peerURI is invalid.
     */
    public static boolean addStateChangeListener(StateChangeListener callback, String peerURI) {
    	return PeerManager.getInstance().addStateChangeListener(callback, peerURI);
    }
    
    /**
     * Use this method to deregister your object.
     * 
     * @param callback Should implement StateChangeListener
     * @param peerURI Peer that you no longer wish to receive notifications about.
     * 
     * @return True if success, false if supply peerURI is invalid.
     */
    public static boolean removeStateChangeListener(StateChangeListener callback, String peerURI) {
    	return PeerManager.getInstance().removeStateChangeListener(callback, peerURI);
    }
    
    /**
     * Initiates a reconnection to the specified peer.
     * 
     * @param peerURI Specifies which peer to reconnect with.
     */
    public static void reinitiateConnection(String peerURI) {
    	PeerManager.getInstance().reinitiateConnection(peerURI);
    }
    
    /**
     * Disconnects from a specific peer.
     * 
     * @param peerURI The peer to disconnect from
     * @param deletePeer Code telling who initiated the disconnect.
     */
    public static void disconnect(String peerURI, int deletePeer) {
        PeerManager.getInstance().disconnect(peerURI, deletePeer);
    }
    
    /**
     * Use this flag to check whether sent and received messages will be logged or not.
     * @return Flag for logging of messages.
     */
    public boolean isSentAndRecivedMsgLoged() {
    	return logSentAndRecivedMsgFlag;
    }
    
    /**
     * Use this method to enable or disable logging of sent and received messages.
     * @param flag true to enable logging
     */
    public static void setSentAndRecivedMsgLog(boolean flag) {
    	logSentAndRecivedMsgFlag = flag;
    }
    private static boolean logSentAndRecivedMsgFlag = false;
}
