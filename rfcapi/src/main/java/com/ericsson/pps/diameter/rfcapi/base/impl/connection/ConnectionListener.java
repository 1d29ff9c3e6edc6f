/*
 * Callbacks through which a connection delivers decoded messages, reports closure, garbage or
 * watchdog link failure, and obtains hop-by-hop ids for its DWRs.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Listener interface connection with remote peers.
 */
public interface ConnectionListener {

    void receiveMessage(DiameterMessage message);

    void connectionClosed();

    void receivedGarbage();

    void linkFailure();

    int getHopByHop();
}
