package com.ericsson.pps.diameter.api.base;

/**
 * The Diameter Peer connection entered the STATE_OPEN state after both peers
 * have sent and received a CER/CEA message exchange. Once in the STATE_OPEN
 * state, peers start Tw watchdog timers.
 */
public class PeerStateOpen extends PeerState {

  /**
   * Indicates if a Device-Watchdog request has been sent. This means that if a
   * Device-Watchdog Answer has not been received, and the Tw timer expires,
   * the state machine moves to the suspect state.
   */
  boolean watchdogSent;

  public PeerStateOpen(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * Entry sends the buffered messages first; if that fails, it retries after a delay of 1 instead
   * of starting the Ti timer.
   */
  public void entryAction() {
    // send the buffer, if possible
    if (!myContext.sendBuffer()) {
      // We already have a connection, but it isn't alive. Try to reopen it
      // to send the buffer
      if (myContext.okToConnect()) {
        // re-open the connection after a short delay.
        myContext.setTimer(1);
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
      return;
    }
    // everything is ok so let's just set the Ti timer.
    myContext.setTimer(config.getTITimer());
    watchdogSent = false;
  }

  public void exitAction() {
    // exit action not supported
  }

  void eventDisconnected(Event event) {
    // the connection was lost, so we try to reconnect.

    // cancel any timers
    myContext.clearTimer();

    if (myContext.okToConnect()) {
      // re-open the connection after a short delay.
      myContext.setTimer(1);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventConnect(Event event) {
    if (!myContext.sendCer()) {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection after a short delay.
        myContext.setTimer(1);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
      return;
    }
    // connection ok, just stay put.
  }

  void eventError(Event event) {
    // no info - no action
  }

  /**
   * The first timeout sends a DWR and sets watchdogSent; a second timeout with no DWA in between
   * sends another DWR and moves to suspect.
   */
  void eventTimeout(Event event) {
    // send a Device-Watchdog Request
    if (myContext.sendDwr()) {
      // set the Tw timer
      myContext.setTimer(config.twTimer);
      // if a Device Watchdog Answer has not come back, go to suspect state
      if (watchdogSent) {
        myStateMachine.setNextState(PeerState.STATE_SUSPECT);
      } else {
        watchdogSent = true;
        // otherwise send a DWR and act as nothing happened
      }
    } else {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection after a short delay.
        myContext.setTimer(1);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventGarbage(Event event) {
    // We should recreate a connection
    myContext.resetConnection();
    if (myContext.okToConnect()) {
      // re-open the connection after a short delay.
      myContext.setTimer(1);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventSystemShutdown(Event event) {
    // system is being shut down by the user
    int cause = ((Integer) event.getInformation()).intValue();
    if (myContext.sendDpr(cause)) {
      // message was sent. Set the Td timer and move on to terminating
      myContext.setTimer(config.tdTimer);
      myStateMachine.setNextState(PeerState.STATE_TERMINATING);
    } else {
      // error - no DPR sent - close connection and keep going
      myContext.closeConnection();
      myStateMachine.setNextState(PeerState.STATE_TERMINATED);
    }
  }

  void eventSendMessage(Event event) {
    // just send the message
    if (!myContext.sendMessageToPeer(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection after a short delay.
        myContext.setTimer(1);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventRecCea(Event event) {
    // we just reset the timer and check if everything is ok
    myContext.setTimer(config.getTITimer());
    if (!myContext.processCea(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      // move on to the reconnect state
      if (myContext.okToConnect()) {
        // re-open the connection after the reconnect timer.
        myContext.setTimer(config.reconnectTimer);
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventRecCer(Event event) {
    // we just reset the timer and send back a CEA
    myContext.setTimer(config.getTITimer());
    if (!myContext.processCer(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      // move on to the reconnect state
      if (myContext.okToConnect()) {
        // re-open the connection after the reconnect timer.
        myContext.setTimer(config.reconnectTimer);
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventRecDpr(Event event) {
    // the peer wants to go away.. This is a clear signal that the connection
    // should be closed and the peer should go back to closed state.
    myContext.processDpr(((MessageEvent) event).getMessage());
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  void eventRecDwa(Event event) {
    // we just reset the timer and clear watchdogSent
    myContext.setTimer(config.getTITimer());
    // A DWA clears the pending flag, so the next Ti expiry counts as a first attempt again.
    watchdogSent = false;
  }

  void eventRecDwr(Event event) {
    // we just reset the timer and send a DWA
    myContext.setTimer(config.getTITimer());
    // A failed DWA closes the connection and goes to closed without the okToConnect reconnect path
    // used elsewhere in this state.
    if (!myContext.sendDwa(((MessageEvent) event).getMessage())) {
      // sending the DWA failed, so close the connection and go to closed.
      myContext.closeConnection();
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventReceivedMessage(Event event) {
    // we just reset the timer and call the Context to pass it on.
    myContext.setTimer(config.getTITimer());
    myContext.processMessage(((MessageEvent) event).getMessage());
  }
}
