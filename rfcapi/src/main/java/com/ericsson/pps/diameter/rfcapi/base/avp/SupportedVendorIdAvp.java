/*
 * Wraps the Supported-Vendor-Id AVP (code 265) as an Unsigned32. It has the same int, long and
 * Avp-copy constructors as the other Unsigned32 wrappers and a numeric toString.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Supported-Vendor-Id AVP.
 */
public class SupportedVendorIdAvp extends Unsigned32 {

	public static final int AVP_CODE = 265;

	public SupportedVendorIdAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public SupportedVendorIdAvp(final Avp a) {
        super(a);
    }

    public SupportedVendorIdAvp(int pSupportedVendorId) {
        super(AVP_CODE);
        myAvpType = 3;
        setData(pSupportedVendorId);
    }

    public SupportedVendorIdAvp(long pSupportedVendorId) {
        super(AVP_CODE);
        myAvpType = 3;
        // The long is narrowed with an int cast, so only its low 32 bits reach setData.
        setData((int) pSupportedVendorId);
    }

    public String toString() {
        try {
            // If the value cannot be read, the catch below returns a placeholder instead of
            // throwing.
            return "SupportedVendorId: " + getValue();
        } catch (AvpDataException e1) {
            return "SupportedVendorId: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Supported-Vendor-Id";
    }

}
