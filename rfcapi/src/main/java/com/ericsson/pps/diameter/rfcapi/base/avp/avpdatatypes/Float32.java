package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/**
 * Message is implemented as a {@link Avp}.
 * 
 */
public class Float32 extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public Float32() {
		super();
		// Each constructor sets type 5 after the super call, overriding whatever the base set.
		myAvpType = 5;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float32(final Avp copy) {
		super(copy);
		myAvpType = 5;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float32(final int avpCode) {
		super(avpCode);
		myAvpType = 5;
	}

	/**
	 * {@inheritDoc}
	 */
	public Float32(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 5;
	}

	/**
	 * Gets the value of the avp as a float.
	 * 
	 * @return the value of the avp as a float.
	 * @throws AvpDataException
	 *             if the size of the avp data is not 32 bits.
	 */
	public float getValue() throws AvpDataException {
		// Exactly 4 octets are required. Any other length throws instead of reading a partial or
		// oversized value.
		if (getDataLength() != 4) {
			throw new AvpDataException("Avp length not 4 octets.");
		}
		return getAsFloat();
	}

	/**
	 * Sets the value of the avp.
	 * 
	 * @param value
	 *            to set to the avp.
	 */
	public void setValue(final float value) {
		setData(value);
	}
}
