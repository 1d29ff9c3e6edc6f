package com.ericsson.pps.diameter.api.base;

/**
 * Callback interface used by the Peer to verify that the peer is accepted.
 */
public interface PeerController {
    /**
     * Callback method used by a Peer. An attempt to verify that the peer is allowed to connect.
     * 
     * @param peer The Peer object attempting to be created.
     * @param peerInfo The PeerInfo object for the peer.
     * @return The PeerInfo object for the peer if it is allowed. Null if not.
     */
    public PeerInfo acceptConnection(Peer peer, PeerInfo peerInfo);
}
