package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/**
 * Message is implemented as a {@link Avp}.
 * 
 */
public class Integer32 extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public Integer32() {
		super();
		// Each constructor sets type 1 after the super call, overriding whatever the base set.
		myAvpType = 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer32(final Avp copy) {
		super(copy);
		myAvpType = 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer32(final int avpCode) {
		super(avpCode);
		myAvpType = 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public Integer32(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 1;
	}

	/**
	 * Gets the value of the avp as an integer.
	 * 
	 * @return the value of the avp as a integer.
	 * @throws AvpDataException
	 *             if the size of the avp data is not 32 bits.
	 */
	public int getValue() throws AvpDataException {
		// Exactly 4 octets are required. Any other length throws instead of reading a partial or
		// oversized value.
		if (getDataLength() != 4) {
			throw new AvpDataException("Avp length not 4 octets.");
		}
		return getAsInt();
	}

	/**
	 * Sets the value of the avp.
	 * 
	 * @param value
	 *            to set to the avp.
	 */
	public void setValue(final int value) {
		setData(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.pps.diameter.rfcapi.base.avp.Avp#toString()
	 */
	@Override
	public String toString() {
		String result;
		try {
			// A bad data length is reported as a placeholder text, so toString never propagates
			// AvpDataException.
			result = getName() + ": " + getValue();
		} catch (final AvpDataException e) {
			result = getName() + ": (value could not be fetched)";
		}
		return result;
	}
}
