package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Measurable;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Connection Handler.
 * 
 * Provides the transport to communicate with the peer
 * and some basic messaging with the peer, for instance
 * CER/CEA and DWR/DWA messages.
 */
public interface Connection extends Runnable, Measurable {

    /**
     * Stays false once the connection has been cleaned up; an instance is never reconnected.
     */
    boolean isConnected();

    void close();

    InetAddress getRemoteAddress();

    int getRemotePort();

    void sendMessage(DiameterAbstractMessage message) throws IOException;

    ConnectionListener getConnectionListener();

    void setConnectionListener(ConnectionListener connectionListener);

    boolean okToSendNewMessage();

    /**
     * Calling this more than once has no further effect.
     */
    void startSendingWatchdogs();
}
