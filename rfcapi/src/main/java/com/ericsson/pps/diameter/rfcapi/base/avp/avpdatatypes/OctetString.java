package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

/**
 * OctetString is the class for all the primitive operations involving the
 * avp-type OctetString.
 */
public class OctetString extends Avp {
	/**
	 * {@inheritDoc}
	 */
	public OctetString() {
		super();
		// Each constructor sets type 0 after the super call, overriding whatever the base set.
		myAvpType = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public OctetString(final Avp copy) {
		super(copy);
		myAvpType = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public OctetString(final int avpCode) {
		super(avpCode);
		myAvpType = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public OctetString(final int avpCode, final int vendorCode) {
		super(avpCode, vendorCode);
		myAvpType = 0;
	}

	/**
	 * Get the value of the avp as a byte [].
	 * 
	 * @return the value of the avp.
	 */
	public byte[] getValue() {
		// No length or content check is made, and any data is returned as is.
		return getData();
	}

	/**
	 * Set the value of the avp.
	 * 
	 * @param value
	 *            to set to the avp.
	 */
	public void setValue(final byte[] value) {
		setData(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.pps.diameter.rfcapi.base.avp.Avp#toString()
	 */
	@Override
	public String toString() {
		return getName() + ": " + byteArrayToString(getValue());
	}
}
