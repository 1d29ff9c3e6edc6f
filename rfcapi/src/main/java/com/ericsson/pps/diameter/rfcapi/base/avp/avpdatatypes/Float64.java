package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/**
 * Message is implemented as a {@link Avp}.
 * 
 */
public class Float64 extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public Float64() {
		super();
		// Each constructor sets type 6 after the super call, overriding whatever the base set.
		myAvpType = 6;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float64(final Avp copy) {
		super(copy);
		myAvpType = 6;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float64(final int avpCode) {
		super(avpCode);
		myAvpType = 6;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float64(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 6;
	}

	/**
	 * Gets the value of the avp as a double.
	 * 
	 * @return the value of the avp as a double.
	 * @throws AvpDataException
	 *             if the size of the avp data is not 64 bits.
	 */
	public double getValue() throws AvpDataException {
		// Exactly 8 octets are required. Any other length throws instead of reading a partial or
		// oversized value.
		if (getDataLength() != 8) {
			throw new AvpDataException("Avp length not 8 octets.");
		}
		return getAsDouble();
	}

	/**
	 * Sets the value of the avp.
	 * 
	 * @param value
	 *            to set to the avp.
	 */
	public void setValue(final double value) {
		setData(value);
	}
}
