/*
 * Wraps the Redirect-Host-Usage AVP (code 261), an Integer32 whose value is meant to be one of the
 * int constants declared here. The constructors store the given int without checking it, and
 * toString maps the value through a switch to a readable label followed by the raw number.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/**
 * Wrapper for the Redirect-Host-Usage AVP.
 */
public class RedirectHostUsageAvp extends Integer32 {

    private static final long serialVersionUID = -5640316984993005361L;
    
	public static final int AVP_CODE = 261;

	/**
	 * Named usage values 0 through 6. No constructor or setter checks a value against them, so
	 * they are conventions for callers rather than enforced limits.
	 */
	public static final int DONT_CACHE = 0;
    public static final int ALL_SESSION = 1;
    public static final int ALL_REALM = 2;
    public static final int REALM_AND_APPLICATION = 3;
    public static final int ALL_APPLICATION = 4;
    public static final int ALL_HOST = 5;
    public static final int ALL_USER = 6;

    public RedirectHostUsageAvp(){
        super(AVP_CODE);
        myAvpType = 13;
    }

    public RedirectHostUsageAvp(int pHostUsage) {
        super(AVP_CODE);
        myAvpType = 13;
        // pHostUsage is stored as is, with no range check.
        setData(pHostUsage);
    }

    public RedirectHostUsageAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            int data = getValue();
            String hostUsage = "";
            // Example: value 3 prints "RedirectHostUsage: All - realm and application (3)". A
            // value with no case here, such as 9, falls to the default and prints
            // "RedirectHostUsage: Unknown value (9)".
            switch (data) {
                case DONT_CACHE : {
                    hostUsage = "Don't cache";
                    break;
                }
                case ALL_SESSION : {
                    hostUsage = "All - session";
                    break;
                }
                case ALL_REALM : {
                    hostUsage = "All - realm";
                    break;
                }
                case REALM_AND_APPLICATION : {
                    hostUsage = "All - realm and application";
                    break;
                }
                case ALL_APPLICATION : {
                    hostUsage = "All - application";
                    break;
                }
                case ALL_HOST : {
                    hostUsage = "All - host";
                    break;
                }
                default : {
                    hostUsage = "Unknown value";
                    break;
                }
            }
            return "RedirectHostUsage: " + hostUsage + " (" + data + ")";
        } catch (AvpDataException e1) {
            return "RedirectHostUsage: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Redirect-Host-Usage";
    }

}
