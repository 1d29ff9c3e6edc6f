/*
 * Routes Diameter messages for one realm and application id to a peer chosen by a PeerSelector.
 * Peers are looked up by host name in the stack's peer table and kept in myPeers. They are
 * mirrored into the selector through peerAdded and peerRemoved, so the two must change together.
 * handleMessage gives external messages to the user handler and applies relay, loop and
 * Route-Record handling to external requests. It then lets the host handler route on destination
 * host, and otherwise picks a peer, registers a pending request and sends. Answers return through
 * handleAnswer.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.RouteRecordAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class RealmHandler {

    protected DiameterLogger logger = DiameterLogger
            .getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * Peers serving this realm, keyed by each peer's Diameter URI; every change here is also
     * reported to mySelector so both hold the same set. Hashtable accepts no null keys or values.
     */
    protected Hashtable<DiameterUri, PeerInfo> myPeers = new Hashtable<DiameterUri, PeerInfo>();

    protected String myRealm;

    protected long myApplicationId;

    /**
     * Null after the single-argument constructor until setPeerSelectionAlgorithm installs one;
     * handleMessage throws NoRouteException while it is null.
     */
    protected PeerSelector mySelector;

    protected RealmMessageListener myUserHandler = null;

    protected DiameterStack myDiameterStack;

    public RealmHandler(DiameterStack myDiameterStack) {
        this.myDiameterStack = myDiameterStack;
    }

    public RealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, long myApplicationIdMask, String peer) {
        this(myDiameterStack, myRealm, myApplicationId, peer);
    }

    public RealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, String peer) {
        this(myDiameterStack, myRealm, myApplicationId, new String[] { peer });
    }

    public RealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, long myApplicationIdMask, String[] peers) {
        this(myDiameterStack, myRealm, myApplicationId, peers);
    }

    public RealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, String[] peers) {
        this.myDiameterStack = myDiameterStack;
        this.myRealm = myRealm;
        this.myApplicationId = myApplicationId;
        // The selector is created before the peer loop so that each addPeer call below reaches it
        // through peerAdded. A null peers array throws NullPointerException here, and names not
        // found in the peer table are skipped by addPeer.
        this.mySelector = new PeerSelectorPrimary(myDiameterStack, this);

        // Add each peer
        for (String peer : peers) {
            addPeer(peer);
        }
    }

    public static RealmHandler createRealmHandler(DiameterStack diameterStack,
            int type, String realm, long appId, long appIdMask, String peer) {
        return createRealmHandler(diameterStack, type, realm, appId, peer);
    }

    public static RealmHandler createRealmHandler(DiameterStack diameterStack,
            int type, String realm, long appId, String peer) {
        return createRealmHandler(diameterStack, type, realm, appId,
                new String[] { peer });
    }

    public static RealmHandler createRealmHandler(DiameterStack diameterStack,
            int type, String realm, long appId, long appIdMask, String[] peers) {
        return createRealmHandler(diameterStack, type, realm, appId, peers);
    }

    public static RealmHandler createRealmHandler(DiameterStack diameterStack,
            int type, String realm, long appId, String[] peers) {
        // Any type outside 0 to 3 returns null, which RealmRoutes would then store as the handler
        // of a route.
        switch (type) {
        case 0:
            return new OwnRealmHandler(diameterStack, realm, appId, peers);
        case 1:
            return new RealmHandler(diameterStack, realm, appId, peers);
        case 2:
            return new ProxyRealmHandler(diameterStack, realm, appId, peers);
        case 3:
            return new RedirectRealmHandler(diameterStack, realm, appId, peers);
        }

        return null;
    }

    @Deprecated
    public void setPeerSelectionAlgorithm(int algorithm) {
        // The algorithm argument is ignored; failover is always used
        RoutingStrategy algorithm2 = RoutingStrategy.FAILOVER;
        this.setPeerSelectionAlgorithm(algorithm2);
    }

    public void setPeerSelectionAlgorithm(RoutingStrategy strategy) {

        // When createSelector returns null the current selector is kept and nothing changes.
        PeerSelector newSelector = PeerSelector.createSelector(myDiameterStack, strategy,
                this);

        if (newSelector != null) {
            // Each current peer moves from the old selector to the new one; with peers A and B the
            // old gets peerRemoved(A) and peerRemoved(B), the new gets peerAdded(A) and
            // peerAdded(B).
            for (PeerInfo peerInfo : myPeers.values()) {
                if(mySelector != null)
                    mySelector.peerRemoved(peerInfo);
                newSelector.peerAdded(peerInfo);
            }

            mySelector = newSelector;
        }
        
    }

    public synchronized void addPeer(String destHost) {

        // Check if the host exists
        PeerInfo peer = myDiameterStack.peerManager.getPeerTable().getPeerInfo(
                destHost);

        // Unknown hosts and peers already in the table are ignored silently, so adding the same
        // host twice keeps one entry and notifies the selector once.
        if (peer == null || myPeers.containsValue(peer)) {
            return;
        }

        // Add the peer to our peer list
        myPeers.put(peer.getDiameterUri(), peer);

        if (null != mySelector) {
            mySelector.peerAdded(peer);
        }
    }

    public synchronized void removePeer(String destHost) {

        for (Map.Entry<DiameterUri, PeerInfo> entry : myPeers.entrySet()) {

            PeerInfo peer = entry.getValue();

            // Only the first peer whose FQDN matches is removed, and an absent host is a no-op;
            // returning right after map.remove matters, since continuing the for-each over the
            // Hashtable after changing it would throw ConcurrentModificationException.
            if (peer.getFqdn().equals(destHost)) {

                if (null != mySelector) {
                    mySelector.peerRemoved(peer);
                }

                myPeers.remove(entry.getKey());
                return;
            }
        }
    }

    public synchronized void removeAllPeers() {

        Iterator<Map.Entry<DiameterUri, PeerInfo>> iterator = myPeers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DiameterUri, PeerInfo> entry = iterator.next();
            if (null != mySelector) {
                mySelector.peerRemoved(entry.getValue());
            }
            iterator.remove();
        }
    }

    public synchronized void handleMessage(DiameterMessage message)
            throws NoRouteException, IOException {

        // For external requests checkForLoop must run before addRouteRecord: once this node's own
        // identity is appended as a Route-Record, the loop check would always find it and reject
        // the request.
        if (message.isExternal()) {
            if (myUserHandler != null) {
                logger.debug("Sending the mesage to the user handler");
                myUserHandler.processMessage(message);
            }

            // If the message was a request, must do routing stuff
            if (message.isRequest()) {

                // Relay must be activated
                if (!myDiameterStack.ownPeerInfo.isRelayActive()) {
                    logger.error("Relay not active");
                    throw new NoRouteException("Relay not active");
                }

                // Check for routing loop
                checkForLoop(message);

                // Add the own peer as route record
                addRouteRecord(message);
            }
        }

        // The host handler has already routed the message on its destination host
        if (myDiameterStack.hostHandler.routeOnHost(message)) {
            return;
        }

        // NEED TO CHOOSE PEER

        if (null == mySelector) {
            throw new NoRouteException("Peer not specified and no selector to provide one configured");
        }

        PeerInfo peerInfo = mySelector.getPeer();
        // The hop-by-hop id comes from the chosen peer, so it is set after selection and before
        // registration.
        message.setHopId(peerInfo.getHopByHop());

        PendingRequestInfo reqInfo = new PendingRequestInfo(this, message);

        // The pending request is registered and given its timeout handler before sending; if
        // sendMessage refuses the message, getRequest takes the entry back out before the
        // IOException is thrown.
        peerInfo.addRequest(reqInfo);

        message.setTimeoutHandler(reqInfo, null);

        if (!peerInfo.getPeer().sendMessage(message)) {
            peerInfo.getRequest(message); // make sure it is removed
            logger.error("Send queue limit reached");
            throw new IOException("Send queue limit reached");
        }

    }

    public void handleAnswer(DiameterMessage msg) {
        // Send the answer to the registered handler here
        if (null != myUserHandler) {
            myUserHandler.processMessage(msg);
        }
    }

    protected void checkForLoop(DiameterMessage msg) throws IOException {

        // Rejects the request with IOException when any Route-Record AVP already holds this node's
        // identity; with identity node1.example and records [peerA.example, node1.example] the
        // second matches. Unreadable AVPs are skipped and a null array counts as no records.
        String peerId = myDiameterStack.ownPeerInfo.getDiameterIdentity();

        Avp[] avps = msg.getAvps(new RouteRecordAvp());

        for (int i = 0; avps != null && i < avps.length; i++) {
            try {
                if (avps[i].getAsUTF8String().equals(peerId)) {
                    logger.error("Diameter routing loop detected.");
                    throw new IOException("Diameter routing loop detected.");
                }
            } catch (AvpDataException e) {
                // normally it wont happen
            }
        }
    }

    protected void addRouteRecord(DiameterMessage msg) {
        // A later pass of the same request through this node finds this record in checkForLoop.
        msg.add(new RouteRecordAvp(myDiameterStack.ownPeerInfo
                .getDiameterIdentityAsByteArray()));
    }

    public String getRealm() {
        return myRealm;
    }

    public long getApplicationId() {
        return myApplicationId;
    }

    /**
     * Returns the live table, not a copy; changes made through it bypass the selector.
     */
    public Hashtable<DiameterUri, PeerInfo> getPeers() {
        return myPeers;
    }

    public void setUserHandler(RealmMessageListener userHandler) {
        this.myUserHandler = userHandler;
    }
}
