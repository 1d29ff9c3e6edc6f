package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.config.Configurable;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmRoutes;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class handles all configuration of the stack.
 * <p>
 * Class contains constant names of all properties. These properties can be set
 * using the different setValue()-methods.
 * 
 */
public class DiameterConfig {
    /** Parameter: Decides how long the stack will wait for CEA message before retrying connection. */
    public static final String WAIT_FOR_CEA_TIMER = "WaitForCeaTimer";
    
    /** Parameter: Set a value for the Tc Timer. typically 300-1800s (5-30min) */
    public static final String TC_TIMER = "TCTimer";

    /** Parameter: Set a value for the Ti Timer. typically 10-60 sec. */
    public static final String TI_TIMER = "TITimer";    

    /** Parameter: Set a value for the Td Timer. */
    public static final String TD_TIMER = "TDTimer";

    /** Parameter: Set a value for the PrimaryFallbackTimer. */
    public static final String PRIMARY_FALLBACK_TIMER = "PrimaryFallbackTimer";

    /** Parameter: Boolean: Should the stack accept Connections from peers not defined in the configuration. */
    public static final String ACCEPT_UNKNOWN_PEERS = "AcceptUnknownPeers";

    /** Parameter: Sets the timeout (seconds) for messages sent on applications where
     * no syntax (app id/cmd code pair) check has been defined. */
    public static final String DEFAULT_MESSAGE_TIMEOUT = "DefaultMessageTimeout";

    /** Parameter: sends an answer to a link local request from unknown
     * peers. The Result-Code AVP will be set to "peer not allowed" */
    public static final String SEND_REPLY_TO_UNKNOWN_PEERS = "SendReplyToUnknownPeers";

    /** Parameter: if set to true then no request will be sent if connection to
     * the peer is unavailable. Otherwise DIAMETER_UNABLE_TO_DELIVER will be returned. */
    public static final String ONLY_SEND_IF_CONNECTION_WORKING = "OnlySendIfConnectionWorking";

    /** Parameter: Time between walks through the duplication queue. */
    public static final String TIME_BETWEEN_WALKS_IN_DUPLICATION_QUEUE = "TimeBetweenWalksInDuplicationQueue";

    /** Parameter: Maximum time a request is kept in the duplication queue. */
    public static final String MAX_TIME_IN_DUPLICATION_QUEUE = "MaxTimeInDuplicationQueue";

    /** Parameter: Turns on or off Duplication detection. */
    public static final String DUPLICATE_REQUEST_DETECTION_ACTIVE = "DuplicateRequestDetectionActive";

    /** Parameter: Host name to be used in CEA message. */
    public static final String OWN_DIAMETER_URI = "OwnDiameterURI";
    /** Parameter: Realm name to be used in CEA message. */
    public static final String OWN_REALM = "OwnRealm";

    /** Parameter: Local server IP address, by default set to server's main
     * local IP address. Or the IP address to use when multiple network cards
     * installed. */
    public static final String OWN_IP_ADDRESS = "OwnIPAddress";
    /**
     * Parameter: Boolean if socket should be binded to IP address specified by
     * OWN_IP_ADDRESS.
     */
    public static final String BIND_TO_OWN_IP_ADDRESS = "BindToOwnIPAddress";
    /**
     * Parameter : boolean, if true the listeners are disabled.
     */
    public static final String DISABLE_LISTENERS = "DisableListeners";
    /** Parameter: Vendor id to be used in CEA. */
    public static final String OWN_VENDOR_ID = "OwnVendorID";
    /** Product name to be used in CEA. */
    public static final String OWN_PRODUCT_ID = "OwnProductName";
    /** Firmware revision to be used in CEA. */
    public static final String OWN_FIRMWARE_REVISION = "OwnFirmwareRevision";
    /**
     * Parameter: boolean whether this diameter stack should act as a relay
     * agent.
     */
    public static final String RELAY_AGENT_ACTIVE = "RelayAgentActive";
    /**
     * Parameter: the name of a file which contains the key to be used to 
     * guarantee the identity of the local diameter peer to all its dialog peers.
     * The file type which must be used is PKCS12 for cross-platform purposes.
     */    
    public static final String TLS_KEYSTORE_FILE = "TlsKeystoreFile";
    /**
     * Parameter: the password for the diameter stacks PKCS12-encoded keystore
     * file.
     */
    public static final String TLS_KEYSTORE_PASSWORD = "TlsKeystorePassword";
    /**
     *  Parameter: the name of the file which contains the set of certificates which
     *  contains the trust chain used by the diameter stack to validate diameterpeers
     *  using TLS or D/TLS.
     */  
    public static final String TLS_TRUSTSTORE_FILE = "TlsTruststoreFile";
    /**
     *  Parameter: the password required to access the file used for storing
     *  the diameter stack's set of trusted certificates.
     */
    public static final String TLS_TRUSTSTORE_PASSWORD = "TlsTruststorePassword";
    /**
     * Parameter: boolean whether this diameter stack should honor
     * <code>Redirect-Host</code> AVPs sent by peers. If set, the appropriate
     * AVPs may be set by the defining application.
     */
    public static final String REDIRECT_HANDLING_ACTIVE = "RedirectHandlingActive";
    /**
     * Parameter: the size of the queue towards the user application. If this
     * size of messages are queued up already then the message is dropped.
     * Note this variable is common for all applications.
     */
    public static final String EVENT_QUEUE_SIZE = "EventQueueSize";
    /**
     * Parameter: the size of the send queue. If this size of messages are
     * queued up already then the oldest message is dropped.
     */
    public static final String SEND_QUEUE_SIZE = "SendQueueSize";
    /**
     * Parameter: limits the maximum of pending requests to a single peer. If
     * ther are queued up already then the sending stalls until the limit goes
     * down. This only affects requests received on duplex
     * connections, where we would be required to respond. <br>
     * Prevents excessive memory resource allocation for Requests when it is
     * impossible to send answers within Diameter Timer Ti.
     */
    public static final String SEND_MESSAGE_LIMIT = "sendMessageLimit";
    /** Parameter: Number of outbound streams per peer connection. */
    public static final String SCTP_NUM_OUTSTREAMS = "SctpNumOutstreams";
    /** Parameter: Number of input streams per peer connection. */
    public static final String SCTP_MAX_INSTREAMS = "SctpMaxInstreams";
    /**
     * Parameter: Maximum number of retries when we establish a connection and
     * the other side is not responding.
     */
    public static final String SCTP_MAX_INIT_ATTEMPTS = "SctpMaxInitAttempts";
    /** Parameter: Maximum wait time in milli seconds, for INIT_ACK. */
    public static final String SCTP_MAX_INIT_TIMEOUT = "SctpMaxInitTimeout";
    /** Parameter: Initial RTO value in milli seconds, RFC 4960 */
    public static final String SCTP_RTO_INITIAL = "SctpRtoInitial";
    /** Parameter: Maximum RTO value in milli seconds, RFC 4960 */
    public static final String SCTP_RTO_MAX = "SctpRtoMax";
    /** Parameter: Minimum RTO value in milli seconds, RFC 4960 */
    public static final String SCTP_RTO_MIN = "SctpRtoMin";
    /** Parameter: Association max retransmissions before considering the peer dead. */
    public static final String SCTP_ASOC_MAX_RXT = "SctpAsocMaxRxt";
    /** Parameter: Cooke life time in milli seconds. */
    public static final String SCTP_VALID_COOKIE_LIFE = "SctpValidCookieLife";
    /** Parameter: Heartbeat interval in milli seconds. */
    public static final String SCTP_HB_INTERVAL = "SctpHbInterval";
    /** Parameter: Max retransmissions before a path is considered dead. */
    public static final String SCTP_PATH_MAX_RXT = "SctpPathMaxRxt";

    /**
     * Parameter: Sctp send buffer size in bytes. This corresponds to the value
     * in <code>SocketOptions.SO_SNDBUF</code>.
     */
    public static final String SCTP_SEND_BUFFER_SIZE = "SctpSendBufferSize";
    /**
     * Default send buffer size: 100 * 1024 = 102400 bytes.
     */
    public static final Integer SCTP_SEND_BUFFER_SIZE_DEFAULT = 100 * 1024;

    /**
     * Parameter: Sctp receive buffer size in bytes. This corresponds to the
     * value in <code>SocketOptions.SO_RCVBUF</code>.
     */
    public static final String SCTP_RECEIVE_BUFFER_SIZE = "SctpReceiveBufferSize";
    /**
     * Default receive buffer size: 100 * 1024 = 102400 bytes, the same as the send buffer default.
     */
    public static final Integer SCTP_RECEIVE_BUFFER_SIZE_DEFAULT = 100 * 1024;

    // /////////////// Behaviour /////////////////////
    /** Constant: Route Type: Local Route. */
    public static final int REALM_TYPE_LOCAL = 0;
    /** Constant: Route Type: Relay Route. */
    public static final int REALM_TYPE_RELAY = 1;
    /** Constant: Route Type: Proxy Route. */
    public static final int REALM_TYPE_PROXY = 2;
    /** Constant: Route Type: Redirect Route. */
    public static final int REALM_TYPE_REDIRECT = 3;

    /**
     * Constant: Peer Selection: Primary-Secondary: Select just one peer per
     * realm.
     * @deprecated Use {@link RoutingStrategy#FAILOVER} instead
     */
    @Deprecated
    public static final int PEER_SELECTOR_PRIMARY_SECONDARY = 0;


    // /////////////// GENERAL CONSTANTS /////////////////////
    /** Parameter: Own fully qualified domain name. */
    public static final String OWN_FQDN = "OwnFQDN";

    /** Parameter: Own TCP port number. */
    public static final String OWN_TCP_PORT = "OwnTCPPort";

    /** Parameter: Own SCTP port number. */
    public static final String OWN_SCTP_PORT = "OwnSCTPPort";

    /**
     * Parameter: Number of listening threads that handles receiving of requests.
     */
    public static final String NUMBER_OF_THREADS_THAT_HANDLES_RECEIVED_REQUESTS = "NumberOfThreadsThatHandlesReceivedRequests";

    /**
     * Parameter: Timestamp unit for DiameterMessages of received messages,
     * sending messages is always in milliseconds
     */
    public static final String DIAMETER_TIME_STAMP_UNIT = "DiameterTimeStampUnit";

    /**
     * Parameter: Boolean parameter to tell the stack that it is used with the
     * diameter draft8 version.
     */
    public static final String DRAFT_8_COMPATIBILITY_MODE = "Draft8CompatibilityMode";

    /**
     * This constant has the value '-1'. It specifies that a routing rule should
     * apply to all incoming requests. It does not indicate that a specific
     * application, identifies as being accounting application, should receive
     * all requests.
     */
    public static final int DEFAULT_ROUTE_APPLICATION_ID = -1;

    /**
     * Realm name to use as a wildcard, this only applies to relays and should not
     * be used as a realm to deliver a received message to.
     */
    public static final char WILDCARD_CHAR = '*';

    // The configurable parameters by name
    private final Map<String, Configurable> myData;

    private final DiameterStack myDiameterStack;

    /**
     * Should only be used by the internal classes.
     */
    DiameterConfig(DiameterStack stack) {
        // Hashtable rejects null keys and values, so addConfigurableValue with a null name or
        // Configurable throws NullPointerException. Its methods are synchronized, so single
        // lookups and puts from several threads do not corrupt the map.
        myData = new Hashtable<String, Configurable>();
        // The stack is still being built when this runs (DiameterStack creates the config before
        // peerManager and ownPeerInfo), so these fields must not be used here, only in later
        // calls.
        myDiameterStack = stack;
    }

    /**
     * Adds a static route with route type {@link #REALM_TYPE_RELAY}.
     * 
     * @param realm
     *            the Realm to look for in the Destination-Realm AVP.
     * @param myRouteApplication
     *            the application to look for in the Auth-Application-Id or
     *            Acct-Application-Id AVPs.
     * @param peerUri
     *            the diameter URI of the peer
     * @throws URISyntaxException
     * @throws UnknownServiceException
     * @deprecated Use {@link #addStaticRoute(String, int, String)} instead.
     */
    @Deprecated
    public void addStaticRoute(String realm, int myRouteApplication,
            int unusedRouteType, String peerUri) throws URISyntaxException,
            UnknownServiceException {

        // The route type argument is dropped; the route is always added as REALM_TYPE_RELAY.
        addStaticRoute(realm, myRouteApplication, peerUri);
    }

    
    /**
     * Adds a static route with route type set to {@link #REALM_TYPE_RELAY}.
     *  
     * @param realm 
     *          the Realm to look for in the Destination-Realm AVP.
     * @param myRouteApplication
     *          the application to look for in the Auth-Application-Id or
     *          Acct-Application-Id AVPs.
     * @param peerUri
     *           the diameter URI of the peer
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addStaticRoute(String realm, int myRouteApplication,
                               String peerUri) throws URISyntaxException,
                                               UnknownServiceException {
        
        // Relay is the route type used by every overload that takes no route type.
        addStaticRoute(REALM_TYPE_RELAY, realm, myRouteApplication, peerUri);
    }

    /**
     * Adds a static route.
     * 
     * @param myRouteType
     *            the class of route. <br>
     *            for proxies this should be set to:
     *            <code>DiameterConfig.REALM_TYPE_PROXY</code> for local
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_LOCAL</code> for redirect
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_REDIRECT</code> for relays
     *            this should be set to
     *            <code>DiameterConfig.REALM_TYPE_RELAY</code>
     * @param realm
     *            the realm name to look for in the Destination-Realm AVP.
     * @param myRouteApplication
     *            the application id to look for in the auth/acct application
     *            AVPs.
     * @param peerUri
     *            the diameter URI of the peer
     * @throws URISyntaxException
     * @throws UnknownServiceException
     * @deprecated Use {@link #addStaticRoute(int, String, int, String)} instead.
     */
    @Deprecated
    public void addStaticRoute(int myRouteType, String realm,
            int myRouteApplication, int unusedRouteType, String peerUri)
            throws URISyntaxException, UnknownServiceException {

        // The fourth int is ignored; only myRouteType decides the route class.
        addStaticRoute(myRouteType, realm, myRouteApplication, peerUri);
    }

    /**
     * Adds a static route. For non-local routes the peer is added if it is
     * not known yet.
     * 
     * @param myRouteType
     *            the class of route. <br>
     *            for proxies this should be set to:
     *            <code>DiameterConfig.REALM_TYPE_PROXY</code> for local
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_LOCAL</code> for redirect
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_REDIRECT</code> for relays
     *            this should be set to
     *            <code>DiameterConfig.REALM_TYPE_RELAY</code>
     * @param realm
     *            the realm name to look for in the Destination-Realm AVP.
     * @param myRouteApplication
     *            the application id to look for in the auth/acct application AVPs.
     * @param peerUri
     *            the diameter URI of the peer
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addStaticRoute(int myRouteType, String realm,
                               int myRouteApplication,
                               String peerUri) throws URISyntaxException,
                                                      UnknownServiceException {
        
        // Parsing first means a malformed URI throws URISyntaxException before any peer or route
        // is changed.
        DiameterUri uri = new DiameterUri(peerUri);
        // Local routes deliver to this stack itself, so no remote peer needs to exist for them.
        if (myRouteType != REALM_TYPE_LOCAL) {
            // The peer is added first so that the route added below points at a peer already in
            // the peer table.
            PeerInfo peerInfo = myDiameterStack.peerManager
                    .getPeerTable().getPeerInfoFromURI(uri);
            if (peerInfo == null) {
                // null here means that peer was not found in the current
                // peerList, so the peer is added.
                addPeer(uri);
            }
        }
        // This is reached for every route type, including when the peer already existed, so
        // calling it twice for the same realm and application may add a route twice, depending on
        // the peer manager.
        myDiameterStack.peerManager.addStaticRoute(myRouteType, realm,
                myRouteApplication, uri);
    }

    /**
     * Adds a static route (using Relay role). The destination is still a
     * peerName.
     * 
     * @param peerName
     * @param realm
     * @param unusedRouteType
     * @throws UnknownServiceException
     * @deprecated Use {@link #addStaticRoute(String, String, int)}
     *             instead
     */
    @Deprecated
    public void addStaticRoute(String peerName, String realm,
            int applicationID, int unusedRouteType) throws UnknownServiceException {

        // The route type argument is ignored; the route is added with relay type.
        addStaticRoute(peerName, realm, applicationID);
    }

    /**
     * Adds a static route (using Relay role). The destination is still a
     * peerName.
     * 
     * @param peerName
     * @param realm
     * @throws UnknownServiceException
     */
    public void addStaticRoute(String peerName, String realm, int applicationID)
            throws UnknownServiceException {
        // Unlike the URI-based overloads, this one never adds the peer; it fails if the peer is
        // not yet registered.
        addStaticRoute(peerName, REALM_TYPE_RELAY, realm, applicationID);
    }

    /**
     * Adds a static route to an already registered peer.
     * 
     * @param peerName
     * @param myRouteType1
     * @param realm
     * @throws UnknownServiceException
     * @deprecated Use {@link #addStaticRoute(String, int, String, int)}
     *             instead
     */
    @Deprecated
    public void addStaticRoute(String peerName, int myRouteType1, String realm,
            int applicationID, int unusedRouteType) throws UnknownServiceException {

        // The trailing route type is ignored in favour of myRouteType1.
        addStaticRoute(peerName, myRouteType1, realm, applicationID);
    }

    /**
     * Adds a static route to an already registered peer.
     * 
     * @param peerName
     * @param myRouteType1
     * @param realm
     * @throws UnknownServiceException if the peer is not registered
     */
    public void addStaticRoute(String peerName, int myRouteType1, String realm,
            int applicationID) throws UnknownServiceException {
        // The peer is looked up by plain name, not by parsed URI, so peerName must match the key
        // the peer table stores.
        if (myDiameterStack.peerManager.getPeerTable().getPeerInfo(
                peerName) == null) {
            // null here means that peer was not found in the current
            // peerList.
            throw new UnknownServiceException("Unknown peer specified");
        }
        // Reached only after the peer check passes, so a route is never added for an unknown peer
        // name.
        myDiameterStack.peerManager.addStaticRoute(myRouteType1,
                realm, applicationID, peerName);
    }

    /**
     * Removes a static route which was already set.
     * 
     * @param realm
     * @param unusedRouteType
     *            to look for when finding matching static route
     * @deprecated Use {@link #removeStaticRoute(String, int)} instead
     */    
    @Deprecated
    public void removeStaticRoute(String realm, int applicationID, int unusedRouteType) {
        // The route type no longer affects matching; only realm and application id are used.
        removeStaticRoute(realm, applicationID);
    }
    
    /**
     * Removes a static route which was already set.
     * 
     * @param realm
     * @param applicationID to look for when finding matching static route
     */
    public void removeStaticRoute(String realm, int applicationID) {
        // This removes the route for the realm and application whatever peers it holds; use the
        // peerName overload to remove one peer only.
        myDiameterStack.peerManager.removeStaticRoute(realm, applicationID);
    }
    
    /**
     * Removes a static route for a specific peer which was already set.
     * 
     * @param realm
     * @param applicationID to look for when finding matching static route
     * @param peerName our rootname to look for when finding matching static
     *                 route
     * @throws URISyntaxException
     * @throws UnknownServiceException
     * @deprecated Use {@link #removeStaticRoute(String, int, String)} instead
     */    
    @Deprecated
    public void removeStaticRoute(String realm, int applicationID, int unusedRouteType, String peerName)
            throws URISyntaxException, UnknownServiceException {
        // The route type is ignored.
        removeStaticRoute(realm, applicationID, peerName);
    }

    /**
     * Removes a static route for a specific peer which was already set.
     * 
     * @param realm
     * @param applicationID to look for when finding matching static route
     * @param peerName our rootname to look for when finding matching static
     *                 route
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void removeStaticRoute(String realm,int applicationID, String peerName)
            throws URISyntaxException, UnknownServiceException {
        // A malformed peerName throws URISyntaxException before anything is removed.
        myDiameterStack.peerManager.removeStaticRoute(realm, applicationID,
                new DiameterUri(peerName));
    }

    /**
     * Sets a user handler for all routes according to route type and entry in
     * the realm table.
     * 
     * @param realm
     * @param myRouteApplication
     * @param myRouteType
     * @param listener
     * @deprecated Use {@link #setUserHandlerForRoute(String, int, RealmMessageListener)} instead
     */
    @Deprecated
    public void setUserHandlerForRoute(String realm, int myRouteType,
            int myRouteApplication, RealmMessageListener listener) {

        myDiameterStack.peerManager.setUserHandlerForRoute(realm,
        		myRouteApplication, listener);
    }

    /**
     * Sets a user handler for all routes according to route type and entry in
     * the realm table.
     * 
     * @param realm
     * @param myRouteType
     * @param listener
     */
    public void setUserHandlerForRoute(String realm, int myRouteType,
            RealmMessageListener listener) {
        // The listener goes to the realm's route for all applications (-1).
        myDiameterStack.peerManager.setUserHandlerForRoute(realm,
        		-1, listener);
    }

    /**
     * Sets the failover peer selector for a specified route.
     *
     * This method is used to set a backup route if the primary fails.
     *
     * @param peerSelectorType
     *            ignored, failover is always used.
     * @param realm
     * @param myRouteApplication
     * @param unusedRouteType
     * @deprecated Use {@link #setPeerSelectorForRoute(RoutingStrategy, String, int)}
     *             instead
     */
    @Deprecated
    public void setPeerSelectorForRoute(int peerSelectorType, String realm,
            int myRouteApplication, int unusedRouteType) {
        // peerSelectorType is ignored; FAILOVER is always applied.
        myDiameterStack.peerManager.setPeerSelectorForRoute(
        		RoutingStrategy.FAILOVER, realm, myRouteApplication);
    }

    /**
     * Sets the specific peer selector for a specified route.
     *
     * This method is used to set a backup route if the primary fails.
     *
     * @param peerSelectorType
     * @param realm
     * @param myRouteApplication
     * @param unusedRouteType
     * @deprecated Use {@link #setPeerSelectorForRoute(RoutingStrategy, String, int)}
     *             instead
     */
    @Deprecated
    public void setPeerSelectorForRoute(RoutingStrategy peerSelectorType, String realm,
            int myRouteApplication, int unusedRouteType) {
        // The route type is ignored; only realm and application select the route.
        myDiameterStack.peerManager.setPeerSelectorForRoute(peerSelectorType, realm,
                myRouteApplication);
    }
    
    
	/**
     * Sets the specific peer selector for a specified route.
	 * 
	 * This method is used to set a backup route if the primary fails.
	 *  
	 * @param peerSelectorType
	 * @param realm
	 * @param myRouteApplication
	 */

    public void setPeerSelectorForRoute(RoutingStrategy peerSelectorType, String realm,
            int myRouteApplication) {
        // Replaces whatever selector the route had before.
        myDiameterStack.peerManager.setPeerSelectorForRoute(peerSelectorType, realm,
                myRouteApplication);

    }
    
    /**
     * Add (our)rootname (=FQDN) to be used with next CEX request.
     * 
     * @param name
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addPeer(String name) throws URISyntaxException,
            UnknownServiceException {
        // A timeout of -1 and a null address leave both to the peer manager's own handling.
        myDiameterStack.peerManager.addPeer(new DiameterUri(name), -1, null);
    }

    /**
     * Add (our)rootname (=FQDN) with given ip address to be used with next CEX
     * request.
     * 
     * @param name
     * @param ipAddress
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addPeer(String name, String ipAddress)
            throws URISyntaxException, UnknownServiceException {
        // A timeout of -1 means no explicit timeout was given for this peer.
        myDiameterStack.peerManager.addPeer(new DiameterUri(name), -1, ipAddress);
    }

    /**
     * Add (our)rootname (=FQDN) to be used with next CEX request.
     * 
     * @param uri
     */
    private void addPeer(DiameterUri uri) {
        // URI already parsed, so no URISyntaxException is possible here; used by addStaticRoute
        // for unknown peers.
        myDiameterStack.peerManager.addPeer(uri, -1, null);
    }

    /**
     * Add (our)rootname (=FQDN) to be used with next CEX request.
     * 
     * @param name
     * @param timeout
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addPeer(String name, int timeout) throws URISyntaxException,
            UnknownServiceException {
        // A null ipAddress leaves address resolution to the peer manager.
        myDiameterStack.peerManager.addPeer(new DiameterUri(name), timeout, null);
    }

    /**
     * Add (our)rootname (=FQDN) with given ip address to be used with next CEX
     * request.
     * 
     * @param name
     * @param timeout
     * @param ipAddress
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public void addPeer(String name, int timeout, String ipAddress)
            throws URISyntaxException, UnknownServiceException {
        // Parses the name first; a bad URI throws before the peer manager is touched.
        myDiameterStack.peerManager.addPeer(new DiameterUri(name), timeout, ipAddress);
    }

    /**
     * Remove an already initiated connection to a peer.
     * 
     * @param peerName
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public boolean removePeer(String peerName) throws URISyntaxException,
            UnknownServiceException {
        // Returns the peer manager's result, so false means no peer was removed.
        return myDiameterStack.peerManager.removePeer(new DiameterUri(
                peerName));
    }

    /**
     * Adds an application for our announced Auth support AVP for CEA messages.
     * 
     * @param applicationID
     */
    public void addApplication(ApplicationId applicationID) {
        // This changes the application list this stack announces in capabilities exchange.
        myDiameterStack.ownPeerInfo.addApplication(applicationID);
    }

    /**
     * Removes an application for our announced Auth support AVP for CEA
     * messages.
     * 
     * @param applicationID
     */
    public void removeApplication(ApplicationId applicationID) {
        // Takes effect only in messages built after this call.
        myDiameterStack.ownPeerInfo.removeApplication(applicationID);
    }

    /**
     * Adds vendor ID AVP to our announeced Supported-Vendor-Id AVP.
     * 
     * @param vendorID
     */
    public void addSupportedVendor(long vendorID) {
        // Adds to the Supported-Vendor-Id list sent in capabilities exchange.
        myDiameterStack.ownPeerInfo.addSupportedVendor(vendorID);
    }

    /**
     * Removes a vendor ID AVP from our announeced Supported-Vendor-Id AVP.
     * 
     * @param vendorID
     */
    public void removeSupportedVendor(long vendorID) {
        // Takes effect only in messages built after this call.
        myDiameterStack.ownPeerInfo.removeSupportedVendor(vendorID);
    }

    /**
     * Adds an Application Request Listener for the selected Application Id. By
     * default no Request Listener is setup so all request/ app id pairs are
     * answered with an answer with the result code
     * DIAMETER_UNSUPPORTED_APPLICATION.
     * 
     * @param listener
     * @param applicationID
     * @throws ApplicationAlreadyInUseException
     *             this exception is raised when the specified application id
     *             has already been set up.
     * @deprecated Use {@link #addRequestListener(ApplicationRequestListener, RoutingInfoHolder)} instead
     */
    @Deprecated
    public void addRequestListener(ApplicationRequestListener listener,
            ApplicationId applicationID) throws ApplicationAlreadyInUseException {
        // Wraps the bare application id in a RoutingInfoHolder so both overloads share one
        // registration path.
        addRequestListener(listener,new RoutingInfoHolder(applicationID));
    }
    
    /**
     * Adds an Application Request Listener for the selected Application Id. By
     * default no Request Listener is setup so all request/ app id pairs are
     * answered with an answer with the result code
     * DIAMETER_UNSUPPORTED_APPLICATION. If a listener is already setup for this
     * Application Id then the method throws an ApplicationAlreadyInUseException.
     * Even if the new and the old listener is equal.
     * 
     * @param listener
     * @param holder
     * @throws ApplicationAlreadyInUseException
     *             this exception is raised when the specified application id
     *             has already been set up.
     */
    public synchronized void addRequestListener(
			ApplicationRequestListener listener, RoutingInfoHolder holder)
			throws ApplicationAlreadyInUseException {
    	// Synchronized on this config, so two registrations for the same holder cannot both pass
    	// the already-in-use check at once.
    	myDiameterStack.ownPeer.addRequestListener(listener, holder);
    }

    /**
     * Removes an Application Request Listener for the selected Application Id.
     * By default no Request Listener is setup so all request/ app id pairs are
     * answered with an answer with the result code
     * DIAMETER_UNSUPPORTED_APPLICATION.
     * 
     * @param listener
     * @param id
     * @deprecated Use {@link #removeRequestListener(ApplicationRequestListener, RoutingInfoHolder)} instead
     */
    @Deprecated
    public void removeRequestListener(ApplicationRequestListener listener,
            ApplicationId id) {
    	// A new holder is built here, so removal relies on RoutingInfoHolder equality matching the
    	// one used at registration.
    	removeRequestListener(listener,new RoutingInfoHolder(id));
    }
    
    
    /**
     * Removes an Application Request Listener for the selected Application Id.
     * By default no Request Listener is setup so all request/ app id pairs are
     * answered with an answer with the result code
     * DIAMETER_UNSUPPORTED_APPLICATION.
     * 
     * @param listener
     * @param holder
     */
    public synchronized void removeRequestListener(
			ApplicationRequestListener listener, RoutingInfoHolder holder) {
    	// Synchronized together with addRequestListener, so a remove never overlaps an add.
    	myDiameterStack.ownPeer.removeRequestListener(listener, holder);
	}

    /**
     * Sets the Duplication checker. A <code>null</code> handler removes the
     * current one.
     * 
     * @param handler
     */
    public void setDuplicateRequestHandler(DuplicationHandlerInterface handler) {
        // null removes the current handler; any other value replaces it.
        if (handler == null) {
        	myDiameterStack.ownPeer.removeDuplicationHandler();
        } else {
        	myDiameterStack.ownPeer.setDuplicationHandler(handler);
        }
    }

    /**
     * Used to set a different queue implementation.
     * 
     * @param queueFactory
     */
    public void setEventQueueFactory(EventQueueFactory queueFactory) {
        // Used for event queues created after this call.
        myDiameterStack.peerManager.setEventQueueFactory(queueFactory);
    }

    /**
     * Used to set the handler that is to be invoked when a redirect arrives.
     * @param myRedirectHandler the handler that is to be invoked.
     */
    public void setRedirectHandler(RedirectHandler myRedirectHandler) {
        // Written straight into the field with no synchronization, so other threads may not see
        // the new handler at once.
        myDiameterStack.peerManager.myRedirectHandler = myRedirectHandler;
    }

    /**
     * See the constant names DiameterConfig.xxx for what can be set.
     * 
     * @param name
     * @param value
     * @return true if the config variable could be set.
     */
    public boolean setValue(String name, int value) {
        // Unknown names return false instead of throwing, so a caller cannot tell a misspelt name
        // from a rejected value.
        Configurable cfn = myData.get(name);
        if (cfn != null) {
            return cfn.setValue(name, value);
        } else {
            return false;
        }
    }

    /**
     * See the constant names DiameterConfig.xxx for what can be set.
     * 
     * @param name
     * @param value
     * @return true if the config variable could be set.
     */
    public boolean setValue(String name, long value) {
        // Same lookup as the int overload; the Configurable decides whether a long is accepted.
        Configurable cfn = myData.get(name);
        if (cfn != null) {
            return cfn.setValue(name, value);
        } else {
            return false;
        }
    }

    /**
     * See the constant names DiameterConfig.xxx for what can be set.
     * 
     * @param name
     * @param value
     * @return true if the config variable could be set.
     */
    public boolean setValue(String name, String value) {
        // String values are parsed by the registered Configurable.
        Configurable cfn = myData.get(name);
        if (cfn != null) {
            return cfn.setValue(name, value);
        } else {
            return false;
        }
    }

    /**
     * See the constant names DiameterConfig.xxx for what can be set.
     * 
     * @param name
     * @param value
     * @return true if the config variable could be set.
     */
    public boolean setValue(String name, boolean value) {
        // "setTimestamps" is handled here before the map lookup and is never listed in
        // getListOfConfigurableParams. A null name throws NullPointerException here.
        if (name.equals("setTimestamps")) {
        	myDiameterStack.peerManager.setTimestamps = value;
            return true;
        }
        Configurable cfn = myData.get(name);
        if (cfn != null) {
            return cfn.setValue(name, value);
        } else {
            return false;
        }
    }

    /**
     * A second registration under the same name replaces the first, and setValue then goes only to
     * the newest Configurable.
     */
    public void addConfigurableValue(String name, Configurable toAdd) {
        myData.put(name, toAdd);
    }

    /**
     * Returns an array with all configurable parameter names.
     * 
     * @return the names of all configurable parameters
     */
    public String[] getListOfConfigurableParams() {
        // This read is not atomic with the loop below, so a put from another thread during the
        // loop can make the array too small.
        String[] res = new String[myData.size()];
        Iterator<String> iter = myData.keySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            res[i] = iter.next();
            i++;
        }
        return res;
    }

    /**
     * Parameter true if set to true ,on or yes ( not-case sensitive).
     * 
     * @param str
     * @return true if set to on, yes, or true
     */
    public boolean getStringAsBoolean(String str) {
        // null counts as false, like any value not matched below.
        if (str == null) {
            return false;
        }
        // Leading and trailing blanks are trimmed, so " Yes " counts as true. Words such as "1" or
        // "enabled" give false.
        if (str.trim().equalsIgnoreCase("true")) {
            return true;
        } else if (str.trim().equalsIgnoreCase("on")) {
            return true;
        } else if (str.trim().equalsIgnoreCase("yes")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * @return List of all defined routes
     */
    public RouteInformation[] getAllRoutes() {
        // A snapshot taken when called; routes added later are not in it.
        return myDiameterStack.peerManager.getRealmRoutes().getAllRoutes();
    }

    /**
     * 
     * @param name
     * @return The peerInformation
     * @throws URISyntaxException
     * @throws UnknownServiceException
     */
    public PeerInformation getPeerInformation(String name)
            throws URISyntaxException, UnknownServiceException {
        // Only the host part of the URI is used for lookup, so the port and transport in name are
        // ignored.
        DiameterUri uri = new DiameterUri(name);
        PeerInfo info = myDiameterStack.peerManager.getPeerTable()
                .getPeerInfo(uri.getHost());
        // Returns null, not an exception, when the host is not a known peer.
        if (info == null) {
            return null;
        } else {
            return info.getPeerInformation();
        }
    }

    /**
     * 
     * @return A list of all peerinformation currently available
     */
    public PeerInformation[] getPeerInformation() {

        // Every peer is included whatever its connection state.
        LinkedList<PeerInformation> res = new LinkedList<PeerInformation>();
        Iterator<PeerInfo> all = myDiameterStack.peerManager.getPeerTable()
                .getAllPeerInfo();
        while (all.hasNext()) {
            res.add(all.next().getPeerInformation());
        }
        return res.toArray(new PeerInformation[res.size()]);
    }

    /**
     * Used to output the current configuration for logging.
     * 
     * @return All the configuration settings in the diameter stack
     */
    public String settingsToString() {
        StringBuilder res = new StringBuilder();
        // The names are sorted so the output is in a stable order, not in Hashtable order.
        List<String> sortedNames = new ArrayList<String>(myData.keySet());
        Collections.sort(sortedNames);
        for (String name : sortedNames) {
            // A Configurable that throws for a name skips only that entry; a partly written "name
            // : " may stay in the output.
            try {
                res.append(name).append(" : ");
                Configurable cfb = myData.get(name);
                // The Configurable is asked by name because one Configurable can serve several
                // names.
                Object value = cfb.getValue(name);
                if (value instanceof String) {
                    res.append('"').append(value).append('"');
                } else {
                    res.append(value);
                }
                res.append('\n');
            } catch (Exception e) {
                // Ignore any not used items.
            }
        }

        // Each section opens with "{" here; appendFormattedArrayToBuilder writes the closing "}".
        res.append("peers : ").append("{" + "\n");
        appendFormattedArrayToBuilder(res, "        ", getPeerInformation());
        res.append("realms : ").append("{" + "\n");
        appendFormattedArrayToBuilder( res, "         ", getAllRoutes());
        return res.toString();
    }

    /**
     * Writes the elements as "{ ... },{ ... }" blocks under an already-opened "{". For an empty
     * array it writes only the closing "}".
     */
    private void appendFormattedArrayToBuilder(StringBuilder res, String tabs, Object[] arr) {

        if (arr.length > 0) {
            // The first element has no "},{" separator in front of it, because its "{" was already
            // written by the caller.
            splitStringAndAppendIndentedToBuilder(res, tabs, arr[0].toString());
        }

        for(int i = 1; i < arr.length; i++) {
            res.append(tabs).append("},\n")
                  .append(tabs).append("{\n");
            splitStringAndAppendIndentedToBuilder(res, tabs, arr[i].toString());
        }
        // Always closes the block, so the braces match even when arr is empty.
        res.append(tabs).append("}\n");
    }

    private void splitStringAndAppendIndentedToBuilder(StringBuilder res, String prefix, String str) {
        // A StringReader is used only to split on line endings; it cannot fail on I/O, so the
        // empty catch below never hides a real error.
        BufferedReader reader = new BufferedReader(new StringReader(str));        
        try {
            String line = reader.readLine();
            while(line != null) {
                // Adds three more spaces after the prefix so the content sits deeper than its
                // braces.
                res.append(prefix).append("   ").append(line).append('\n');
                line = reader.readLine();
            }
        }
        catch(IOException e) { }                    
    }
    
    
    /**
     * Adds a dynamic route using the given parameters.
     * 
     * @param realm
     *            the Realm to look for in the Destination-Realm AVP.
     * @param appId
     *            the application to look for in the Auth-Application-Id or
     *            Acct-Application-Id AVPs.
     * @param routeType
     *            the class of route. <br>
     *            for proxies this should be set to:
     *            <code>DiameterConfig.REALM_TYPE_PROXY</code> for local
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_LOCAL</code> for redirect
     *            applications this should be set to
     *            <code>DiameterConfig.REALM_TYPE_REDIRECT</code> for relays
     *            this should be set to
     *            <code>DiameterConfig.REALM_TYPE_RELAY</code>
     * @param peerUri
     *            the diameter URI of the peer
     * @throws UnknownServiceException
     *            is thrown if the service is unknown
     * @throws URISyntaxException
     *            is thrown if the URI contains typos
     */
    public void addDynamicRoute(
    		String realm,
			int routeType,
			int appId,
    		String peerUri,
    		RealmMessageListener listener)
		throws UnknownServiceException, URISyntaxException {

		// The URI is parsed before any change, so a bad URI leaves peers and routes untouched.
		DiameterUri uri = new DiameterUri(peerUri);

		// Are we peering with the peer already?
		if (myDiameterStack
			.peerManager
			.getPeerTable()
			.getPeerInfoFromURI(uri) == null) {

			// Added as a dynamic peer, unlike addStaticRoute, which adds a plain configured peer.
			myDiameterStack.peerManager.addDynamicPeer(uri);
		}

		// do we already have a route to the peer?
		RealmRoutes routes = myDiameterStack.peerManager.getRealmRoutes();
		// Lookup is by realm and application only; routeType plays no part in deciding whether the
		// route exists.
		RealmHandler handler = routes.getRealmHandler(realm, appId);

		// With no handler for this realm and application, the route is always added.
		if (null != handler) {
			if (handler.getPeers().containsKey(uri)) {
				// If this peer is already on the route, the method returns without installing the
				// listener, so an existing handler is kept.
				return;
			}
		}

		// we didn't have an existing route, let's add one.
		myDiameterStack.peerManager.addStaticRoute(
				routeType,
				realm,
				appId,
				uri);


		// A null listener leaves any existing user handler on the route as it was.
		if (listener != null) {
			// This relies on addStaticRoute having just created a handler for this realm and
			// application; otherwise this throws NullPointerException.
			routes.getRealmHandler(realm, appId).setUserHandler(listener);
		}
	}
}
