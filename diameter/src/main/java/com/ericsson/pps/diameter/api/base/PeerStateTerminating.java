package com.ericsson.pps.diameter.api.base;

/**
 * The <tt>STATE_TERMINATING</tt> state is meant to represent that a DPR message
 * has been sent and the framework is awaiting an acknowledgement message from
 * the peer. When sending the DPR, the host should start Td timer. This way if
 * no DPA is received before the timer expires, the transport connection should
 * be closed.
 */
public class PeerStateTerminating extends PeerState {

  public PeerStateTerminating(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * The Td timer must already be running, because the transition into this state sets it.
   */
  public void entryAction() {
    // nothing should happen here. the Td timer should already be started
  }

  public void exitAction() {
    // exit action not supported
  }

  void eventDisconnected(Event event) {
    // The other end had the mercy and closed the connection for us.
    // Move to terminated without reconnecting.
    myContext.clearTimer();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  void eventError(Event event) {
    // no info - no action
  }

  /**
   * Td expired with no DPA, so the connection is closed on our side.
   */
  void eventTimeout(Event event) {
    // if the DPA was not received in time, close the connection and go to
    // TERMINATED
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  void eventGarbage(Event event) {
    // We have been trying to send the DPR. Close connection.
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  /**
   * Outgoing messages are logged and dropped, not buffered, so they are never sent to this peer.
   */
  void eventSendMessage(Event event) {
    // Drop message. We don't want to talk with the peer anymore.
    logger.partial("Sent message will be dropped as peer is terminating: "
        + event);
  }

  void eventRecDpa(Event event) {
    // The peer has OKed our disconnection. We can close the connection.
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  void eventRecDpr(Event event) {
    // The peer also wants to disconnect. Process its DPR and close the
    // connection.
    myContext.processDpr(((MessageEvent) event).getMessage());
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  /**
   * Incoming application messages are dropped too; only DPA, DPR, disconnects and errors change
   * state here.
   */
  void eventReceivedMessage(Event event) {
    // drop the message, the peer is terminating
    logger
        .partial("Received message is dropped as peer is terminting: " + event);
  }
}
