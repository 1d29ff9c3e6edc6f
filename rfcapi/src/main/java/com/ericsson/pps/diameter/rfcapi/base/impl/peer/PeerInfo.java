package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.IPAddress;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.PendingRequestInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.PeerStateMachine;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds information about peer node
 */
public class PeerInfo {
    /** Diameter uri of the peer node */
    private DiameterUri myDiameterUri;

    /** FQDN of the peer node */
    private final String myFqdn;

    /** IP or FQDN for connect to the peer node */
    private String myConnectAddress;

    /** Flag for attempting to connect to the peer */
    private boolean attemptToConnect = true;

    /** IP addresses of the peer node */
    private IPAddress[] ipAddresses = null;

    /** Realm of the peer node */
    String myRealm = null;

    /** Host name of the peer node */
    String myHostName = null;
    
    /** Initiator port for peer - must be unique in the node */
    private int localPort = -1;

    /** Applications supported by peer node */
    private ApplicationId[] commonApplications = null;

    /** Vendor ids supported locally and remotely */
    private long[] supportedVendors = null;

    /** Product name of the peer node */
    private String myProductName = null;

    /** Firmware revision of the peer node */
    private long myFirmwareRevision = -1;

    /** Vendor id of the peer node */
    private long myVendorId = -1;

    /** Link to {@link Peer} */
    private Peer myPeer = null;

    /** Static peer should never be removed */
    private boolean isStatic = true;

    /** Current status of the peer */
    private int myStatus = 3;

    /** Reason why peer was disconnected */
    private int myDisconnectReason = -1;

    /** Disconnect cause received during DPR/DPA exchange */
    private int myDisconnectCause = -1;

    /** If this peer is used for AutoconnectingPeerListener */
    private boolean isAutoconnecting = false;

    /** Pending requests mapped by hop-by-hop
     * <i>NOT</i> ConcurrentHashMap, but synchronization using this object
     */
    private final Map<Integer, PendingRequestInfo> myRequests = new HashMap<Integer, PendingRequestInfo>();

    /** Counter used to get hop-by-hop id used to identify request-answer in this peer */
    private int hopByHopId = (int) (Math.random() * 0x0FFFFFFF);

    /** Listeners to state changes for peer Able to sent information about peer state */
    private final List<StateChangeListener> stateChangeListeners = new LinkedList<StateChangeListener>();

    /** Executor pool for executing state change listeners */
    private final PooledExecutor myStateChangeSender = new PooledExecutor(new BoundedBuffer(10), 1);

    /** Diameter logger */
    private final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /** Prefix used to construct the JMX MBean object name */
    private final String jmxPrefix;

    
    /**
     * Constructor
     * 
     * Constructs new {@link PeerInfo} using URI
     * 
     * @param uri
     *            of the peer node
     */
    public PeerInfo(DiameterUri uri) {
        // The FQDN is fixed here from the URI host and later URI updates must keep the same host.
        myDiameterUri = uri;
        myFqdn = myDiameterUri.getHost();
        // Until setConnectAddress is given a non-null value, connections go to the FQDN itself.
        myConnectAddress = myFqdn;
        // Idle notifier threads die after one second, so a quiet peer holds no notification
        // thread.
        myStateChangeSender.setKeepAliveTime(1000);
        // For example, host "a.example" gives "peerinfo=Peers,fqdn=a.example".
        jmxPrefix = "peerinfo=Peers,fqdn=" + myFqdn;

    }

    /**
     * Get diameter URI of the peer node
     * 
     * @return Diameter URI
     */
    public DiameterUri getDiameterUri() {
        return myDiameterUri;
    }

    /**
     * Update the {@link DiameterUri} if possible. To be possible, the host part
     * FQDN is the same.
     * 
     * @param diameterUri the new {@link DiameterUri}
     * @return <code>true</code> the {@link DiameterUri} was set, otherwise
     * <code>false</code>
     */
    public boolean setDiameterUri(DiameterUri diameterUri) {
        // Any failure while reading the new host, such as a null URI, is treated as a mismatch, so
        // the URI stays unchanged.
        try {
            if (!myFqdn.equals(diameterUri.getHost())) {
                return false;
            }
        } catch (final Exception e) {
            return false;
        }
        // Only reached when the host matches, so the FQDN used as the table key stays valid.
        myDiameterUri = diameterUri;
        return true;
    }

    /**
     * Get attempt to connect flag
     * 
     * @return true if initial attempt to connect is allowed
     */
    public boolean attemptToConnectAtStartup() {
        return attemptToConnect;
    }

    /**
     * Set the attempt to connect flag
     * 
     * @param attemptToConnect
     *            the value of new attempt to connect flag
     */
    public void attemptToConnectAtStartup(boolean attemptToConnect) {
        this.attemptToConnect = attemptToConnect;
    }

    /**
     * Get the security flag (encoded in Diameter URI).
     * 
     * @return <code>true</code> the TLS shall be used, otherwise
     * <code>false</code>
     */
    public boolean useTLS() {
        return myDiameterUri.useSecurity();
    }

    /**
     * Get the {@link Peer} reference.
     * 
     * @return the {@link Peer}
     */
    public Peer getPeer() {
        return myPeer;
    }

    /**
     * Set the {@link Peer} reference.
     * 
     * @param peer the {@link Peer}
     */
    public void setPeer(Peer peer) {
        myPeer = peer;
    }

    /**
     * Return FQDN fo peer node
     * 
     * @return FQDN of peer node
     */
    public String getFqdn() {
        return myFqdn;
    }

    /**
     * Get the address (FQDN or IP) to connect to this peer node.
     * 
     * @return  the peer node address.
     */
    public String getConnectAddress() {
        return myConnectAddress;
    }

    /**
     * Set the address (FQDN or IP) to connect to this peer node.
     * 
     * @param connectAddress  the peer node address.
     */
    public void setConnectAddress(String connectAddress) {
        // A null address resets to the FQDN instead of storing null.
        if (null != connectAddress) {
            myConnectAddress = connectAddress;
        } else {
            myConnectAddress = myFqdn;
        }
    }

    /**
     * Return the application common for local and peer nodes
     * 
     * @return applications supported by local and peer nodes
     */
    public ApplicationId[] getCommonApplications() {
        return commonApplications;
    }

    /**
     * Set the applications supported by this peer
     * 
     * @param commonApplications
     */
    public void setCommonApplications(ApplicationId[] commonApplications) {
        this.commonApplications = commonApplications;
    }

    /**
     * Set vendor ids supported locally and by this peer
     * 
     * @param supportedVendors
     */
    public void setSupportedVendors(long[] supportedVendors) {
        this.supportedVendors = supportedVendors;
    }

    /**
     * Get the vendor ids supported locally and by this peer
     * 
     * @return
     */
    public long[] getSupportedVendors() {
        return supportedVendors;
    }

    /**
     * Set product name of the peer
     * 
     * @param productName of the peer node
     */
    public void setProductName(String productName) {
        myProductName = productName;
    }

    /**
     * Get product name of the peer
     * 
     * @return product name of the peer node
     */
    public String getProductName() {
        return myProductName;
    }

    /**
     * Set firmware revision of the peer
     * 
     * @param firmwareRevision
     *            of the peer node
     */
    public void setFirmwareRevision(long firmwareRevision) {
        myFirmwareRevision = firmwareRevision;
    }

    /**
     * Get firmware revision of the peer
     * 
     * @return firmware revision of the peer node
     */
    public long getFirmwareRevision() {
        return myFirmwareRevision;
    }

    /**
     * Get IP address of the peer node
     * 
     * @return IP address of the peer node
     */
    public IPAddress[] getIpAddresses() {
        return ipAddresses;
    }

    /**
     * Set IP addresses of the peer node
     * 
     * @param ipAddresses
     *            IP addresses of the peer node
     */
    public void setIpAddresses(IPAddress[] ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    /**
     * Set realm of the peer
     * 
     * @param realm
     *            of the peer node
     */
    public void setRealm(String realm) {
        myRealm = realm;
    }

    /**
     * Get realm of the peer
     * 
     * @return realm of the peer node
     */
    public String getRealm() {
        return myRealm;
    }

    /**
     * Set host name of the peer
     * 
     * @param hostName
     *            of the peer node
     */
    public void setHostName(String hostName) {
        myHostName = hostName;
    }

    /**
     * Get host name of the peer
     * 
     * @return host name of the peer node
     */
    public String getHostName() {
        return myHostName;
    }

    /**
     * Set vendor id of the peer
     * 
     * @param vendorId
     *            of the peer node
     */
    public void setVendorId(long vendorId) {
        myVendorId = vendorId;
    }

    /**
     * Get vendor id of the peer
     * 
     * @return vendor id of the peer node
     */
    public long getVendorId() {
        return myVendorId;
    }
    
    /**
     * Set local port for peer
     * 
     * @param localPort peer should use for outgoing connection
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Get local port for peer
     * 
     * @return peer should use for outgoing connection
     */
    public int getLocalPort() {
        return localPort;
    }


    /**
     * Change peer status to dynamic
     */
    public void setDynamic() {
        isStatic = false;
    }

    /**
     * Check if peer is static. Static peer will never be removed, even if all
     * routes to it are removed
     * 
     * @return true if peer is static
     */
    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Set new status of the peer
     * 
     * @param status
     *            new status of the peer node
     */
    public void setStatus(int status) {
        myStatus = status;
    }

    /**
     * Get current status of the peer node
     * 
     * @return current status of the peer node
     */
    public int getStatus() {
        return myStatus;
    }

    /**
     * Set disconnect reason -- will be set to Peer.
     * 
     * @param disconnectReason
     *            new disconnect reason
     */
    public void setDisconnectReason(int disconnectReason) {
        myDisconnectReason = disconnectReason;
    }

    /**
     * Get disconnect reason
     * 
     * @return why peer was disconnected
     */
    public int getDisconnectReason() {
        return myDisconnectReason;
    }

    /**
     * Set disconnect cause -- will be set during DPR/DPA exchange.
     * 
     * @param disconnectCause
     *            why peer was disconnected
     */
    public void setDisconnectCause(int disconnectCause) {
        myDisconnectCause = disconnectCause;
    }

    /**
     * Get disconnect cause received in DPR/DPA
     * 
     * @return what was the disconnect cause received during DPR/DPA exchange
     */
    public int getDisconnectCause() {
        return myDisconnectCause;
    }

    /**
     * Set value if peer is connecting because AutoReConnecting
     * 
     * @param b
     *            is peer connecting because of AutoReConnecting
     */
    public void isAutoconnecting(boolean b) {
        isAutoconnecting = b;
    }

    /**
     * Is peer connected because of it is set to reconnect
     * 
     * @return true if peer will automatically reconnect if gets disconnected
     */
    public boolean isAutoconnecting() {
        return isAutoconnecting;
    }

    /**
     * Does nothing; pending requests are added as {@link PendingRequestInfo}.
     * 
     * @param request
     *            ignored
     */
    public void addRequest(DiameterMessage request) {
    }

    /**
     * Add request to the pending requests, keyed by its hop-by-hop id.
     * 
     * @param request
     *            to be added to pending requests
     */
    public void addRequest(PendingRequestInfo request) {
        // The map is a plain HashMap, so every access is guarded by locking the map itself.
        synchronized (myRequests) {
            myRequests.put(Integer.valueOf(request.getMessage().getHopId()), request);
        }
        // Called outside the lock, so the request can link back to this peer without holding the
        // map.
        request.addPeer(this);
    }

    /**
     * Return request associated with the answer and remove this request from
     * pending requests.
     * 
     * @param answer
     *            received
     * @return request associated with the answer or null if could not be found
     */
    public PendingRequestInfo getRequest(DiameterMessage answer) {
        final PendingRequestInfo info;
        synchronized (myRequests) {
            // Remove and look up in one step, so a second answer with the same hop-by-hop id finds
            // nothing.
            info = myRequests.remove(Integer.valueOf(answer.getHopId()));
        }
        // Unknown or duplicate answers return null and the request is not notified.
        if (null == info) {
            return null;
        }
        info.answerReceived(this);
        return info;
    }

    /**
     * Unique hop-by-hop id
     * 
     * @return next hop-by-hop id for this node
     */
    public int getHopByHop() {
        // Synchronized; the counter starts at a random value below 0x0FFFFFFF and wraps to
        // negative on int overflow.
        synchronized (this) {
            return hopByHopId++;
        }
    }

    /**
     * Add listener to be notified about peer state changes
     * 
     * @param listener
     *            of peer state changes
     */
    public void addStateChangeListener(StateChangeListener listener) {
        // A new listener is told the current state at once, with old and new state equal, or 0 and
        // 0 when no Peer is linked yet.
        stateChangeListeners.add(listener);
        if (null != myPeer) {
            listener.stateChanged(myPeer.getCurrentState(), myPeer.getCurrentState(), myDiameterUri.getUriAsString());
        } else {
            listener.stateChanged(0, 0, myDiameterUri
                    .getUriAsString());
        }
    }

    /**
     * Remove listener from peer node
     * 
     * @param listener
     *            to be removed
     */
    public void removeStateChangeListener(StateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * Notify state listeners about state change
     * 
     * @param oldState of the peer
     * 
     * @param newState the new state of the peer
     */
    public void sendStateChangeInfo(final int oldState, final int newState) {
        logger.debug("State changed from " + PeerStateMachine.toString(oldState) + " to "
                + PeerStateMachine.toString(newState) + " for " + myDiameterUri);
        // Nothing is queued when no listener is registered.
        if (stateChangeListeners.isEmpty()) {
            logger.debug("No state change listeners for " + myDiameterUri);
            return;
        }
        try {
            // Delivery runs on the single pooled thread with a queue of 10, so notifications keep
            // their order; a full queue blocks this caller.
            myStateChangeSender.execute(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("DiameterStateChangeSender-" + myFqdn);
                    // Iterates the LinkedList without a lock, so adding or removing a listener
                    // during delivery can throw.
                    final Iterator<StateChangeListener> it = stateChangeListeners.iterator();
                    while (it.hasNext()) {
                        final StateChangeListener scl = it.next();
                        try {
                            if (logger.isDebugLevel()) {
                                StringBuilder sb = new StringBuilder(80);
                                sb.append("Sending state change info for ");
                                sb.append(myDiameterUri);
                                sb.append(" to ");
                                sb.append(scl.getClass().getSimpleName());
                                logger.debug(sb.toString());
                            }
                            scl.stateChanged(oldState, newState, myDiameterUri.getUriAsString());
                        } catch (final Exception e) {
                            // A failing listener must not stop the others
                        }
                    }
                }
            });
        } catch (final InterruptedException e) {
            // Notification is dropped
        }
    }

    /**
     * Get all pending requests that belong to the given realm handler
     * 
     * @param handler
     *            realm handler to filter by, or null for all pending requests
     *            
     * @return list with {@link PendingRequestInfo}
     */
    public List<PendingRequestInfo> getPendingRequests(RealmHandler handler) {
        if (null == handler) {
            // This branch copies the values under the same lock that the filtered branch takes.
            synchronized (myRequests) {
                return new ArrayList<PendingRequestInfo>(myRequests.values());
            }
        }

        final LinkedList<PendingRequestInfo> list = new LinkedList<PendingRequestInfo>();
        synchronized (myRequests) {
            for (final PendingRequestInfo request : myRequests.values()) {
                // Matches by identity, not equals.
                if (request.getRealmHandler() == handler) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /**
     * Remove answered request from pending requests.
     * 
     * @param request
     *            to be removed
     */
    public void answerReceived(PendingRequestInfo request) {
        synchronized (myRequests) {
            myRequests.remove(Integer.valueOf(request.getMessage().getHopId()));
        }
    }

    /**
     * Resend requests to peer
     * 
     * @param requests
     *            to be sent to peer
     */
    public void resendRequests(final List<PendingRequestInfo> requests) {
        Iterator<PendingRequestInfo> it = requests.iterator();
        while (it.hasNext()) {
            final PendingRequestInfo requestInfo = it.next();
            // Only requests already linked to this peer are sent here.
            if (!requestInfo.getPeerList().contains(this)) {
                continue;
            }
            final boolean peerRequestNotSent;
            synchronized (myRequests) {
                // A missing hop-by-hop key means the request is not yet registered on this peer,
                // so it gets a fresh id.
                peerRequestNotSent = !myRequests.containsKey(Integer.valueOf(requestInfo.getMessage().getHopId()));
            }
            if (peerRequestNotSent) {
                // Request was not already sent to this peer
                final DiameterMessage message = requestInfo.getMessage();
                // The new id must be set before addRequest, which keys the map by the message's
                // current id.
                message.setHopId(getHopByHop());
                // A message sent before is marked as a retransmission.
                if (!message.isNotSent()) {
                    // Retransmitted request
                    message.setRetransmitBit(true);
                }
                addRequest(requestInfo);
                // Retries every second while the peer stays in state 1 or 2; any other state ends
                // the whole resend and leaves the remaining requests.
                while (!myPeer.sendMessage(message)) {
                    // Connection is down wait until new connection is set up
                    synchronized (this) {
                        try {
                            this.wait(1000);
                        } catch (final InterruptedException e) {
                            // Do nothing
                        }
                    }
                    if (myPeer.getCurrentState() != 1
                            && myPeer.getCurrentState() != 2) {
                        // Peer is not in open state -- resend again when peer goes in open state
                        return;
                    }
                }
            } else {
                // Message was sent over this connection
                final DiameterMessage message = requestInfo.getMessage();
                if (!message.isNotSent()) {
                    // Retransmitted request
                    message.setRetransmitBit(true);
                }
                // Same wait and retry loop as above, but the existing hop-by-hop id is kept.
                while (!myPeer.sendMessage(message)) {
                    // Connection is down wait until new connection is set up
                    synchronized (this) {
                        try {
                            this.wait(1000);
                        } catch (final InterruptedException e) {
                            // Do nothing
                        }
                    }
                    if (myPeer.getCurrentState() != 1
                            && myPeer.getCurrentState() != 2) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Create a copy of PeerInfo that can be used by user application
     * 
     * @return PeerInformation copy of PeerInfo
     */
    public PeerInformation getPeerInformation() {
        return new PeerCurrentInformation(this);
    }

    /**
     * Get the prefix to construct JMX MBean object name
     * 
     * @return the JMX prefix of this peer
     */
    public String getJmxPrefix() {
        return jmxPrefix;
    }

}
