package com.ericsson.pps.diameter.api.base;

/**
 * The Framework waits for the reconnect timer or a connect event, then tries
 * to reconnect to the Peer and send a CER.
 */
public class PeerStateReconnect extends PeerState {

  public PeerStateReconnect(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * The reconnect timer is expected to be running already, because every transition into this
   * state sets it first.
   */
  public void entryAction() {
    // nothing should happen here. the Tr timer should already be started
  }

  public void exitAction() {
    // exit action not supported
  }

  /**
   * Both connect and timeout make the same attempt; any failure re-arms the reconnect timer and
   * stays in this state.
   */
  void eventConnect(Event event) {
    if (myContext.connectToPeer()) {
      if (myContext.sendCer()) {
        myContext.setTimer(config.waitForCeaTimer);
        myStateMachine.setNextState(PeerState.STATE_SETUP);
      } else {
        // we failed to send the CER. Start the reconnect timer and
        // try again later.
        myContext.setTimer(config.reconnectTimer);
      }
    } else {
      myContext.setTimer(config.reconnectTimer);
    }
  }

  void eventTimeout(Event event) {
    if (myContext.connectToPeer()) {
      if (myContext.sendCer()) {
        myContext.setTimer(config.waitForCeaTimer);
        myStateMachine.setNextState(PeerState.STATE_SETUP);
      } else {
        // we failed to send the CER. Start the reconnect timer and
        // try again later.
        myContext.setTimer(config.reconnectTimer);
      }
    } else {
      // re-start timer with normal reconnect timeout
      myContext.setTimer(config.reconnectTimer);
    }
  }

  void eventError(Event event) {
    // no info - no action
  }

  /**
   * Messages only accumulate here; the buffer is sent when the open state is entered.
   */
  void eventSendMessage(Event event) {
    // just queue up the message
    myContext.bufferMessage(((MessageEvent) event).getMessage());
  }

  void eventSystemShutdown(Event event) {
    myContext.clearTimer();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }
}
