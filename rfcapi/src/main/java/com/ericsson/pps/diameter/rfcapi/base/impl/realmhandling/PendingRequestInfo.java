package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.impl.message.TimeoutHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * In a proxy configuration a message is typically received from one Peer and
 * relayed to others. This is the information storage for pending request
 * information.
 */
public class PendingRequestInfo implements TimeoutHandler {

    /**
     * One PendingRequestInfo follows one request across every peer it was sent to.
     */
    private final DiameterMessage myMessage;
    private final RealmHandler myHandler;
    private final List<PeerInfo> myPeers = new LinkedList<PeerInfo>();

    /**
     * Constructor.
     * 
     * @param realmHandler
     * @param message
     */
    public PendingRequestInfo(RealmHandler realmHandler, DiameterMessage message) {
        this.myMessage = message;
        this.myHandler = realmHandler;
    }

    /**
     * Adds another peer.
     * 
     * @param pi Peer information object.
     */
    public void addPeer(PeerInfo pi) {
        // No duplicate check is made, so adding the same peer twice notifies it twice.
        myPeers.add(pi);
    }

    /**
     * @return peers added to this request.
     */
    public List<PeerInfo> getPeerList() {
        // This returns the internal list itself. Changes made by the caller change this request's
        // peers.
        return this.myPeers;
    }

    /**
     * @return realm handler used.
     */
    public RealmHandler getRealmHandler() {
        return this.myHandler;
    }

    /**
     * @return Diameter request message.
     */
    public DiameterMessage getMessage() {
        return this.myMessage;
    }

    /**
     * Propagates removal to other peers.
     * 
     * @param pi Peer information object.
     */
    public void answerReceived(PeerInfo pi) {
        // Notify other peers
        for (PeerInfo p : myPeers) {
            // The peer that delivered the answer is skipped. A null argument notifies every peer.
            if (p != pi) {
                p.answerReceived(this);
            }
        }
    }

    /**
     * Endpoint to forward to the usual realmHandler.handleAnswer(answer).
     * 
     * @param answer
     */
    public void forwardMessageToRealm(DiameterMessage answer) {
        myHandler.handleAnswer(answer);
    }

    /**
     * Called in case the peer has timed out.
     */
    public void timedOut(DiameterMessage message, Object handle) {
        // A timeout is treated like an answer from no peer, so every peer drops the request.
        answerReceived(null);
    }
}
