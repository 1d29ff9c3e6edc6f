package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.OctetString;

import java.util.Arrays;

/**
 * The Proxy-State AVP (AVP Code 33) is of type OctetString, and contains 
 * state local information, and MUST be treated as opaque data.  
 *
 */
public class ProxyStateAvp extends OctetString {

	/**
	 * UID
	 */
	private static final long serialVersionUID = -2188986302246163791L;

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 33;
	
	/**
	 * Creates an empty ProxyState AVP instance.
	 */
	public ProxyStateAvp() {
		// No AVP type is set here, unlike the other classes, so the type is whatever OctetString
		// sets.
		super(AVP_CODE);
	}

	/**
	 * Creates a ProxyState AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ProxyStateAvp(byte[] data) {
		super(AVP_CODE);
		
		setData(data);
	}

	/**
	 * Creates a ProxyState AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ProxyStateAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		// getValue here declares no checked exception, so there is no fallback text. A null value
		// prints "null".
		return "ProxyState: " + Arrays.toString(getValue());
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
		return "Proxy-State";	
	}	
}
