package com.ericsson.pps.diameter.api.base;

/**
 * This class represents the DIAMETER Proxy-Info AVP (Attribute-Value Pair) and
 * handles the diameter proxy information. The proxy information is made up by
 * DOS-ID and state information.
 */
public class ProxyInfo {
	private String proxyHostId = "";

	private String proxyState = "";

	/**
	 * Values are stored as given, replacing the empty-string defaults.
	 */
	public ProxyInfo(String id, String state) {
		proxyHostId = id;
		proxyState = state;
	}

	/**
	 * Get state information for the DIAMETER proxy
	 * 
	 * @return the state information for the DIAMETER proxy
	 */

	public String getState() {
		return proxyState;
	}

	/**
	 * Set the state information for the DIAMETER proxy
	 * 
	 * @param st
	 *            the state information for the DIAMETER proxy
	 */
	public void setState(String st) {
		proxyState = st;
	}

	/**
	 * Compare two ProxyInfo objects for equality. The two objects are equal if
	 * their stored values of proxy host id and state are equal.
	 * 
	 * @param other
	 *            another ProxyInfo object
	 * @return true if the two objects are equal, false otherwise(also false if
	 *         given input is null)
	 */

	public boolean equals(ProxyInfo other) {
		// A null argument is never equal, so it returns false rather than throwing.
		if (other == null) {
			return false;
		}

		// Equality needs both the host id and the state to match; equal host ids with different
		// states are not equal.
		if (other.proxyHostId.equals(proxyHostId)
				&& other.proxyState.equals(proxyState))
			return true;
		return false;
	}

	/**
	 * Get the DOS-ID for the DIAMETER proxy
	 * 
	 * @return the DOS-ID for the DIAMETER proxy
	 */

	public String getHostId() {
		return proxyHostId;
	}

	/**
	 * Set the DOS-ID for the DIAMETER proxy
	 * 
	 * @param id
	 *            the DOS-ID for the DIAMETER proxy
	 */

	public void setHostId(String id) {
		proxyHostId = id;
	}

}
