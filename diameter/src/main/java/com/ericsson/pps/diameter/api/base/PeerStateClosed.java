package com.ericsson.pps.diameter.api.base;

/**
 * The STATE_CLOSED state is meant to represent the fact that there is no
 * transport connection with a peer. This is the initial state, as well as the
 * state the state machine returns to whenever the connection with the peer is
 * terminated.
 */
public class PeerStateClosed extends PeerState {

  public PeerStateClosed(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * Runs on every entry, including the first one during machine construction, so clearTimer must
   * tolerate having no timer set.
   */
  public void entryAction() {
    // just cancel the <tt>Tidle</tt> timer
    myContext.clearTimer();
  }

  public void exitAction() {
    // exit action not supported
  }

  /**
   * Each failure path arms the reconnect timer before the state change, so the reconnect state
   * finds its timer already running.
   */
  void eventConnect(Event event) {
    // clear previous info
    myStateInfo = NO_INFO;

    // check if allowed to connect. This is necessary for the peer not to
    // reconnect when it is terminating.
    if (!myContext.okToConnect()) {
      return;
    }

    if (!myContext.connectToPeer()) {
      // we start the Reconnect Timer giving peers a chance to show up
      // later should such an event occur.
      myContext.setTimer(config.reconnectTimer);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      return;
    }

    if (!myContext.sendCer()) {
      // we start the Reconnect Timer giving peers a chance to show up
      // later should such an event occur.
      myContext.setTimer(config.reconnectTimer);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      return;
    }

    // set the timer for CEA
    myContext.setTimer(config.waitForCeaTimer);

    // move on to the setup state
    myStateMachine.setNextState(PeerState.STATE_SETUP);
  }

  void eventGarbage(Event event) {
    // This would be a threat/error sort of situation. Close connection.
    myContext.clearTimer();
    myContext.closeConnection();
  }

  /**
   * A rejected connection makes later sends return before anything is buffered, so those messages
   * are lost until a connect event clears the flag.
   */
  void eventSendMessage(Event event) {
    // if status is 'connection rejected', don't try again
    if (myStateInfo == CONNECTION_REJECTED) {
      return;
    }

    // check if allowed to connect. This is necessary for the peer not to
    // reconnect when it is terminating.
    if (!myContext.okToConnect()) {
      logger.partial("Message dropped due to connection setup not allowed.");
      return;
    }

    // The message is buffered on every path that gets past the checks, so the open state can send
    // it once the handshake completes.
    if (!myContext.connectToPeer()) {
      // we start the Reconnect Timer giving peers a chance to show up
      // later should such an event occur.
      myContext.setTimer(config.reconnectTimer);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      // buffer the message
      myContext.bufferMessage(((MessageEvent) event).getMessage());
      return;
    }

    if (!myContext.sendCer()) {
      // we start the Reconnect Timer giving peers a chance to show up
      // later should such an event occur.
      myContext.setTimer(config.reconnectTimer);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      // buffer the message
      myContext.bufferMessage(((MessageEvent) event).getMessage());
      return;
    }

    // set the timer for CEA
    myContext.setTimer(config.waitForCeaTimer);

    // buffer the message
    myContext.bufferMessage(((MessageEvent) event).getMessage());

    // move on to the setup state
    myStateMachine.setNextState(PeerState.STATE_SETUP);
  }

  /**
   * An accepted CER moves straight to open, whose entry action then sends the buffer and starts
   * the Ti timer.
   */
  void eventRecCer(Event event) {
    if (myContext.processCer(((MessageEvent) event).getMessage())) {
      // sent CEA back, move on to the open state
      myStateMachine.setNextState(PeerState.STATE_OPEN);
    } else {
      myContext.closeConnection();
      // When connecting is not allowed the machine stays closed after the connection is closed.
      if (myContext.okToConnect()) {
        // connection rejected. Start the reconnect timer.
        myContext.setTimer(config.reconnectTimer);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      }
    }
  }

  void eventSystemShutdown(Event event) {
    myContext.clearTimer();
    // move on to the terminated state
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }
}
