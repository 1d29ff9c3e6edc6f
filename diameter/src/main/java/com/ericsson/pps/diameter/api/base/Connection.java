package com.ericsson.pps.diameter.api.base;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A Connection object is responsible for creating and
 * maintaining Diameter TCP connections.
 */
public interface Connection extends Runnable {

    /**
     * Returns true if the connection is up, i.e. a socket is 
     * open to the other end-point. The return value does not 
     * reflect the status of the connection as in whether the
     * connection is established.
     * 
     * @return true if a socket is open to the other end-point
     */
    public boolean isConnected();
    
    /**
     * Closes the connection.
     *
     * @throws IOException
     */
    void close() throws IOException;
    
    /**
     * Sends a Diameter message to the peer.
     * 
     * @param message Diameter message to send
     *
     * @throws IOException
     */
    public void sendMessage(DiameterAbstractMessage message) throws IOException;

    /**
     * @return The remote IP address for this connection
     */
    InetAddress getRemoteAddress();

    /**
     * @return The remote port
     */
    int getRemotePort();

    /**
     * The connection will notify this listener (if one exists)
     * of incoming messages. 
     * 
     * @param listener Should be a ConnectionListener
     */
    void setConnectionListener(ConnectionListener listener);

    /**
     * Checks whether it is ok to send a new Diameter message to the peer.
     * @return true if ok and false if there's too many messages in send queue.
     */
    boolean okToSendNewMessage();

}
