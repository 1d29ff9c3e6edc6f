/*
 * Wraps the User-Name AVP (code 1) as a UTF8String that can be created empty, from a String or
 * from an existing Avp, and is printed with its text.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * Wrapper for the User-Name AVP.
 */
public class UserNameAvp extends UTF8String {

	public static final int AVP_CODE = 1;

	public UserNameAvp(){
        super(AVP_CODE);
        myAvpType = 10;
    }

    public UserNameAvp(String pUserName) {
        super(AVP_CODE);
        // myAvpType is set to 10 before setData, the same as in the empty constructor, so both
        // forms carry the same type.
        myAvpType = 10;
        setData(pUserName);
    }

    public UserNameAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            return "UserName: " + getValue();
        } catch (AvpDataException e1) {
            return "UserName: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "User-Name";
    }

}
