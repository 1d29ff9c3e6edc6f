package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.AbstractConnection;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Measurable;

import java.io.IOException;

/**
 * PeerListener represents a listener listening for incoming connections.
 */
public abstract class PeerListener implements Runnable, Measurable {
    /** Diameter stack -- for notification to the user application */
    protected DiameterStack myDiameterStack;

    /** Listener is in connected state */
    protected boolean connected = false;

    /** Peer acceptor for this listener */
    protected final PeerAcceptor peerAcceptor;

    /** Reference to logger */
    protected final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * Constructor.
     * 
     * @param peerAcceptor validates incoming CERs for this listener
     */
    protected PeerListener(DiameterStack diameterStack, PeerAcceptor peerAcceptor) {
        // The stack is used for the statistics name and is passed to each CERReceiver.
        myDiameterStack = diameterStack;
        this.peerAcceptor = peerAcceptor;
    }

    // ----- Abstracts -----

    /**
     * Restart listener
     * 
     * @throws IOException
     */
    public abstract void restart() throws IOException;

    /**
     * Close listener
     * 
     * @throws IOException
     */
    public abstract void close() throws IOException;

    /**
     * Accept incoming connection
     * 
     * @return {@link AbstractConnection} created when incoming connection was made
     * @throws IOException if there are network problems while accepting connection
     */
    protected abstract AbstractConnection accept() throws IOException;

    // ----- Runnable -----
    
    /**
     * Wait for incoming connection and start {@link CERReceiver} on new thread for each incoming connection.
     */
    public void run() {
        logger.fine(this + " : Running " );

        // The stack's hashCode makes the measurement id, so two stacks may share a name if their
        // hash codes are equal.
        String diamStackName = "diamstack=DiamStack-" + myDiameterStack.hashCode();
        setupMeasurment(diamStackName);

        AbstractConnection connection = null;
        while (true) {
            try {
                // Any exception, including one on close, ends the loop; errors are logged only
                // while the listener is marked connected.
                connection = accept();
                if (logger.isDebugLevel()) {
                    logger.debug(this + " : New connection " + connection);
                }

                // The listener must be set before the thread starts, so the first CER reaches the
                // CERReceiver.
                connection.setConnectionListener(new CERReceiver(myDiameterStack, connection, peerAcceptor));
                if (logger.isDebugLevel()) {
                    logger.debug(this + " : Starting CER handler thread " + DiameterLogger.threadName(connection) + " " + connection);
                }

                // The connection is itself the handler thread
                Thread t = connection;
                t.setName(connection.toString());
                t.start();
            } catch (Exception e) {
                if (connected) {
                    logger.error(this + " : Error when accepting new connection " + e.getMessage());
                }
                break;
            } 
        }

        // Cleanup and acceptor notification happen only when still marked connected; a listener
        // closed on purpose is expected to clear the flag first.
        if (connected) {
            try {
                if (connection != null) {
                    // Closes only the last accepted connection, which may already be running on
                    // its own thread.
                    connection.close();
                }

                close();
            } catch (Exception ce) {
                logger.exception(this + " : Peer Listener could not be closed");
            }
            peerAcceptor.listenerDisconnected(this);
        }
    }

    // ----- Measurable -----

    /**
     * Prepare the measurement related stuff. Default: do nothing.
     * 
     * @param parent The identifier of the parent measurements.
     * 
     * @return The identifier for this measurements.
     */
    public String setupMeasurment(String parent) {
        return parent;
    }

    /**
     * Cleanup bindings with the measurement system. Default: do nothing.
     */
    public void teardownMeasurment() {}

}
