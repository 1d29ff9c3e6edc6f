package com.ericsson.pps.diameter.api.base;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class listens for incoming connections and creates a Peer when a connection is established.
 */
public abstract class PeerListener implements Runnable {
    /**
     * Creates a new instance of a PeerListener.
     * 
     * @param address The IP address of the local interface to use.
     * @param port The listening port.
     * @param acceptor The PeerAcceptor to which this PeerListener should forwared connections.
     * @throws IOException If there is a problem with the address or port parameters.
     */
    public static PeerListener makeListener(InetAddress address, int port, PeerAcceptor acceptor) throws IOException {
        // Only TCP listeners are made here. The port comes before the address in the TcpListener
        // constructor, the reverse of this method's order.
        return new TcpListener(port, address, acceptor);
    }

    /**
     * Restarts the listener if it has been closed previously.
     * 
     * @throws IOException If there is a problem with the network configuration of the stack or host.
     */
    public abstract void restart() throws IOException;

    /**
     * Force a graceful closing of this PeerListener.
     * 
     * @throws IOException When a network problem causes an exception.
     */
    public abstract void close() throws IOException;

    /**
     * Sets the acceptor to which new peers are associated.
     */
    protected abstract void setPeerAcceptor(PeerAcceptor acceptor);
}
