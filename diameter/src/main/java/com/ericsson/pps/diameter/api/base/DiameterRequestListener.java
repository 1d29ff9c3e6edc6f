package com.ericsson.pps.diameter.api.base;

/**
 * A <code>DiameterRequestListener</code> must implement this interface in order
 * to receive diameter request messages from the diameter stack. Such a listener
 * may be registered to receive all messages for a given application by the
 * diameter stack using <code>DiameterStack.addRequestListener</code>
 * 
 * @see DiameterStack
 */
public interface DiameterRequestListener
{
	/**
	 * Receives a diameter request message for the listener's application.
	 * @param message the request message received
	 * @return the answer to the request, or null if there is none
	 */
	public DiameterMessage processRequest(DiameterMessage message);
}
