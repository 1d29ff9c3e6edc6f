/*
 * Wraps the Route-Record AVP (code 282) as a UTF8String, built empty, from a String, from raw
 * bytes or from an existing Avp.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * Wrapper for the Route-Record AVP.
 */
public class RouteRecordAvp extends UTF8String {

	public static final int AVP_CODE = 282;

	public RouteRecordAvp(){
        super(AVP_CODE);
    }

    public RouteRecordAvp(String pRecord) {
        super(AVP_CODE);
        setData(pRecord);
    }
    public RouteRecordAvp(byte[] data){
        super(AVP_CODE);
        myAvpType = 11;
        // The caller's array is assigned directly, with no copy or UTF-8 check, so the AVP shares
        // it and later writes to that array change this AVP's data.
        avpData = data;
    }

    public RouteRecordAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            return "RouteRecord: " + getValue();
        } catch (AvpDataException e1) {
            return "RouteRecord: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Route-Record";
    }

}
