package com.ericsson.pps.diameter.api.scap.usecase.impl;

/**
 * This exception is thrown when the session is in an
 * illegal state.
 *
 */
public class IllegalSessionStateException extends ChargingExceptionImpl
{

	/**
     * Class constructor.
	 * @param aMessage String 
	 */
	public IllegalSessionStateException(String aMessage)
	{
		// Lets callers tell a call made in the wrong session step apart from a bad value.
		super(aMessage);
	}
}
