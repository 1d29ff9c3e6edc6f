package com.ericsson.pps.diameter.api.srap;

/**
 *  SRAPAsynchronousAnswerListener is used for asynchronously receiving an
 *  answer message and is implemented by the application code.<br><br>
 */
public interface SRAPAsynchronousAnswerListener {
	/**
	 * May be called with a null answerObject when no answer came back. It is called from the
	 * single SRAPAnswerProvider thread.
	 */
	void processAnswer(SRAPAca answerObject,SRAPAcr queryObject);
}
