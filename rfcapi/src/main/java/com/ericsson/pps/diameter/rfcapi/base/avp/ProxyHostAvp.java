package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The Proxy-Host AVP (AVP Code 280) is of type DiameterIdentity, and identifies the Diameter 
 * proxy host that originated this Proxy-Info AVP. This AVP MUST only be present in Proxy-Info AVPs 
 * added by Diameter proxies. When present, this AVP can contain a FQDN or an IP address or a valid 
 * URI in any acceptable format as specified in [RFC3986]
 */
public class ProxyHostAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 280;
	
	/**
	 * Creates an empty ProxyHost AVP instance.
	 */
	public ProxyHostAvp() {
		super(AVP_CODE);
		
		myAvpType = 11;
	}

	/**
	 * Creates an ProxyHost AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ProxyHostAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		// The identity is stored as encoded string bytes and is not checked to be an FQDN, IP
		// address or URI.
		setData(data);
	}

	/**
	 * Creates an ProxyHost AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ProxyHostAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a placeholder text.
			return "ProxyHost: " + getValue();
		} catch (AvpDataException e) {
			return "ProxyHost: (value could not be fetched)";
		}
	}

	/**
	 * Get the name of this AVP as specified in the Diameter Base RFC 3588. Useful e.g. to automatically generate
	 * log messages regarding a specific AVP.
	 * 
	 * @return name the name as in RFC 3588, or some specific constant string in case of the mandatory Vendor Specific AVP.
	 * @see VendorSpecificApplicationIdAvp
	 */
	@Override
	public String getName() {
		return "Proxy-Host";	
	}	
}
