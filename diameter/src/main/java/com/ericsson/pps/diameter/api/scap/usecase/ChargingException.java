package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * Root exception by all the usecases.
 * <p>
 * ChargingException is usually thrown when the an invalid
 * value is given or when a communication error occurs
 */
public class ChargingException extends Exception
{
	/**
	 * Class constructor.
	 * @param aMessage String
	 */
	public ChargingException(String aMessage)
	{
		// Only the message is kept, with no cause, so wrapping code passes on just the text of the
		// failure it catches.
		super(aMessage);
	}
}
