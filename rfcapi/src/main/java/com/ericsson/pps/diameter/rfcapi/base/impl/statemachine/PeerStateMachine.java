package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

/**
 * This class is the main state machine which contains the previously defined
 * state implementations. The states are housed in their respective classes.
 * They are not actually states of this class. It has only a holder. On every
 * change of state, some internal variables are updated, to refer to the correct
 * implementation.
 */
public class PeerStateMachine {
    static final int NO_OF_STATES = 5;
    /**
     * States are created lazily on first entry and then reused; both open states get their own
     * PeerStateOpen instance.
     */
    PeerState[] myStates = new PeerState[NO_OF_STATES];
    int currentState;
    PeerStateContext myContext;
    DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");
    public DiameterStack myDiameterStack = null;

    /**
     * Creates a new state machine, initially in the closed state.
     * 
     * @param stack
     *            Diameter stack
     * @param context
     *            Peer state context
     */
    public PeerStateMachine(DiameterStack stack, PeerStateContext context) {
        myDiameterStack = stack;
        myContext = context;
        for (int c = 0; c < NO_OF_STATES; c++) {
            myStates[c] = null;
        }
        currentState = PeerState.STATE_CLOSED;
        // At construction, closed is also the current state, so this creates it and runs its exit
        // and entry actions once, and reports a closed-to-closed change.
        setNextState(currentState);
    }

    /**
     * Changes the states.
     * 
     * @param state
     *            State
     */
    public void setNextState(int state) {
        // Out-of-range states are logged and ignored; the current state is kept.
        if (state < 0 || state >= NO_OF_STATES) {
            logger.error(myContext + " : Illegal state specified: " + state);
        } else {
            if (myStates[state] == null) {
                switch (state) {
                    case PeerState.STATE_CLOSED:
                        myStates[state] = new PeerStateClosed(this, myContext);
                        break;
                    case PeerState.STATE_I_OPEN:
                    case PeerState.STATE_R_OPEN:
                        myStates[state] = new PeerStateOpen(this, myContext);
                        break;
                    case PeerState.STATE_WAIT_I_CEA:
                        myStates[state] = new PeerStateSetup(this, myContext);
                        break;
                    case PeerState.STATE_CLOSING:
                        myStates[state] = new PeerStateClosing(this, myContext);
                        break;
                    default:
                        break;
                }
            }
            logger.debug(myContext + " : Changing to new state: " + toString(state) + " from "
                    + toString(currentState));
            // Listeners are told before the exit action runs, so they see the change before the
            // old state finishes.
            myContext.sendStateChangeInfo(currentState, state);
            // Leaving and entering the same state still runs its exit and entry actions.
            myStates[currentState].exitAction();
            currentState = state;
            myStates[currentState].entryAction();
        }
    }

    /**
     * Passes the event on to the current state.
     * 
     * @param event
     *            Event
     */
    public void handleEvent(Event event) {
        // Transitions requested by a handler take effect during this call, before it returns.
        myStates[currentState].processEvent(event);
    }

    /**
     * Returns the number of the current state.
     * 
     * @return State
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * 
     * @param state
     *            State
     * @return weight of the state
     */
    public static int getStateWeight(int state) {
        // Closing weighs the same as closed, and both open states weigh the same; unknown states
        // weigh 0.
        int ret = 0;
        switch (state) {
            case PeerState.STATE_CLOSED:
            case PeerState.STATE_CLOSING:
                ret = 1;
                break;
            case PeerState.STATE_WAIT_I_CEA:
                ret = 2;
                break;
            case PeerState.STATE_I_OPEN:
            case PeerState.STATE_R_OPEN:
                ret = 3;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 
     * @param state
     *            State
     * @return Name
     */
    public static String toString(int state) {
        String name = "invalid";
        switch (state) {
            case PeerState.STATE_CLOSED:
                name = "closed";
                break;
            case PeerState.STATE_I_OPEN:
                name = "i-open";
                break;
            case PeerState.STATE_R_OPEN:
                name = "r-open";
                break;
            case PeerState.STATE_WAIT_I_CEA:
                name = "wait-i-cea";
                break;
            case PeerState.STATE_CLOSING:
                name = "closing";
                break;
            default:
                break;
        }
        return name;
    }

    public String toString() {
        return PeerStateMachine.toString(currentState);
    }
}
