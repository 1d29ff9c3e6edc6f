/*
 * Wraps the Result-Code AVP (code 268) as an Unsigned32. toString looks the code up in
 * DiameterResultCodes for a description and prints it next to the number.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterResultCodes;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Result-Code AVP.
 */
public class ResultCodeAvp  extends Unsigned32 {

	public static final int AVP_CODE = 268;

	public ResultCodeAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public ResultCodeAvp(int pResultCode) {
        super(AVP_CODE);
        myAvpType = 3;
        setData(pResultCode);
    }

    public ResultCodeAvp(long pResultCode) {
        super(AVP_CODE);
        myAvpType = 3;
        // As in the other Unsigned32 wrappers, only the low 32 bits of pResultCode reach setData.
        setData((int) pResultCode);
    }

    public ResultCodeAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            // getValue is called twice: once cast to int for the lookup and once for the raw
            // number. A read failure in either call drops to the placeholder.
            return "ResultCode: " + DiameterResultCodes.getResultCodeDetails((int)getValue()) + " (" + getValue() + ")";
        } catch (AvpDataException e1) {
            return "ResultCode: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Result-Code";
    }

}
