package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The Experimental-Result-Code AVP (AVP Code 298) is of type Unsigned32 and contains a vendor-assigned 
 * value representing the result of processing the request.
 * It is recommended that this AVP value be sent along with the vendor-id AVP in an Experimental-Result AVP.
 */
public class ExperimentalResultCodeAvp extends Unsigned32 {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 298;
	
	/**
	 * Creates an empty ExperimentalResultCode AVP instance.
	 */
	public ExperimentalResultCodeAvp() {
		super(AVP_CODE);
		myAvpType = 3;
	}

	/**
	 * Creates an ExperimentalResultCode AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ExperimentalResultCodeAvp(int data) {
		super(AVP_CODE);		
		myAvpType = 3;		
		// The int is stored as its 32 bits, so negative ints stand for unsigned values above
		// 2147483647.
		setData(data);
	}

	public ExperimentalResultCodeAvp(final long data) {
		super(AVP_CODE);		
		myAvpType = 3;		
		// The long is cast to int, so unsigned values above 2147483647 keep their 32 bits;
		// 4294967295 is stored as -1, the same bits.
		setData((int)data);
	}

	/**
	 * Creates an ExperimentalResultCode AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ExperimentalResultCodeAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// Any parse failure becomes a placeholder text rather than an exception.
			return "ExperimentalResultCode: " + getValue();
		} catch (AvpDataException e) {
			return "ExperimentalResultCode: (value could not be fetched)";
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
		return "Experimental-Result-Code";	
	}
}
