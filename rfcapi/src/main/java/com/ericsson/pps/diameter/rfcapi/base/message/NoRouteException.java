package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * Exception thrown when no route was found for an outgoing Diameter request.
 */

public class NoRouteException extends Exception
{
    /**
     * Fixed so the serialized form stays compatible between builds of this class.
     */
    private static final long serialVersionUID = 2493825861184900901L;

    /**
     * Constructor.
     * @param aMessage The error message.
     */
    public NoRouteException(String aMessage)
    {
        super(aMessage);
    }
}
