package com.ericsson.pps.diameter.api.scap.usecase.impl;

/**
 * Help exception for communication. This exception
 * informs on message error if any is occuring.
 */
public class CommunicationException extends ChargingExceptionImpl
{

	/**
	 * Class constructor.
	 * @param aMessage String that contains the message that will be returned.
	 */
	public CommunicationException(String aMessage)
	{
		// Marks a message or transport failure, as distinct from IllegalValueException, which
		// marks a bad input value.
		super(aMessage);
	}
}
