package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

/**
 * Receives notice of peer connection state changes; states are passed as the same integer numbers
 * the state machine uses.
 */
public interface StateChangeListener {
	/**
	 * Callback method that notifies the application about state changes in peer connection
	 * @param newState new state of peer connection
	 * @param oldState old state
	 * @param peerIdentity Diameter Identity of peer at "the other end"
	 */
	public void stateChanged( int newState, int oldState, String peerIdentity);
}
