package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This interface defines the methods that must be implemented in the context
 * where the state machine is run.
 */
public interface PeerStateContext {

  /** Nothing to do */
  int DO_NOTHING = 0x0000;
  /**
   * Flag bits above the low 16 bits, so they can be ORed with a 16-bit cause code.
   */
  int SET_AUTO_TRUE = 0x10000;
  int SET_AUTO_FALSE = 0x20000;
  int SET_DPR_SENT = 0x40000;

  /**
   * Client should open a TCP connection to the peer in a blocking manner that
   * is, return from method not until the connect has been done.
   * 
   * @return True when the connect succeeded, false when it did not succeed
   */
  boolean connectToPeer();

  /**
   * Client should close the connection with the peer.
   * 
   * @param needFreeing True when we have not closed down the connection in a
   *        'normal' manner
   */
  void closeConnection(boolean needFreeing);

  /**
   * Client should close the connection with the peer.
   * 
   * @param cause Disconnect cause code.
   */
  void closeConnection(int cause);

  /**
   * Client should close and reconnect the connection with the peer.
   */
  void resetConnection();

  /**
   * Client should create a CER and send it to the peer.
   * 
   * @return True if CER was sent successfully.
   */
  boolean sendCer();

  /**
   * Client should create a DPR with the specified cause code, and send it to
   * the remote peer.
   * 
   * @param cause disconnect cause code.
   * @return result
   */
  boolean sendDpr(int cause);

  /**
   * Client should send the message to the peer.
   * 
   * @param message Message to send
   * @return "true" is sending was ok, "false" otherwise
   */
  boolean sendMessageToPeer(DiameterMessage message);

  /**
   * Client should process the CER and 'fill in the blanks' in the CEA and send
   * it as a response to the peer.
   * 
   * @param message CER
   * @return True if the CER was acceptable. That is, if a CEA was sent and a
   *         valid status code set in that CEA
   */
  boolean processCer(DiameterMessage message);

  /**
   * Client should process a CEA message.
   * 
   * @param message CEA
   * @return result
   */
  boolean processCea(DiameterMessage message);

  /**
   * Client should process DPR.
   * 
   * @param message DPR
   * @return result
   */
  boolean processDpr(DiameterMessage message);

  /**
   * Client should process a message.
   * 
   * @param message Message
   */
  void processMessage(DiameterMessage message);

  /**
   * Client should start a timer that expires after the specified amount of time
   * (in milliseconds)
   * 
   * @param time Time in milliseconds
   */
  void setTimer(long time);

  /**
   * Client should cancel the running timer.
   */
  void clearTimer();

  /**
   * Client should return true when the peer is in a state where it is legal to
   * try to open a TCP connection.
   * 
   * @return "true" is OK to connect, "false" otherwise
   */
  boolean okToConnect();

  /**
   * Stack can send information to the client when the peer has changed state.
   * 
   * @param oldState Old state
   * @param newState New state
   */
  void sendStateChangeInfo(int oldState, int newState);

  /**
   * Client can report that disconnection has been completed
   * 
   * @param cause Disconnect cause
   */
  void disconnectionComplete(int cause);

  /**
   * Client should run the election against the given remote message.
   * 
   * @param newMessage remote message
   * @return result
   */
  boolean doElection(DiameterMessage newMessage);

  /**
   * Client should make the other connection the active one.
   */
  void useOtherConnection();

  /**
   * Client should close the other connection, if one exists.
   */
  void closeOtherConnection();

  /**
   * start link supervision
   */
  void startLinkSupervision();

  /**
   * initiate in band security
   */
  void initiateInbandSecurity();

}
