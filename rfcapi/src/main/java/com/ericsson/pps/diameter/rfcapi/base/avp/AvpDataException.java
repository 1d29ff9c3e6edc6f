/*
 * Checked exception raised when AVP bytes are too short or cannot be converted.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

public class AvpDataException extends Exception
{
    // Consructors
    
    public AvpDataException(String reason)
    {
        super(reason);
    }
    
    public AvpDataException()
    {
        super();
    }
}
