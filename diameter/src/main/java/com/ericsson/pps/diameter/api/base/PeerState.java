package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

/**
 * The abstract class for Peer state. The details of the implementation (e.g.
 * parsing messages) of the State is handled by the Context. Limited
 * functionality may be repeated in this module.
 */
public abstract class PeerState {

  // States
  public final static int STATE_CLOSED = 0;

  /**
   * The state codes double as indexes into the machine's state array, so they must stay dense from
   * 0 up to STATE_TERMINATED.
   */
  public final static int STATE_OPEN = 1;

  public final static int STATE_SUSPECT = 2;

  public final static int STATE_TERMINATING = 3;

  public final static int STATE_SETUP = 4;

  public final static int STATE_RECONNECT = 5;

  public final static int STATE_TERMINATED = 6;

  // State info (static so it can be set before entering the state)
  protected final static int NO_INFO = 0;

  protected final static int CONNECTION_REJECTED = 1;

  /**
   * Static, so the value is shared by every peer and every state instance in the process, not kept
   * per peer.
   */
  protected static int myStateInfo = NO_INFO;

  protected DiameterLogger logger = DiameterLogger
      .getLogger("com.ericsson.pps.diameter.api.base");

  /**
   * A reference to the StateMachine.
   */
  protected PeerStateMachine myStateMachine;

  /**
   * A reference to the managing context.
   */
  protected PeerStateContext myContext;

  /**
   * The peer manager holding the timer configuration.
   */
  protected PeerManager config = PeerManager
      .getInstance();

  public abstract void entryAction();

  public abstract void exitAction();

  /**
   * Dispatches on the integer from interpret(); a code outside 0 to 13 is logged and dropped
   * without any state change.
   */
  public void processEvent(Event eventType) {
    // extract the event information
    int event = eventType.interpret();

    // log the event and framework state
    logger.fine("Handling event with " + eventType.toString());

    // process the event
    switch (event) {
      // These case numbers must match what Event.interpret() returns; renumbering either side
      // silently routes events to the wrong handler.
      case 0: // disconnected
        eventDisconnected(eventType);
        break;
      case 1: // timeout
        eventTimeout(eventType);
        break;
      case 2: // system shutdown
        eventSystemShutdown(eventType);
        break;
      case 3: // garbage
        eventGarbage(eventType);
        break;
      case 4: // error
        eventError(eventType);
        break;
      case 5: // received message
        eventReceivedMessage(eventType);
        break;
      case 6: // send message
        eventSendMessage(eventType);
        break;
      case 7: // received DPR
        eventRecDpr(eventType);
        break;
      case 8: // received DPA
        eventRecDpa(eventType);
        break;
      case 9: // received DWR
        eventRecDwr(eventType);
        break;
      case 10: // received DWA
        eventRecDwa(eventType);
        break;
      case 11: // received CER
        eventRecCer(eventType);
        break;
      case 12: // received CEA
        eventRecCea(eventType);
        break;
      case 13: // connect
        eventConnect(eventType);
        break;
      default:
        logger.error("Illegal event received. Event is discarded: "
            + eventType);
        break;
    }
  }

  // the following are event-processing methods that can be overwritten for
  // states that require any processing for different events
  void eventDisconnected(Event event) {}

  void eventConnect(Event event) {}

  void eventError(Event event) {}

  void eventTimeout(Event event) {}

  void eventGarbage(Event event) {}

  void eventSystemShutdown(Event event) {}

  void eventSendMessage(Event event) {}

  void eventRecCea(Event event) {}

  void eventRecCer(Event event) {}

  void eventRecDpa(Event event) {}

  void eventRecDpr(Event event) {}

  void eventRecDwa(Event event) {}

  void eventRecDwr(Event event) {}

  void eventReceivedMessage(Event event) {}
}
