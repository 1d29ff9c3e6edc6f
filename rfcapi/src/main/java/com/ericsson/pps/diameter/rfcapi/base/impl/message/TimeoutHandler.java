package com.ericsson.pps.diameter.rfcapi.base.impl.message;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Interface to handle message timeouts.
 *
 */
public interface TimeoutHandler {

    /**
     * This method will be called on timeout.
     *
     * @param aMessage
     * The message which has timed out.
     *
     * @param optionalData
     * Optional information to be sent to the application message listener
     */
    public void timedOut(DiameterMessage aMessage,
            Object optionalData);
}
