package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The Error-Reporting-Host AVP, if present, indicates that the error was detected by a diameter node 
 * other than the HOST identified in the "Origin-Host"  AVP. This AVP is intended to be used for 
 * troubleshooting purpose only.
 * 
 */
public class ErrorReportingHostAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 294;	
	
	/**
	 * Creates an empty ErrorReportingHost AVP instance.
	 */
	public ErrorReportingHostAvp() {
		super(AVP_CODE);
		
		// The M bit is cleared in both building constructors; an instance built from another avp
		// keeps the flags it carried.
		myAvpType = 11;
		
		setMBit(false);
	}

	/**
	 * Creates an ErrorReportingHost AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ErrorReportingHostAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 11;
		
		setMBit(false);
		
		// The identity string is stored through the UTF8String setData as encoded bytes.
		setData(data);
	}

	/**
	 * Creates an ErrorReportingHost AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ErrorReportingHostAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a fixed placeholder text instead of an exception.
			return "ErrorReportingHost: " + getValue();
		} catch (AvpDataException e) {
			return "ErrorReportingHost: (value could not be fetched)";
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
		return "Error-Reporting-Host";	
	}
}
