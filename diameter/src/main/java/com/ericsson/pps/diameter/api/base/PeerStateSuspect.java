package com.ericsson.pps.diameter.api.base;

/**
 * The state is entered after a Device-Watchdog Request was sent and the timer
 * Tw has expired before receiving a Device Watchdog Answer message.
 */
public class PeerStateSuspect extends PeerState {

  public PeerStateSuspect(PeerStateMachine myStateMachine,
      PeerStateContext myContext) {
    this.myStateMachine = myStateMachine;
    this.myContext = myContext;
  }

  /**
   * The Tw timer set by the open state before this transition keeps running; its expiry in this
   * state drops the connection.
   */
  public void entryAction() {
    // nothing should happen here.
  }

  public void exitAction() {
    // exit action not supported
  }

  void eventDisconnected(Event event) {
    // someone hung up. Close connection.
    myContext.clearTimer();

    // if the peer closes the connection, re-open it shortly.
    if (myContext.okToConnect()) {
      myContext.setTimer(1);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventConnect(Event event) {
    // connection should be okay. Just send a CER
    if (!myContext.sendCer()) {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection shortly.
        myContext.setTimer(1);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
      return;
    }
    // connection okay, but stay in the same state
  }

  void eventError(Event event) {
    // no info - no action
  }

  /**
   * This is a second missed watchdog, so the connection is closed instead of probed again.
   */
  void eventTimeout(Event event) {
    // the peer didn't respond to the DWR. Close connection
    myContext.closeConnection();
    if (myContext.okToConnect()) {
      // re-open the connection shortly.
      myContext.setTimer(1);
      // move on to the reconnect state
      myStateMachine.setNextState(PeerState.STATE_RECONNECT);
    } else {
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    }
  }

  void eventGarbage(Event event) {
    // this state does not expect any data. Reset connection
    myContext.resetConnection();
    // the connection has likely been reset. Let's try to recover
    if (myContext.okToConnect()) {
      myContext.setTimer(1);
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
    // not to worry - the DWA has yet to arrive. Just send the message
    if (!myContext.sendMessageToPeer(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection shortly.
        myContext.setTimer(1);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    }
  }

  void eventRecCer(Event event) {
    // re-establish service. The peer still lives and sends a CER so someone
    // has to be listening. Clear the timer; the open state restarts it.
    myContext.clearTimer();
    if (!myContext.processCer(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      if (myContext.okToConnect()) {
        // re-open the connection after a delay
        myContext.setTimer(config.reconnectTimer);
        // move on to the reconnect state
        myStateMachine.setNextState(PeerState.STATE_RECONNECT);
      } else {
        myStateMachine.setNextState(PeerState.STATE_CLOSED);
      }
    } else {
      // go back to Connected
      myStateMachine.setNextState(PeerState.STATE_OPEN);
    }
  }

  void eventRecDpr(Event event) {
    // the peer wants to go away.. close connection and go to closed
    myContext.processDpr(((MessageEvent) event).getMessage());
    myContext.closeConnection();
    myStateMachine.setNextState(PeerState.STATE_CLOSED);
  }

  /**
   * Returning to open runs its entry action, which sends the buffer, restarts the Ti timer and
   * resets watchdogSent.
   */
  void eventRecDwa(Event event) {
    // the DWA indicates that the other end is still alive
    myStateMachine.setNextState(PeerState.STATE_OPEN);
  }

  void eventRecDwr(Event event) {
    // this situation should not occur, but... just send a DWA
    if (!myContext.sendDwa(((MessageEvent) event).getMessage())) {
      myContext.closeConnection();
      // go to Closed
      myStateMachine.setNextState(PeerState.STATE_CLOSED);
    } else {
      // go back to Connected
      myStateMachine.setNextState(PeerState.STATE_OPEN);
    }
  }

  /**
   * The message is processed before the state change, so it is handled while the peer is still
   * marked suspect.
   */
  void eventReceivedMessage(Event event) {
    // the peer is alive; pass the message on
    myContext.processMessage(((MessageEvent) event).getMessage());
    // go back to Connected
    myStateMachine.setNextState(PeerState.STATE_OPEN);
  }
}
