package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.usecase.ChargingException;

/**
 * Root exception by all the usecases.
 * ChargingException is usually thrown when the an invalid
 * value is given or when a communication error occurs
 * 
 */
public class ChargingExceptionImpl extends ChargingException
{

	/**
	 * Class constructor.
	 * @param aMessage String the error message
	 */
	public ChargingExceptionImpl(String aMessage)
	{
		// Lets implementation code throw one checked type that public methods can convert or
		// declare as ChargingException.
		super(aMessage);
	}
}
