package com.ericsson.pps.diameter.api.scap;

/**
 * The callback interface to receive the answer (ACA) of an
 * accounting request (ACR).
 * The application provides an implemented instance of the
 * listener to the ACR when the Request is submitted. The
 * ACA will be deliverd later if one is received.
 * 
 */
public interface SCAPAsynchronousAnswerListener {
	
	/**
	 * The application will be notified with the method processAnswer when
	 * the ACA is received.
	 * The ACR which send the original request is provided as parameter.
	 * 
	 * @param scapAca the received ACA. If an Answer 
        * is not received, e.g. Timeout, the Answer will be null 
    * @param request The request to which the received message is an answer. 
	 */
	public void processAnswer(SCAPAca scapAca, SCAPAcr request);

}
