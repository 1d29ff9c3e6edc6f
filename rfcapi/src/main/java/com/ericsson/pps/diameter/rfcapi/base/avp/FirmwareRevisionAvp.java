package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The Firmware-Revision AVP is of type Unsigned32 and is used to inform a Diameter 
 * peer of the revision level of the Diameter firmware of an ES.
 *
 */
public class FirmwareRevisionAvp extends Unsigned32 {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 267;

	/**
	 * Creates an empty FirmwareRevision AVP instance.
	 */
	public FirmwareRevisionAvp() {
		super(AVP_CODE);
		
		myAvpType = 3;
		
		// The P and M bits are cleared in both building constructors; an instance built from
		// another avp keeps the bits it carried.
		setPBit(false);
		setMBit(false);	
	}

	/**
	 * Creates a FirmwareRevision AVP instance.
	 * 
	 * @param data the data value.
	 */
	public FirmwareRevisionAvp(int data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		setPBit(false);
		setMBit(false);
		setData(data);
	}

	/**
	 * Creates a FirmwareRevision AVP instance.
	 * 
	 * @param data the data value.
	 */
	public FirmwareRevisionAvp(final long data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		setPBit(false);
		setMBit(false);
		// The long is cast to int, keeping its low 32 bits; 4294967295 is stored as -1, the same
		// bits on the wire.
		setData((int)data);
	}

	/**
	 * Creates an FirmwareRevision AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */	
	public FirmwareRevisionAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a placeholder text, so toString never throws.
			return "FirmwareRevision: " + getValue();
		} catch (AvpDataException e) {
			return "FirmwareRevision: (value could not be fetched)";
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
		return "Firmware-Revision";	
	}
}
