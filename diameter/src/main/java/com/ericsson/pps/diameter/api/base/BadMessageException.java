/*
 * Checked exception that holds the DiameterAbstractMessage it concerns, plus an optional detail
 * text passed on to Exception.
 */
package com.ericsson.pps.diameter.api.base;

public class BadMessageException extends Exception
{
    private DiameterAbstractMessage msg;
    
    public BadMessageException( DiameterAbstractMessage msg, String s )
    {
        super(s);
        this.msg= msg;
    }
    
    public BadMessageException( DiameterAbstractMessage msg )
    {
        this.msg= msg;
    }
}
