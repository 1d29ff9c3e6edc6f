package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Class representing a diameter Address.
 * 
 */
public class Address implements DerivedDataFormat {
	/**
	 * Message logging.
	 */
	protected static final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

	/**
	 * The address family assigned by IANA.
	 */
	protected int myFamilyAddress;

	/**
	 * The address as bytes.
	 */
	protected byte[] myAddress;

	/**
	 * Constructor for an unspecified address family.
	 */
	protected Address() {
		// Do nothing.
	}

	/**
	 * Constructor used for an unspecified address family.
	 * 
	 * @param familyAddress
	 *            the family that is being used.
	 * @param address
	 *            the address of this address.
	 */
	public Address(final int familyAddress, final byte[] address) {
		// The family is stored as given and is not checked against the address length.
		myFamilyAddress = familyAddress;
		// The array is kept, not copied, and getAddress returns this same instance, so changes to
		// it show up in this object.
		myAddress = address;
	}

	/**
	 * Creates a new Address with the provided address.
	 * 
	 * @param address
	 *            the address as a byte array.
	 * @return a new instance of a subclass of {@link Address}.
	 */
	public static Address createAdress(final byte[] address) {
		return createAddress(address);
	}

	/**
	 * Creates a new Address with the provided address.
	 * 
	 * @param octectString
	 *            the octet string representing the address.
	 * @return a new instance of a subclass of {@link Address}.
	 */
	public static Address createAddress(final byte[] octectString) {

		// The address family is inside the first 2 octets.
		byte[] actualAddress;
		int addressFamily;

		// Make sure we have enough data to create an address.
		if (octectString.length < 2) {
			// Fewer than two octets cannot hold the family field, so the result is null and
			// callers must handle it.
			logger.error("The Address, " + Arrays.toString(octectString) + ", is of the wrong format.");
			return null;
		}

		// Turn the first octet pairs into an integer to find the address's
		// family.
		addressFamily = ((octectString[0] & 0xFF) * 256) + (octectString[1] & 0xFF);
		// The family was read big-endian from the first two octets, e.g. 0x00,0x02 gives 2. The
		// remaining length-2 octets are the address, e.g. 6 input octets leave 4.
		actualAddress = new byte[octectString.length - 2];
		System.arraycopy(octectString, 2, actualAddress, 0, actualAddress.length);

		// Turn the actual address into the proper Java IP address.
		switch (addressFamily) {
		// InetAddress.getByAddress accepts only 4- or 16-byte arrays. Any other length throws
		// UnknownHostException.
		case 1: // IP v4 address.
		case 2: // IP v6 address.
			try {
				return new IPAddress(addressFamily, actualAddress);
			} catch (final UnknownHostException e) {
				// A malformed IP address also yields null rather than a plain Address.
				logger.exception("Exception: " + e);
				return null;
			}
		default:
			// Any other family keeps its raw bytes with no validation.
			return new Address(addressFamily, actualAddress);
		}
	}

	/**
	 * Gets the family address assigned by IANA.
	 * 
	 * @return the familyAddress
	 */
	public int getFamilyAddress() {
		return myFamilyAddress;
	}

	/**
	 * Gets the address as a byte array.
	 * 
	 * @return the address
	 */
	public byte[] getAddress() {
		return myAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return myFamilyAddress + ":" + Avp.byteArrayToString(myAddress);
	}

	/**
	 * Gets the avp data type of an address.
	 * 
	 * @return the address data type.
	 */
	public int getType() {
		return 8;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DerivedDataFormat
	 * #getOctetString()
	 */
	public byte[] getOctetString() {
		// The extended address, which includes the address family.
		final byte[] ocets = new byte[myAddress.length + 2];

		// The first two bytes is the address family.
		ocets[0] = (byte) (myFamilyAddress / 256);
		// The cast keeps only the low 8 bits, e.g. family 258 encodes as 0x01,0x02. This is the
		// inverse of the decoding in createAddress.
		ocets[1] = (byte) myFamilyAddress;

		// The rest is the actual address.
		System.arraycopy(myAddress, 0, ocets, 2, myAddress.length);
		return ocets;
	}
}
