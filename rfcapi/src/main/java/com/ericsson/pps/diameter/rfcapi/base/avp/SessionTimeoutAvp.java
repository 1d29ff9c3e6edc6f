/*
 * Wraps the Session-Timeout AVP (code 27) as an Unsigned32 that is set from an int or a long and
 * printed as its number.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Session-Timeout AVP.
 */
public class SessionTimeoutAvp extends Unsigned32 {

	public static final int AVP_CODE = 27;

	public SessionTimeoutAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public SessionTimeoutAvp(int pSessionTimeout) {
        super(AVP_CODE);
        myAvpType = 3;
        setData(pSessionTimeout);
    }

    public SessionTimeoutAvp(long pSessionTimeout) {
        super(AVP_CODE);
        myAvpType = 3;
        // Casting to int keeps the low 32 bits, so a long beyond the 32-bit range loses its high
        // bits; for example, 4294967296L becomes 0.
        setData((int) pSessionTimeout);
    }

    public SessionTimeoutAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            return "SessionTimeout: " + getValue();
        } catch (AvpDataException e1) {
            return "SessionTimeout: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Session-Timeout";
    }

}
