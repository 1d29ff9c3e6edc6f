package com.ericsson.pps.diameter.api.base;

/**
 * Callback interface used by a PeerListener when it is done with its verification of the peer attempting a
 * connection.
 */
public interface PeerAcceptor {
    /**
     * Callback method used by a PeerListener.
     * 
     * @param peer The new Peer to be handled.
     */
    public void acceptPeer(Peer peer);

    /**
     * Callback method used by a PeerListener.
     * 
     * @param listener The PeerListener that has been disconnected.
     */
    public void listenerDisconnected(PeerListener listener);
}
