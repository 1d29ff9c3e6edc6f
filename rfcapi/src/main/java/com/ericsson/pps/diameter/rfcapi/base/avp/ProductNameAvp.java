package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * The OPTIONAL Product-Name AVP (AVP Code 269) is of type UTF8String, and contains the vendor/product name assigned to 
 * the Diameter product by the vendor in question. Uniqueness of product names is vendor specific.
 *
 */
public class ProductNameAvp extends UTF8String {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 269;
	
	/**
	 * Creates an empty ProductNameAvp instance.
	 */
	public ProductNameAvp() {
		super(AVP_CODE);
		
		myAvpType = 10;
		
		// Both bits are cleared when built here; an instance built from another avp keeps the bits
		// it came with.
		setPBit(false);
		setMBit(false);
	}

	/**
	 * Creates an ProductNameAvp instance.
	 * 
	 * @param data the data value.
	 */
	public ProductNameAvp(String data) {
		super(AVP_CODE);
		
		myAvpType = 10;
		
		setPBit(false);
		setMBit(false);
		
		setData(data);
	}

	/**
	 * Creates an ProductNameAvp instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */	
	public ProductNameAvp(Avp avp) {
		super(avp);	
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a placeholder text instead of an exception.
			return "ProductName: " + getValue();
		} catch (AvpDataException e) {
			return "ProductName: (value could not be fetched)";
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
		return "Product-Name";	
	}	
}
