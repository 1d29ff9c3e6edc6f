package com.ericsson.pps.diameter.api.base;

/**
 * This interface can be implemented by listeners that want to react to state
 * changes in {@link Peer}s or {@link Application}s.
 * 
 * The <code>PeerListener</code> interface used internally by the protocol
 * stack is similar to this interface. Take care when receiving events from
 * networks. Make sure that the communication thread does not wait long before
 * the method returns to prevent stop on socket listening!
 */
public interface StateChangeListener {

	/**
	 * This callback method will be invoked by the DIAMETER stack when a state
	 * change is detected. The <code>state</code> parameter indicates the new
	 * state of the <code>entity</code>. The <code>reason</code> parameter is an
	 * optional string supplied by a peer or {@link Application} state machine,
	 * when the state change event is raised.
	 * 
	 * @param entity -
	 *            identifies the entity that has changed state
	 * @param state -
	 *            the new state of the <code>entity</code>
	 * @param reason -
	 *            an optional string describing the reason for this state change
	 **/
	public void stateChanged(int entity, int state, String reason);
}
