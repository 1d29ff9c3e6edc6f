/*
 * Creates a new DefaultDiameterLogger on every call, set to the shared initial log level.
 */
package com.ericsson.pps.diameter.util;

public class DefaultDiameterLoggerFactory extends DiameterLoggerFactory {
    public DiameterLoggerInterface getLogger(String domain){
        return new DefaultDiameterLogger(domain);
    }
}
