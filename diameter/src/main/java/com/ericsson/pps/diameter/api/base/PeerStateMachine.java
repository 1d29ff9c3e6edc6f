package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

/**
 * The Peer State machine. It is responsible for keeping the current state and
 * distributing the events to the according states. It also initiates the state
 * change and the state actions (entry, routine and exit) The states themselves
 * are separated in the different classes.
 */
public class PeerStateMachine {

  /**
   * The number of PeerStates that can exist.
   */
  final static int NO_OF_STATES = 7;

  /**
   * Array to hold the states.
   */
  PeerState[] myStates;

  /**
   * PeerState context (see below).
   */
  PeerStateContext myContext;

  /**
   * The logger for the class.
   */
  DiameterLogger logger = DiameterLogger
      .getLogger("com.ericsson.pps.diameter.api.base");

  /**
   * Integer to hold the current state;
   */
  int currentState;

  /**
   * setNextState here runs with current and next both CLOSED, so the closed state is created, its
   * exit and entry actions run, and the context gets a CLOSED to CLOSED notice during
   * construction.
   */
  public PeerStateMachine(PeerStateContext context) {
    // setup the state array
    myStates = new PeerState[NO_OF_STATES];
    myContext = context;
    for (int i = 0; i < NO_OF_STATES; i++) {
      myStates[i] = null;
    }
    // set the current state to CLOSED
    currentState = PeerState.STATE_CLOSED;
    // invoke the state setting for the new state.
    setNextState(currentState);
  }

  /**
   * Moves the state machine to another state. To ensure that states are only
   * created as necessary, we check first if the PeerState object is
   * instantiated. If not, we instantiate it. Then send out any state change
   * information.
   * 
   * @param nextState
   *          The state to change to.
   */
  public void setNextState(int nextState) {
    // An out-of-range state is logged and ignored, so the current state remains unchanged.
    if (nextState < 0 || nextState > PeerState.STATE_TERMINATED) {
      logger.error("Illegal state specified: " + nextState);
      return;
    }

    // we check if the requested state is already existing in our array.
    // if not, create the object.
    if (myStates[nextState] == null) {
      // States are created lazily, one per code, and reused afterward, so any fields they hold,
      // such as watchdogSent, persist across visits.
      switch (nextState) {
        case PeerState.STATE_CLOSED:
          myStates[nextState] = new PeerStateClosed(this, myContext);
          break;
        case PeerState.STATE_OPEN:
          myStates[nextState] = new PeerStateOpen(this, myContext);
          break;
        case PeerState.STATE_SUSPECT:
          myStates[nextState] = new PeerStateSuspect(this, myContext);
          break;
        case PeerState.STATE_TERMINATING:
          myStates[nextState] = new PeerStateTerminating(this, myContext);
          break;
        case PeerState.STATE_SETUP:
          myStates[nextState] = new PeerStateSetup(this, myContext);
          break;
        case PeerState.STATE_RECONNECT:
          myStates[nextState] = new PeerStateReconnect(this, myContext);
          break;
        case PeerState.STATE_TERMINATED:
          myStates[nextState] = new PeerStateTerminated(this, myContext);
          break;
      }
    }

    // report on new state
    logger.fine("Changing to new state: " + toString(nextState));

    // The order is notify, exit the old state, switch, then enter the new state. An entry action
    // may call setNextState again, so the nested change runs before this call returns.
    myContext.sendStateChangeInfo(currentState, nextState);
    // activate exit action (if supported) for current state
    myStates[currentState].exitAction();
    // set current state to next state
    currentState = nextState;
    // activate entry action (if supported) for the new state
    myStates[currentState].entryAction();
  }

  /**
   * Activates the correct handling of an event. The event is received by the
   * Peer class. Delegating it to correct state
   */
  public void handleEvent(Event eventType) {
    myStates[currentState].processEvent(eventType);
  }

  /**
   * retrieves the current state from the state machine.
   * 
   * @return The current state of the state machine.
   */
  public int getCurrentState() {
    return currentState;
  }

  /**
   * Outputs the different states.
   */
  public static String toString(int state) {
    switch (state) {
      case PeerState.STATE_CLOSED:
        return "closed";
      case PeerState.STATE_OPEN:
        return "open";
      case PeerState.STATE_SUSPECT:
        return "suspect";
      case PeerState.STATE_TERMINATING:
        return "terminating";
      case PeerState.STATE_SETUP:
        return "setup";
      case PeerState.STATE_RECONNECT:
        return "reconnect";
      case PeerState.STATE_TERMINATED:
        return "terminated";
      default:
        return "invalid";
    }
  }
}
