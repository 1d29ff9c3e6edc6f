package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * <code> IPAddress </code> represent the Diameter Address as an instance of
 * {@link InetAddress}.
 * 
 */
public class IPAddress extends Address {

	/**
	 * The address as a Java IP address.
	 */
	private InetAddress ipAddress;

	/**
	 * Constructor for IP addresses.
	 * 
	 * @param familyAddress
	 *            the address family. Has to be 1 or 2, for IP v4 or v6,
	 *            respectively.
	 * @param address
	 *            the IP address.
	 * @throws UnknownHostException
	 *             if unable to construct an address.
	 */
	public IPAddress(final int familyAddress, final byte[] address) throws UnknownHostException {
		// Call superclass to set the internal variables.
		super(familyAddress, address);
		// No name lookup happens here. getByAddress accepts only 4- or 16-byte arrays and does not
		// check them against the family.
		ipAddress = InetAddress.getByAddress(address);
	}

	/**
	 * Constructor using an IP address, instead of the avp content.
	 * 
	 * @param ipAddress
	 *            the address.
	 * @throws UnknownHostException
	 *             if the address could not be constructed.
	 */
	public IPAddress(final InetAddress ipAddress) throws UnknownHostException {
		this.ipAddress = ipAddress;
		// The family follows from the length: 4 bytes give 1, any other length gives 2.
		myAddress = ipAddress.getAddress();
		// Set the family, based on the IP number.
		if (myAddress.length == 4) {
			myFamilyAddress = 1;
		} else {
			myFamilyAddress = 2;
		}
	}

	/**
	 * Gets the address as a Java IP-address.
	 * 
	 * @return the address as a Java IP-address
	 */
	public InetAddress getIPAddress() {
		return ipAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.ipAddress.toString();
	}

	/**
	 * Checks if the given object is equal to this.
	 * 
	 * @param object
	 *            the object to check.
	 * @return <code>true</code> if the given object is equal to this, otherwise
	 *         <code>false</code>.
	 */
	public boolean equals(final IPAddress object) {
		if (null == object) {
			return false;
		}

		// Equality uses the family and InetAddress equality, not the raw myAddress bytes.
		if (object.myFamilyAddress == myFamilyAddress && object.ipAddress.equals(ipAddress)) {
			return true;
		}
		return false;
	}

}
