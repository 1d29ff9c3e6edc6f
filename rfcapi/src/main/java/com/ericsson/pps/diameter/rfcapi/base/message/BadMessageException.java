/*
 * Carries the rejected Diameter message, with optional detail text, so a handler can retrieve it
 * through getBadMessage.
 */
package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;

public class BadMessageException extends Exception {
	private DiameterAbstractMessage msg;
	
	public BadMessageException( DiameterAbstractMessage msg, String detailS) {
		super( detailS);
		this.msg=msg;
	}	
	public BadMessageException( DiameterAbstractMessage msg) {
		this.msg=msg;
	}
	public DiameterAbstractMessage getBadMessage() {
		return msg;
	}
}
