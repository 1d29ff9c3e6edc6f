package com.ericsson.pps.diameter.api.base;

/**
 * The TimeoutHandler is used to handle messages that have timed out because
 * they have reached the given timeout period without having received an answer.
 * The {@link #timedOut} method should be implemented to take proper action when
 * a message has timed out.
 */
public interface TimeoutHandler {
	/**
	 * The timedOut method is called when the message timeout is reached and has
	 * not yet received an answer. Note that the context parameter cannot be
	 * guaranteed to be non-null or even an Object, and implementations should
	 * check for the actual class of context before it is used. This is a
	 * callback-handler, and implementations must return as soon as it is
	 * possible to continue processing further messages without having many
	 * callback threads running.
	 */
	public void timedOut(DiameterMessage m, Object context);
}
