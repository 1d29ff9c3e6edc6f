/*
 * Wraps the Vendor-Id AVP (code 266) as an Unsigned32. VendorSpecificApplicationIdAvp builds one
 * from an ApplicationId's vendor id when it writes its group.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Vendor-Id AVP.
 */
public class VendorIdAvp extends Unsigned32 {
	
	public static final int AVP_CODE = 266;
	
	public VendorIdAvp(){
		super(AVP_CODE);
		myAvpType = 3;
	}

	public VendorIdAvp(int pVendorId){
		super(AVP_CODE);
		myAvpType = 3;
		setData(pVendorId);
	}

	public VendorIdAvp(long pVendorId){
	    super(AVP_CODE);
	    myAvpType = 3;
	    // The long vendor id is cast to int, which keeps only its low 32 bits for the Unsigned32
	    // payload.
	    setData((int)pVendorId);
	}
	
	public VendorIdAvp(final Avp a) {
		super(a);
	} 
	
	public String toString() {
		try {
			return "VendorId: " + getValue();
		} catch (AvpDataException e1) {
			return "VendorId: (value could not be fetched)";
		}
	}

	@Override
	public String getName() {
		return "Vendor-Id";
	}
	
}
