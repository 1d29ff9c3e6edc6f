package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

/**
 * This state is entered after a DPR. The peer will then wait for the DPA to
 * arrive, before closing the connection.
 */
public class PeerStateClosing extends PeerState {

  public PeerStateClosing(PeerStateMachine machine, PeerStateContext context) {
    super(machine, context);
  }

  /**
   * Entry Action : Nothing
   */
  public void entryAction() {
  }

  /**
   * Exit Action : Nothing
   */
  public void exitAction() {
  }

  /**
   * If the connection has been disconnected, report the disconnection as
   * complete and go back to state closed.
   */
  void eventDisconnected(Event event) {
    logger.fine(myContext + " : Handling disconnected event");
    myContext.clearTimer();
    // The timer is cleared before reporting, so no late timeout arrives in state closed.
    myContext.disconnectionComplete(NO_INFO);
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * When an error occurs, we just don't care anymore.
   */
  void eventError(Event event) {
  }

  /**
   * If the timer expires, DPA has not been received. Close the connection
   * anyway..
   */
  void eventTimeout(Event event) {
    logger
        .partial(myContext
                     + " : Timeout. DPA not received. Going to close the connection anyway...");
    // No clearTimer here because the timer has just fired.
    myContext.closeConnection(false);
    myContext.disconnectionComplete(NO_INFO);
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * If garbage, close the connection and go to state closed
   * 
   * @param event Event to be processed
   */
  void eventGarbage(Event event) {
    logger.fine(myContext + " : Handling garbage event");
    myContext.clearTimer();
    myContext.closeConnection(false);
    myContext.disconnectionComplete(NO_INFO);
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * Messages to send are dropped while the peer is terminating
   * 
   * @param event Event to be processed
   */
  void eventSendMessage(Event event) {
    logger.fine(myContext
                + " : Sent message will be dropped as peer is terminating: "
                + event);
  }

  /**
   * DPA was received, go to state closed
   * 
   * @param event Event to be processed
   */
  void eventRecDpa(Event event) {
    logger.fine(myContext + " : Handling DPA event");
    myContext.clearTimer();
    myContext.closeConnection(false);
    myContext.disconnectionComplete(NO_INFO);
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * DPR was received, process it and then go to state closed
   * 
   * @param event Event to be processed
   */
  void eventRecDpr(Event event) {
    logger.fine(myContext + " : Handling DPR event");
    myContext.clearTimer();
    // The DPR is processed before the connection is closed so its answer can still go out.
    myContext.processDpr(((MessageEvent) event).getMessage());
    myContext.closeConnection(false);
    myContext.disconnectionComplete(NO_INFO);
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * Once DPR is sent, received messages are useless
   * 
   * @param event Event to be processed
   */
  void eventReceivedMessage(Event event) {
    logger.fine("Received message is dropped as peer is terminting: " + event);
  }

}
