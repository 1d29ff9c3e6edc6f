/*
 * Marks an avp as the grouped data type, code 7, after every superclass constructor; ProxyInfo and
 * E2ESequence extend it.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/**
 * Message is implemented as a {@link Avp}.
 * 
 */
public class Grouped extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public Grouped() {
		super();
		myAvpType = 7;
	}

	/**
	 * {@inheritDoc}
	 */
	public Grouped(final Avp copy) {
		super(copy);
		// Assigned after super(copy) returns, so type 7 replaces any type the copy step sets.
		myAvpType = 7;
	}

	/**
	 * {@inheritDoc}
	 */
	public Grouped(final int avpCode) {
		super(avpCode);
		myAvpType = 7;
	}

	/**
	 * {@inheritDoc}
	 */
	public Grouped(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 7;
	}
}
