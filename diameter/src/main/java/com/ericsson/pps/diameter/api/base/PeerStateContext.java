package com.ericsson.pps.diameter.api.base;

/**
 * The interface between the Peer and the PeerState. The Peer class needs to
 * implement this interface.
 * 
 */
public interface PeerStateContext {

  /**
   * Establishes connection to the peer.
   */
  public boolean connectToPeer();

  /**
   * Closes connection to peer
   */
  public void closeConnection();

  /**
   * Resets the connection.
   */
  public void resetConnection();

  /**
   * Send CER towards the peer.
   */
  public boolean sendCer();

  /**
   * Send DPR with the given disconnect cause.
   */
  public boolean sendDpr(int cause);

  /**
   * Send DWR.
   */
  public boolean sendDwr();

  /**
   * Send DWA.
   */
  public boolean sendDwa(DiameterMessage message);

  /**
   * Send a message via the connection.
   * 
   * @param message
   *          The message to send.
   */
  public boolean sendMessageToPeer(DiameterMessage message);

  /**
   * Processes the incoming CER.
   * 
   * @return True if the CER was approved.
   */
  public boolean processCer(DiameterMessage message);

  /**
   * Processes the incoming CEA.
   * 
   * @return True if the CEA is believed to be okay.
   */
  public boolean processCea(DiameterMessage message);

  /**
   * Process an incoming DPR message.
   * 
   * @param message
   *          The DPR message.
   */
  public void processDpr(DiameterMessage message);

  /**
   * Process an incoming message.
   */
  public void processMessage(DiameterMessage message);

  /**
   * Putting the passed message for later use.
   * 
   * @param message
   *          The diameter message to buffer.
   */
  public void bufferMessage(DiameterMessage message);

  /**
   * Send all buffered messages
   * 
   * @return true if the buffer sent successfully (at least the first message).
   *         On false the state should take care of the situation.
   */
  public boolean sendBuffer();

  /**
   * Sets the timer with the indicated time. This works as a simple 'set'
   * command, overriding any previously set values.
   * 
   * @param time
   *          The delay.
   */
  public void setTimer(long time);

  /**
   * Clears the timer.
   */
  public void clearTimer();

  /**
   * Checks if ok to connect.
   * <p>If the peer is terminating, the peer should not try to connect.
   */
  public boolean okToConnect();

  /**
   * Callback method to inform a client of what is going on in the state machine.
   */
  public void sendStateChangeInfo(int oldState, int currentState);

  /**
   * Disconnection is complete.
   */
  public void disconnectionComplete();
}
