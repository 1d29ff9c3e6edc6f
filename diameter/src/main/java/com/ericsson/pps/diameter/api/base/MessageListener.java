package com.ericsson.pps.diameter.api.base;

/**
 * This is the listener interface that allows an application to intercept incoming Diameter messages.
 */
public interface MessageListener {
  /**
   * This method is called when a message is received.
   * @param message Received message.
   * @param pi The peer info about the peer that sent the message.
   */
  void receiveMessage(DiameterMessage message, PeerInfo pi);
}
