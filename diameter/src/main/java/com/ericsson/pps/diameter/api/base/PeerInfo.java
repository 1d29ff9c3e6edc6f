package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class encapsulating the peer identity. Contains FQDN, common applications, connection info and the message queue.
 */
public class PeerInfo {
    String myDiameterUri;
    String myFqdn;
    boolean attemptToConnect;
    LinkedList ipAddresses;
    int localPort = -1;
    LinkedList commonApplications;
    Peer myPeer;
    // Holds the outstanding requests to be able to resend them on a new connection.
    Hashtable myRequests;
    /**
     * The starting Hop-by-Hop id is random in 0..268435454, so a new PeerInfo is unlikely to reuse
     * ids from an earlier one.
     */
    int hopByHopId = (int)(Math.random() * 268435455.0);

    LinkedList stateChangeListeners = new LinkedList();
    /**
     * A single worker thread delivers state changes in the order they were queued. The buffer
     * holds 10 tasks and the worker idles for 1 second before it ends.
     */
    PooledExecutor myStateChangeSender = new PooledExecutor(new BoundedBuffer(10), 1);

    DiameterLogger logger;

    /**
     * Creates a peer with the given FQDN.
     * 
     * @param diameterUri The aaa-URI identifying the peer.
     * @param attemptToConnect Set to true to automatically maintain a connection to this peer.
     */
    public PeerInfo(String diameterUri, boolean attemptToConnect) throws URISyntaxException, UnknownServiceException {

        URI uri = Peer.getValidUri(diameterUri);
        myDiameterUri = diameterUri;
        myFqdn = uri.getHost();
        this.attemptToConnect = attemptToConnect;
        ipAddresses = new LinkedList();
        commonApplications = new LinkedList();
        myRequests = new Hashtable();
        myPeer = null;
        logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
        myStateChangeSender.setKeepAliveTime(1000);
    }

    /**
     * @return The URI of the remote peer
     */
    public String getDiameterUri() {
        return myDiameterUri;
    }

    /**
     * Set the URI of the remote peer
     * 
     * @param diameterUri A valid Diameter URI
     * @return true on success, false if the uri implied an error or a different host
     */
    public boolean setDiameterUri(String diameterUri) {
        try {
            URI uri = Peer.getValidUri(diameterUri);
            // A new URI is accepted only if it names the same host, because the FQDN is fixed when
            // the object is made.
            if (myFqdn.equals(uri.getHost())) {
                myDiameterUri = diameterUri;
                return true;
            }
        } catch (Exception e) {
            // Not a valid Diameter URI
        }
        return false;
    }

    /**
     * @return True if the diamter stack should try to connect to the peer.
     */
    public boolean attemptToConnect() {
        return attemptToConnect;
    }

    /**
     * Sets whether the diameter stack should try to connect to the peer.
     * 
     * @param attemptToConnect Set to true if the diamter stack should try to connect to the peer.
     */
    public void attemptToConnect(boolean attemptToConnect) {
        this.attemptToConnect = attemptToConnect;
    }

    /**
     * Get the associated peer.
     * 
     * @return The associated peer. null if the peer does not exist.
     */
    public Peer getPeer() {
        return myPeer;
    }

    /**
     * Set associated peer.
     * 
     * @param peer The associated peer.
     */
    public void setPeer(Peer peer) {
        this.myPeer = peer;
    }

    /**
     * Get the FQDN of the remote peer.
     * 
     * @return The FQDN of the remote peer.
     */
    public String getFqdn() {
        return myFqdn;
    }

    /**
     * Get the common applications between this node and the remote peer.
     * 
     * @return A LinkedList containing the common applications.
     */
    public LinkedList getCommonApplications() {
        return commonApplications;
    }

    /**
     * Add a common application between this node and the remote peer.
     * 
     * @param appId The ApplicationId to add.
     */
    public void addCommonApplication(ApplicationId appId) {
        commonApplications.add(appId);
    }

    /**
     * Set the common applications between this node and the remote peer.
     * 
     * @param list A LinkedList containing the common applications.
     */
    public void setCommonApplications(LinkedList list) {
        // The given list is stored as is, not copied, so later changes to it by the caller show up
        // here.
        commonApplications = list;
    }

    /**
     * Gets the IP addresses of the remote peer.
     * 
     * @return A LinkedList containing the IP addresses.
     */
    public LinkedList getIpAddresses() {
        return ipAddresses;
    }

    /**
     * Adds an IP address of the remote peer.
     * 
     * @param address The IP address to add.
     */
    public void addIpAddress(InetAddress address) {
        ipAddresses.add(address);
    }

    /**
     * Set the IP addresses for the remote peer.
     * 
     * @param list The LinkedList containing the IP addresses.
     */
    public void setIpAddresses(LinkedList list) {
        ipAddresses = list;
    }

    /**
     * Sets the local port to use for communication with the remote peer (-1 is the default socket on all addresses).
     */
    public void setLocalPort(int port) {
        localPort = port;
    }

    /**
     * Gets the local port to use for communication with the remote peer (-1 is the default socket on all addresses).
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Adds a request to the message queue.
     * 
     * @param message The request to add.
     */
    public void addRequest(DiameterMessage message) {
        // Requests are keyed by Hop-by-Hop id; a second request with the same id replaces the
        // first.
        myRequests.put(new Integer(message.getHopId()), message);
    }

    /**
     * Gets a request from the message queue, removing it from the queue.
     * 
     * @param answer The answer to represent.
     * @return The request represented by the answer.
     */
    public DiameterMessage getRequest(DiameterMessage answer) {
        // Removing the request means a second answer with the same id gets null.
        return (DiameterMessage)myRequests.remove(new Integer(answer.getHopId()));
    }

    /**
     * Gets the entire message queue table.
     * 
     * @return The entire message queue as a Hashtable. Changes made to the snapshot do not effect the message queue.
     */
    public Hashtable getRequestListSnapshot() {
        // The clone is shallow: the table is separate, but the messages in it are the same
        // objects.
        return (Hashtable)myRequests.clone();
    }

    /**
     * Returns the current Hop-by-Hop id and increments it.
     * 
     * @return The current Hop-by-Hop id.
     */
    synchronized public int getHopByHop() {
        // Synchronized so that concurrent callers never get the same id; the increment overflows
        // from Integer.MAX_VALUE to Integer.MIN_VALUE.
        return hopByHopId++;
    }

    /**
     * Adds a state change listener. This registers a StateChangeListener that will receive state change information
     * from this peer.
     * 
     * @param listener The StateChangeListener to be registered.
     */
    public void addStateChangeListener(StateChangeListener listener) {
        synchronized (stateChangeListeners) {
            stateChangeListeners.add(listener);
        }
    }

    /**
     * Removes a state change listener. Removes a previously registered StateChangeListener.
     * 
     * @param listener The StateChangeListener to be removed.
     * @see addStateChangeListener
     */
    public void removeStateChangeListener(StateChangeListener listener) {
        synchronized (stateChangeListeners) {
            stateChangeListeners.remove(listener);
        }
    }

    public void sendStateChangeInfo(final int oldState, final int newState) {
        logger.debug("State changed from " + PeerStateMachine.toString(oldState) + " to " +
            PeerStateMachine.toString(newState) + " for " + myDiameterUri);
        // With no listeners nothing is queued, so no worker thread is started.
        if (stateChangeListeners.isEmpty()) {
            logger.debug("No state change listeners for " + myDiameterUri);
            return;
        }
        try {
            // Delivery is asynchronous, so listeners are called after this method returns and must
            // not expect the state to be unchanged when they run.
            myStateChangeSender.execute(new Runnable() {
                public void run() {
                    // The pooled thread is renamed on every task, so its name shows the peer
                    // currently being reported.
                    Thread.currentThread().setName("DiameterStateChangeSender-" + myFqdn);
                    Iterator it;
                    synchronized (stateChangeListeners) {
                        it = new LinkedList(stateChangeListeners).iterator();
                    }
                    while (it.hasNext()) {
                        try {
                            logger.debug("Sending state change info for " + myDiameterUri);
                            ((StateChangeListener)it.next()).stateChanged(oldState, newState, myDiameterUri);
                        } catch (Exception e) {
                            // Do not allow any exceptions in the callback interface affect the event thread.
                        }
                    }
                }
            });
        } catch (InterruptedException e) {}
    }
}
