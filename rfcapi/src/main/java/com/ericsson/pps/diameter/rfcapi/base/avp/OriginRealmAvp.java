package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The Origin-Realm AVP (AVP Code 296) is of type DiameterIdentity, and contains
 * the Realm of the originator of any Diameter message, and MAY be used to route answers back
 * to the originator.
 *
 */
public class OriginRealmAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 296;
	
	/**
	 * Creates an empty OriginRealm AVP instance.
	 */
	public OriginRealmAvp() {
		super(AVP_CODE);
		
		myAvpType = 11;
	}

	/**
	 * Creates an OriginRealm AVP instance.
	 * 
	 * @param data the data value.
	 */
	public OriginRealmAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		// The realm string is stored as encoded bytes through the UTF8String setData.
		setData(data);
	}
	
	/**
	 * Creates an OriginRealm AVP instance
	 * @param avpData byte array with avp data
	 */
	public OriginRealmAvp(byte[] avpData) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		// The array is kept by reference with no copy or check, so caller changes to it alter this
		// AVP.
		this.avpData = avpData;
	}

	/**
	 * Creates an OriginRealm AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public OriginRealmAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// toString never throws; a parse failure gives a placeholder.
			return "OriginRealm: " + getValue();
		} catch (AvpDataException e) {
			return "OriginRealm: (value could not be fetched)";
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
		return "Origin-Realm";	
	}
}
