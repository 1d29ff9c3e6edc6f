package com.ericsson.pps.diameter.api.base;

public class UnknownServiceException extends Exception {
	/**
	 * @param reason
	 *            Human-readable string describing the reason for this exception
	 */
	public UnknownServiceException(String reason) {
		super(reason);
	}

	/**
	 * Without a reason, getMessage() returns null.
	 */
	public UnknownServiceException() {
	}

}
