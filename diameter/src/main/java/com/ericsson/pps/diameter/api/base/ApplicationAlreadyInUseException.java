/*
 * Checked exception with an optional detail message; the no-argument form leaves it null.
 */
package com.ericsson.pps.diameter.api.base;

public class ApplicationAlreadyInUseException extends Exception
{
    public ApplicationAlreadyInUseException( String exceptionString )
    {
      super( exceptionString );
    }

    public ApplicationAlreadyInUseException()
    {
    }
}
