package com.ericsson.pps.diameter.api.scap.usecase.impl;

/**
 * Use case is set in a wrong manner and for some
 * reason doesn't know how to handle the set values.
 * <p>
 * Example: when the value to refund is not of the
 * unit type MONEY.
 *
 */
public class IllegalValueException extends ChargingExceptionImpl
{

	/**
	 * Class constructor.
	 * @param aMessage String 
	 */
	public IllegalValueException(String aMessage)
	{
		// Thrown for wrong unit types and for units that cannot be read, before anything is sent.
		super(aMessage);
	}
}
