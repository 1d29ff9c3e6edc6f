package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.impl.stack.PeerManager;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

/**
 * The PeerState class describes the different states of the main state machine.
 */
public abstract class PeerState {
  /**
   * Peer : CLOSED
   */
  public static final int STATE_CLOSED = 0;
  /**
   * Peer : I-OPEN (initiator, that is, connection is owned by this peer)
   */
  public static final int STATE_I_OPEN = 1;
  /**
   * Peer : R-OPEN (responder, connection is owned by the remote peer)
   */
  public static final int STATE_R_OPEN = 2;
  /**
   * Peer : WAIT-CEA
   */
  public static final int STATE_WAIT_I_CEA = 3;
  /**
   * Peer : CLOSING
   */
  public static final int STATE_CLOSING = 4;
  /**
   * Disconnect cause values passed to disconnectionComplete.
   */
  protected static final int NO_INFO = 0;
  protected static final int CONNECTION_REJECTED = 1;
  protected static final int DO_NOT_CONNECT = 2;
  protected final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

  /**
   * State machine this state belongs to
   */
  protected final PeerStateMachine myStateMachine;

  protected final PeerStateContext myContext;
  protected final PeerManager peerManager;

  public PeerState(PeerStateMachine machine, PeerStateContext context) {

    peerManager = machine.myDiameterStack.peerManager;
    myStateMachine = machine;
    myContext = context;
  }

  /**
   * When this method is called, the state has just been entered
   */
  public abstract void entryAction();

  /**
   * When this method is called, the state is just about to be exited
   */
  public abstract void exitAction();

  /**
   * This method is called from the state machine. It passes the event on to the
   * appropriate event handler, depending on what the Event.interpret() method
   * returned. Event handlers can be overwritten by the states. What you need to
   * define the new state machine is an entryAction, an exitAction and all event
   * handlers that you intend to react upon.
   * 
   * @param event Event to be processed
   */
  public void processEvent(Event event) {
    // interpret is called here, so a MessageEvent is dispatched by its refined CER/CEA/DPR/DPA
    // type.
    switch (event.interpret()) {
      case Event.disconnected:
        eventDisconnected(event);
        break;
      case Event.timeout:
        eventTimeout(event);
        break;
      case Event.systemShutdown:
        eventSystemShutdown(event);
        break;
      case Event.receivedGarbage:
        eventGarbage(event);
        break;
      case Event.error:
        eventError(event);
        break;
      case Event.receivedMessage:
        eventReceivedMessage(event);
        break;
      case Event.sendMessage:
        eventSendMessage(event);
        break;
      case Event.recDpr:
        eventRecDpr(event);
        break;
      case Event.recDpa:
        eventRecDpa(event);
        break;
      case Event.recCer:
        eventRecCer(event);
        break;
      case Event.recCea:
        eventRecCea(event);
        break;
      case Event.connect:
        eventConnect(event);
        break;
      case Event.connCer:
        eventConnCer(event);
        break;
      default:
        // Unknown types are dropped after logging; no state changes.
        logger.error("Illegal event received. Event is discarded: " + event);
        break;
    }
  }

  // Default event handlers ignore the event; states override the ones they
  // react upon.

  void eventDisconnected(Event event) {
  }

  void eventConnect(Event event) {
  }

  void eventError(Event event) {
  }

  void eventTimeout(Event event) {
  }

  void eventGarbage(Event event) {
  }

  void eventSystemShutdown(Event event) {
  }

  void eventSendMessage(Event event) {
  }

  void eventRecCea(Event event) {
  }

  void eventRecCer(Event event) {
  }

  void eventRecDpa(Event event) {
  }

  void eventRecDpr(Event event) {
  }

  void eventReceivedMessage(Event event) {
  }

  void eventConnCer(Event event) {
  }

}
