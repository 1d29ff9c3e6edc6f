package com.ericsson.pps.diameter.api.base;

/**
 * If an object wishes to receive Diameter answers (i.e. not requests) sent from 
 * a server, it implements this interface.
 */
public interface DiameterAnswerListener {

    /**
     * This method is called by the API when an answer message 
     * has been received.
     *
     * @param message The received message
     * @param request The request sent previously by the application
     * to which the <code>message</code> is an answer.
     *
     */
    public void processAnswer(DiameterMessage request, DiameterMessage message);

}
