package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The Error-Message AVP.
 * Error message provided by proxies or servers, intended to help reveal the reason for such errors.
 * Each diameter proxy or server in a diameter session that sets "Result-Code" !=  DIAMETER_SUCCESS
 * must also set "Error-Reporting-Host" to its own identity, and set an "Error-Message". 
 * Furthermore, if "Result-Code" has been set to "DIAMETER_UNABLE_TO_COMPLY", the proxy or server 
 * must also include the offended AVPs in a "Failed-AVP"  AVP.
 *
 */
public class ErrorMessageAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 281;
	
	/**
	 * Creates an empty ErrorMessage AVP instance.
	 */
	public ErrorMessageAvp() {
		super(AVP_CODE);
		
		// The M bit is cleared in both constructors; an instance copied from another avp keeps
		// that avp's flags instead.
		myAvpType = 10;
		
		setMBit(false);
	}

	/**
	 * Creates a ErrorMessage AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ErrorMessageAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 10;
		
		setMBit(false);
		
		// The string goes through the UTF8String setData, so the stored data is its encoded bytes.
		setData(data);
	}

	/**
	 * Creates an ErrorMessage AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ErrorMessageAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// Data that cannot be parsed yields a placeholder text, so toString never throws
			// AvpDataException.
			return "ErrorMessageAvp: " + getValue();
		} catch (AvpDataException e) {
			return "ErrorMessageAvp: (value could not be fetched)";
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
		return "Error-Message";	
	}
}
