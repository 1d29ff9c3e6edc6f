package com.ericsson.pps.diameter.api.base;

/**
 * If a class wishes to be notified about individual incoming
 * messages, or connection events, it can implement the 
 * ConnectionListener interface.
 */
public interface ConnectionListener {

    /**
     * This method is called by the connection when a message has been 
     * received in the connection's reception thread. 
     *
     * @param message the received message
     *
     */
    void receiveMessage(DiameterMessage message);

    /**
     * This method is called by the connection maintenance
     * thread if the connection is dropped.
     *
     */
    void connectionClosed();

    /**
     * This method is called by the Connection after
     * it has read garbage from the socket.
     *
     */
    void receivedGarbage();

}
