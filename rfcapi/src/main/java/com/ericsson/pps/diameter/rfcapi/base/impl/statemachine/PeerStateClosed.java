package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

/**
 * The peer is in state closed when there is no active TCP connection to the
 * peer. Normal actions consists of establising a TCP connection and sending a
 * CER message to the peer and transiting to state wait-CEA on success. On error
 * the peer stays in state CLOSED.
 */
public class PeerStateClosed extends PeerState {

  /**
   * Constructor
   * 
   * @param machine Peer State Machine
   * @param context Peer state context
   */
  public PeerStateClosed(PeerStateMachine machine, PeerStateContext context) {
    super(machine, context);
  }

  /**
   * Entry Action
   */
  public void entryAction() {
  }

  /**
   * Exit Action
   */
  public void exitAction() {
  }

  /**
   * Connect event : if OK to connect, try to establish a connection to the peer
   * and send a CER. On success wait for the CEA, otherwise set the reconnect
   * timer. Ignore the event if it is to early to try to connect to the peer.
   * 
   * @param event Event to be processed
   */
  void eventConnect(Event event) {
    logger.fine(myContext + " : Handling connect event");
    // Too early to connect: the event is dropped and no timer is set.
    if (!myContext.okToConnect()) {
      // Too soon to try to connect, discarding event...
      return;
    }
    if (!myContext.connectToPeer()) {
      // Did not connect, setting timer of "reconnect interval"...
      myContext.setTimer(peerManager.reconnectTimer);
      return;
    }
    if (!myContext.sendCer()) {
      // Unable to send CER, setting timer of "reconnect interval"...
      myContext.setTimer(peerManager.reconnectTimer);
      return;
    }
    // Successfully connected and sent CER.
    // Setting timer and switch state to wait CEA
    myContext.setTimer(peerManager.waitForCeaTimer);
    myStateMachine.setNextState(PeerState.STATE_WAIT_I_CEA);
  }

  /**
   * If garbage, close the existing connection
   * 
   * @param event Event to be processed
   */
  void eventGarbage(Event event) {
    logger.fine(myContext + " : Handling garbage event");
    myContext.clearTimer();
    myContext.closeConnection(false);
  }

  /**
   * Messages to send are ignored in this state.
   * 
   * @param event Event to be processed
   */
  void eventSendMessage(Event event) {
  }

  /**
   * A CER arrived on the other connection: switch to it and, if the CER is
   * accepted, go to state r-open.
   * 
   * @param event Event to be processed
   */
  void eventConnCer(Event event) {
    logger.fine(myContext + " : Handling ConnCer event");
    // The other connection must become active before processCer, so the CEA and the open state use
    // it.
    myContext.useOtherConnection();
    if (myContext.processCer(((MessageEvent) event).getMessage())) {
      logger.fine(myContext + " : CER accepted. Switch to open state");
      myStateMachine.setNextState(PeerState.STATE_R_OPEN);
    } else {
      logger.fine(myContext + " : CER not accepted. Closing connection.");
      // A rejected CER leaves the machine in state closed.
      myContext.closeConnection(false);
    }
  }

  /**
   * When the timeout expires, try to reconnect. If that fails, set the
   * reconnect timer again.
   * 
   * @param event Event to be processed
   */
  void eventTimeout(Event event) {
    logger.partial(myContext + " : Timeout. Reconnecting to other peer...");
    // Same steps as a connect event, except okToConnect is not checked.
    if (myContext.connectToPeer()) {
      if (myContext.sendCer()) {
        logger.fine(myContext + " : Sending CER and switching to setup state.");
        myContext.setTimer(peerManager.waitForCeaTimer);
        myStateMachine.setNextState(PeerState.STATE_WAIT_I_CEA);
      } else {
        logger.partial(myContext + " : Reconnecting to other peer failed.");
        myContext.setTimer(peerManager.reconnectTimer);
      }
    } else {
      logger.partial(myContext + " : Reconnecting to other peer failed.");
      myContext.setTimer(peerManager.reconnectTimer);
    }
  }

  /**
   * Reports the disconnection as complete, with the shutdown cause carried by
   * the event.
   * 
   * @param event Event to be processed
   */
  void eventSystemShutdown(Event event) {
    logger.fine(myContext + " : Handling shutdown event");
    myContext.clearTimer();
    // The event information must be an Integer or this throws. Only its low 16 bits are kept and
    // tagged with 0x60000; for example 5 becomes 0x60005. Because & binds tighter than |, the mask
    // applies before the tag.
    int cause = 0x60000 | ((Integer) event.getInformation()).intValue() & 0xFFFF;
    myContext.disconnectionComplete(cause);
  }

  /**
   * If the connection has been disconnected, close down the connection
   * 
   * @param event Event to be processed
   */
  void eventDisconnected(Event event) {
    logger.fine(myContext + " : Handling disconnected event");
    myContext.clearTimer();
    // true marks a close that was not done in the normal way.
    myContext.closeConnection(true);
  }
}
