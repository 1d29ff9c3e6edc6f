package com.ericsson.pps.diameter.api.base;

/**
 * The purpose of the terminated state is to make sure that the connection with
 * the peer is terminated before attempting to reopen the connection.
 */
public class PeerStateTerminated extends PeerState {

  public PeerStateTerminated(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * The timer is cleared before disconnectionComplete is signalled, so no pending timeout fires
   * into this state.
   */
  public void entryAction() {
    myContext.clearTimer();
    myContext.disconnectionComplete();
  }

  public void exitAction() {
    // exit action not supported
  }

  /**
   * Unlike the closed state, a disallowed connect moves to closed here instead of staying put.
   */
  void eventConnect(Event event) {
    // clear previous info
    myStateInfo = NO_INFO;

    // check if allowed to connect. This is necessary for the peer not to
    // reconnect when it is terminating.
    if (!myContext.okToConnect()) {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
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
}
