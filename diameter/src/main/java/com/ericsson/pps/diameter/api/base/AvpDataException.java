/*
 * Checked exception with an optional detail message, null when built without one.
 */
package com.ericsson.pps.diameter.api.base;

public class AvpDataException extends Exception
{
	public AvpDataException( String s )
	{
		super( s );
	}
	
	public AvpDataException()
	{
	}
}
