package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Listener for messages received from peers.
 *
 */
public interface MessageListener {
   /**
    * This method will be called when a message arrives from a peer.
    *
    * @param aMessage The message received from a peer.
    *
    * @param anInfo Information about the peer.
    */
    public void receiveMessage(DiameterMessage aMessage, PeerInfo anInfo);


}
