package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.util.Arrays;

/**
 * This class represents the encoding rules for the Diameter message AVP's data
 * of type <code>Proxy Info</code>. The message Proxy-Info is implemented as a
 * {@link Grouped}. NOTE:<b>Some of the methods in this class uses
 * {@link String} when setting/getting the <code>Proxy-State</code> attribute,
 * but it must be noted that RFC3588 (Diameter Base Protocol) states:
 * "The value of the Proxy-State AVP is of type OctetString. Therefore the
 * methods in this class must use octet strings when setting/getting the
 * <code>Proxy-State</code> attribute.
 * 
 */
public class ProxyInfo extends Grouped {
	/**
	 * The host ID, which uniquely identifies the Diameter node that add the
	 * Proxy-Info AVP into the message.
	 */
	private String proxyHostId = "";

	/**
	 * Used to obtain protocol state in stateless entities. Only used by the
	 * deprecated {@link String} based setter/getters; use
	 * {@link #pxyStateAsArray} instead.
	 */
	private String proxyState = "";

	/**
	 * The byte array version of {@link #proxyState} to be used in the
	 * getters/setters of the class. The use of {@link String} when dealing with
	 * the proxy state has been deprecated.
	 */
	private byte[] pxyStateAsArray = null;

	/**
	 * Creates a new {@link ProxyInfo} with the given Host Id and the given
	 * state.
	 * 
	 * @param hostId
	 *            the host Id.
	 * @param state
	 *            the current state.
	 * @deprecated use the byte array based constructor instead.
	 */
	@Deprecated
	public ProxyInfo(final String hostId, final String state) {
		super();
		this.proxyHostId = hostId;
		this.proxyState = state;
		// Both state forms are set at construction. getBytes encodes with the platform default
		// charset.
		this.pxyStateAsArray = state.getBytes();
		myAvpType = 7;
	}

	/**
	 * Constructor for {@link ProxyInfo}.
	 * 
	 * @param hostID
	 *            the host Id.
	 * @param state
	 *            the state for the <code>Proxy-State</code> attribute.
	 */
	public ProxyInfo(final String hostID, final byte[] state) {
		super();
		this.proxyHostId = hostID;
		// The array is kept, not copied, and getStateAsBytes returns this same instance.
		this.pxyStateAsArray = state;
		this.proxyState = state.toString();
		myAvpType = 7;
	}

	/**
	 * Gets the current state.
	 * 
	 * @return the state.
	 * @deprecated use {@link #getStateAsBytes()} instead.
	 */
	@Deprecated
	public String getState() {
		return proxyState;
	}

	/**
	 * Sets the state of the message.
	 * 
	 * @param state
	 *            the state of the message.
	 * @deprecated use {@link #setState(byte[])} instead.
	 */
	@Deprecated
	public void setState(final String state) {
		// Only the String field changes. getStateAsBytes, equals and toString still use the byte
		// array.
		this.proxyState = state;
	}

	/**
	 * Gets the <code>Proxy-State</code> attribute.
	 * 
	 * @return the {@link #pxyStateAsArray}.
	 */
	public byte[] getStateAsBytes() {
		return pxyStateAsArray;
	}

	/**
	 * Sets the {@link #pxyStateAsArray}.
	 * 
	 * @param proxyState
	 *            the <code>Proxy-State</code> octet string.
	 */
	public void setState(final byte[] proxyState) {
		// Only the byte array changes. getState keeps returning the earlier String.
		this.pxyStateAsArray = proxyState;
	}

	/**
	 * Checks if the given object is equal to this.
	 * 
	 * @param object
	 *            the object to check.
	 * @return <code>true</code> if the given object is equal to this, otherwise
	 *         <code>false</code>.
	 */
	public boolean equals(final ProxyInfo object) {
		if (null == object) {
			return false;
		}

		// Equality uses the host id and the byte state only, and the String state is ignored.
		// Arrays.equals treats two null arrays as equal.
		if (object.proxyHostId.equals(this.proxyHostId) && Arrays.equals(pxyStateAsArray, object.getStateAsBytes())) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the Host Id.
	 * 
	 * @return the Host Id.
	 */
	public String getHostId() {
		return proxyHostId;
	}

	/**
	 * Sets the Host Id.
	 * 
	 * @param hostId
	 *            the Host Id.
	 */
	public void setHostId(final String hostId) {
		this.proxyHostId = hostId;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The state bytes are decoded with the platform default charset.
		return "Host: " + proxyHostId + " State: " + new String(pxyStateAsArray);
	}
}
