package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

/**
 * The state representing a CER has been sent and now an answer for the CER is
 * being expected.
 */
public class PeerStateSetup extends PeerState {

  DiameterLogger logger = DiameterLogger
      .getLogger("com.ericsson.pps.diameter.api.base");

  public PeerStateSetup(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * Callers already set waitForCeaTimer before moving here, so this sets it again, which is
   * harmless because setTimer overrides.
   */
  public void entryAction() {
    // set the timer for CEA response
    myContext.setTimer(config.waitForCeaTimer);
  }

  public void exitAction() {
    // exit action not supported
  }

  void eventDisconnected(Event event) {
    // something closed the connection while we waited for the response.
    // cancel the timer and return to reconnect state.
    myContext.clearTimer();
    if (myContext.okToConnect()) {
      myContext.setTimer(config.reconnectTimer);
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventError(Event event) {
    // no info - no action
  }

  void eventTimeout(Event event) {
    // if the CEA was not received in time, close the connection and go to
    // RECONNECT
    myContext.closeConnection();
    // we want to try and reconnect, rather sooner than later
    if (myContext.okToConnect()) {
      // A delay of 1 gives a near-immediate retry instead of waiting the full reconnect interval.
      myContext.setTimer(1);
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventGarbage(Event event) {
    // I'll assume a sort of handshake error and close the connection.
    myContext.clearTimer();
    myContext.closeConnection();
    // try to reconnect shortly
    if (myContext.okToConnect()) {
      myContext.setTimer(1);
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventSystemShutdown(Event event) {
    myContext.clearTimer();
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_TERMINATED);
  }

  void eventSendMessage(Event event) {
    // just queue up the message
    myContext.bufferMessage(((MessageEvent) event).getMessage());
  }

  /**
   * The timer is cleared before the CEA check so a late timeout cannot close an accepted
   * connection.
   */
  void eventRecCea(Event event) {
    // we let Context determine if the CEA is okay.
    myContext.clearTimer();
    if (myContext.processCea(((MessageEvent) event).getMessage())) {
      /* connection ok - we got a CEA back */
      myStateMachine.setNextState(PeerState.STATE_OPEN);
    } else {
      myContext.closeConnection();
      // move on to the reconnect state
      if (myContext.okToConnect()) {
        // re-open the connection later
        myContext.setTimer(config.reconnectTimer);
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventRecCer(Event event) {
    // if the peer responded with a CER, we send the CEA
    if (!myContext.processCer(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      // move on to the reconnect state
      if (myContext.okToConnect()) {
        // re-open the connection later
        myContext.setTimer(config.reconnectTimer);
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    } else {
      // CER accepted, move on to the open state
      myStateMachine.setNextState(PeerState.STATE_OPEN);
    }
  }
}
