package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Defines the factory that creates instances of DefaultDiameterLogger
 * using java.util.logging.Logger
 *
 */
public class DefaultDiameterLoggerFactory extends DiameterLoggerFactory
{
    /*
     * @see com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory#getLogger(java.lang.String)
     */
    public DiameterLoggerInterface getLogger(String aLogDomain)
    {

        // A new instance is made on each call. It shares the named java.util.logging Logger of its
        // domain and resets that Logger to the initial level.
        return new DefaultDiameterLogger(aLogDomain);
    }
}
