/*
 * Contract for duplicate handling: checkForDuplicate maps a message to a DiameterMessage result,
 * storeMessage records one, and start and stop control the handler.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Interface for implementing classes handling duplicate messages.
 * 
 */
public interface DuplicationHandlerInterface
{
    public DiameterMessage checkForDuplicate(DiameterMessage theMsg);
    public void storeMessage(DiameterMessage theMsg);
    public void start();
    public void stop();
}
