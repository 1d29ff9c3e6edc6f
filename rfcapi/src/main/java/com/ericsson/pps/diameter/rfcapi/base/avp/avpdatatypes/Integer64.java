package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/**
 * Message is implemented as a {@link Avp}.
 * 
 */
public class Integer64 extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public Integer64() {
		super();
		// Each constructor sets type 2 after the super call, overriding whatever the base set.
		myAvpType = 2;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer64(final Avp copy) {
		super(copy);
		myAvpType = 2;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer64(final int avpCode) {
		super(avpCode);
		myAvpType = 2;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer64(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 2;
	}

	/**
	 * Gets the value of the avp as a long.
	 * 
	 * @return the value of the avp as a long.
	 * @throws AvpDataException
	 *             if the size of the avp data is not 64 bits.
	 */
	public long getValue() throws AvpDataException {
		// Exactly 8 octets are required. Any other length throws instead of reading a partial or
		// oversized value.
		if (getDataLength() != 8) {
			throw new AvpDataException("Avp length not 8 octets.");
		}
		return getAsLong();
	}

	/**
	 * Sets the value of the avp.
	 * 
	 * @param value
	 *            to set to the avp.
	 */
	public void setValue(final long value) {
		setData(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.pps.diameter.rfcapi.base.avp.Avp#toString()
	 */
	@Override
	public String toString() {
		try {
			// A bad data length is reported as a placeholder text, so toString never propagates
			// AvpDataException.
			return getName() + ": " + getValue();
		} catch (final AvpDataException e) {
			return getName() + ": (value could not be fetched)";
		}
	}
}
