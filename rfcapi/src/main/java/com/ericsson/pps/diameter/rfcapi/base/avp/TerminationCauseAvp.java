/*
 * Wraps the Termination-Cause AVP (code 295), an Integer32 meant to hold one of the eight cause
 * constants numbered 1 to 8. The constructor stores the int without checking it. toString turns
 * the value into a lowercase label through a switch with one case per constant and adds the raw
 * number in parentheses.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/**
 * Wrapper for the Termination-Cause AVP.
 */
public class TerminationCauseAvp extends Integer32 {

	public static final int AVP_CODE = 295;

	/**
	 * The causes start at 1, so 0 and negative values are not among the named causes and print as
	 * unknown.
	 */
	public static final int DIAMETER_LOGOUT = 1;
    public static final int DIAMETER_SERVICE_not_PROVIDED = 2;
    public static final int DIAMETER_BAD_ANSWER = 3;
    public static final int DIAMETER_ADMINISTRATIVE = 4;
    public static final int DIAMETER_LINK_BROKEN = 5;
    public static final int DIAMETER_AUTH_EXPIRED = 6;
    public static final int DIAMETER_USER_MOVED = 7;
    public static final int DIAMETER_SESSION_TIMEOUT = 8;

    public TerminationCauseAvp(){
        super(AVP_CODE);
        myAvpType = 13;
    }

    public TerminationCauseAvp(int pTC) {
        super(AVP_CODE);
        myAvpType = 13;
        // pTC is stored without a range check, so values outside 1 to 8 are accepted and only show
        // up as unknown in toString.
        setData(pTC);
    }

    public TerminationCauseAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            int data = getValue();
            String tc = "";
            // Example: value 5 prints "TerminationCause: Diameter link broken (5)". Value 0 hits
            // the default and prints "TerminationCause: Unknown value (0)".
            switch (data) {
                case DIAMETER_LOGOUT : {
                    tc = "Diameter logout";
                    break;
                }
                case DIAMETER_SERVICE_not_PROVIDED : {
                    tc = "Diameter service not provided";
                    break;
                }
                case DIAMETER_BAD_ANSWER : {
                    tc = "Diameter bad answer";
                    break;
                }
                case DIAMETER_ADMINISTRATIVE : {
                    tc = "Diameter administrative";
                    break;
                }
                case DIAMETER_LINK_BROKEN : {
                    tc = "Diameter link broken";
                    break;
                }
                case DIAMETER_AUTH_EXPIRED : {
                    tc = "Diameter auth expired";
                    break;
                }
                case DIAMETER_USER_MOVED : {
                    tc = "Diameter user moved";
                    break;
                }
                case DIAMETER_SESSION_TIMEOUT : {
                    tc = "Diameter session timeout";
                    break;
                }
                default : {
                    tc = "Unknown value";
                    break;
                }
            }
            return "TerminationCause: " + tc + " (" + data + ")";
        } catch (AvpDataException e1) {
            // Catching AvpDataException keeps toString usable for logging an AVP whose data cannot
            // be read.
            return "TerminationCause: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Termination-Cause";
    }

}
