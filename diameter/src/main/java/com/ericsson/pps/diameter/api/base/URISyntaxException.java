package com.ericsson.pps.diameter.api.base;

/**
 * Signals that a parse error occurred when converting a <code>String</code>
 * into <code>URI</code> Class. A <code>URISyntaxException</code> is the equivalent
 * of its Java counterpart.
 * 
 */
public class URISyntaxException extends Exception {
	/**
	 * Constructs a new <code>URISyntaxException</code> parametrized with
	 * any explanatory message that it may have.
	 * 
	 * @param reason -
	 *            The message describing the exception
	 */
	public URISyntaxException(String reason) {
		// Raised by URI parsing, for example when "://" is absent or the port is not a number.
		super(reason);
	}

	/**
	 * Constructs a new <code>URISyntaxException</code> without an
	 * explanatory message.
	 */
	public URISyntaxException() {
	}

}
