/*
 * Wraps the Redirect-Max-Cache-Time AVP (code 262) as an Unsigned32 that can be set from an int or
 * a long and prints its numeric value.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Redirect-Max-Cache-Time AVP.
 */
public class RedirectMaxCacheTimeAvp extends Unsigned32 {

	public static final int AVP_CODE = 262;

	public RedirectMaxCacheTimeAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public RedirectMaxCacheTimeAvp(int pCacheTime) {
        super(AVP_CODE);
        myAvpType = 3;
        setData(pCacheTime);
    }

    public RedirectMaxCacheTimeAvp(long pCacheTime) {
        super(AVP_CODE);
        myAvpType = 3;
        // The int cast keeps only the low 32 bits of the long. For example, 4294967295L becomes
        // -1, which has the same bit pattern, while a value of 2^32 or more loses its high bits.
        setData((int) pCacheTime);
    }

    public RedirectMaxCacheTimeAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            Long cacheTime = getValue();
            return "RedirectMaxCacheTime: " + cacheTime;
        } catch (AvpDataException e1) {
            return "RedirectMaxCacheTime: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Redirect-Max-Cache-Time";
    }

}
