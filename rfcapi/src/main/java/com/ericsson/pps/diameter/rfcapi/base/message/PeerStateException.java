package com.ericsson.pps.diameter.rfcapi.base.message;

/**
 * Routing exception related to the state of a peer.
 */

public class PeerStateException extends NoRouteException
{
    private static final long serialVersionUID = -7441618276423694951L;

    /**
     * Constructor.
     * @param aMessage The error message.
     */
    public PeerStateException(String aMessage)
    {
        // As a NoRouteException, it is caught by any handler for that type.
        super(aMessage);

    }
}
