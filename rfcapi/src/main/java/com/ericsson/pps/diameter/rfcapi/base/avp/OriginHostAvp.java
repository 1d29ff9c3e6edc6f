package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The Origin-Host AVP (AVP Code 264) is of type DiameterIdentity, and identifies
 * the endpoint that originated the Diameter message. Relay agents MUST NOT modify this AVP.
 *
 */
public class OriginHostAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 264;
	
	/**
	 * Creates an empty OriginHost AVP instance.
	 */
	public OriginHostAvp() {
		super(AVP_CODE);
		
		myAvpType = 11;
	}

	/**
	 * Creates an OriginHost AVP instance.
	 * 
	 * @param data the data value.
	 */
	public OriginHostAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		// The host identity string is stored as encoded bytes through the UTF8String setData.
		setData(data);
	}
	
	/**
	 * Creates an OriginHost AVP instance
	 * @param avpData byte array with avp data
	 */
	public OriginHostAvp(byte[] avpData) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		// The array is stored by reference and not copied, so later changes to it by the caller
		// show up in this AVP.
		this.avpData = avpData;
	}

	/**
	 * Creates an OriginHost AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public OriginHostAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure yields a placeholder text.
			return "OriginHost: " + getValue();
		} catch (AvpDataException e) {
			return "OriginHost: (value could not be fetched)";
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
		return "Origin-Host";	
	}
}
