package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The Multi-Round-Time-Out AVP (AVP Code 272) is of type Unsigned32 and contains 
 * the maximum number of seconds that the home Diameter server will wait for the 
 * subscriber to respond to the authentication request after the receipt of any RAR 
 * message. 
 *
 */
public class MultiRoundTimeOutAvp extends Unsigned32 {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 272;
	
	/**
	 * Creates an empty MultiRoundTimeOut AVP instance.
	 */
	public MultiRoundTimeOutAvp() {
		super(AVP_CODE);
		
		myAvpType = 3;		
	}

	/**
	 * Creates an MultiRoundTimeOut AVP instance.
	 * 
	 * @param data the data value.
	 */
	public MultiRoundTimeOutAvp(int data) {
		super(AVP_CODE);		
		
		myAvpType = 3;		
		
		// The value is a count of seconds, stored as its 32 bits.
		setData(data);
	}
	
	/**
	 * Creates an MultiRoundTimeOut AVP instance.
	 * 
	 * @param data the data value.
	 */
	public MultiRoundTimeOutAvp(final long data) {
		super(AVP_CODE);		
		
		myAvpType = 3;		
		
		// The long is narrowed to int; values up to 4294967295 seconds keep their bits, and
		// anything larger is truncated to its low 32 bits.
		setData((int)data);
	}

	/**
	 * Creates an MultiRoundTimeOut AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public MultiRoundTimeOutAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a placeholder text instead of an exception.
			return "MultiRoundTimeOut: " + getValue();
		} catch (AvpDataException e) {
			return "MultiRoundTimeOut: (value could not be fetched)";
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
		return "Multi-Round-Time-Out";	
	}
}
