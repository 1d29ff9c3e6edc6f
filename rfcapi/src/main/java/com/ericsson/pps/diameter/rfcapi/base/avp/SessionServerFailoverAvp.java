/*
 * Wraps the Session-Server-Failover AVP (code 271), an Integer32 meant to hold one of the int
 * constants declared here. toString maps the value to a label through a switch and appends the
 * number in parentheses.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/**
 * Wrapper for the Session-Server-Failover AVP.
 */
public class SessionServerFailoverAvp extends Integer32 {

    private static final long serialVersionUID = -4203892204662925321L;
    
    public static final int AVP_CODE = 271;

	/**
	 * Named values 0 to 3. The int constructor stores any value without checking it against them.
	 */
	public static final int REFUSE_SERVICE = 0;
    public static final int TRY_AGAIN = 1;
    public static final int ALLOW_SERVICE = 2;
    public static final int TRY_AGAIN_ALLOW_SERVICE = 3;

    public SessionServerFailoverAvp(){
        super(AVP_CODE);
        myAvpType = 13;
    }

    public SessionServerFailoverAvp(int pSSF) {
        super(AVP_CODE);
        myAvpType = 13;
        // pSSF is passed straight to setData, with no validation.
        setData(pSSF);
    }

    public SessionServerFailoverAvp(final Avp a) {
        super(a);
    }

    public String toString() {
        try {
            int data = getValue();
            String ssf = "";
            // Example: value 1 prints "SessionServerFailover: Try again (1)". A value with no case
            // label, such as 7, falls to the default and prints "SessionServerFailover: Unknown
            // value (7)".
            switch (data) {
                case REFUSE_SERVICE : {
                    ssf = "Refuse service";
                    break;
                }
                case TRY_AGAIN : {
                    ssf = "Try again";
                    break;
                }
                case ALLOW_SERVICE : {
                    ssf = "Allow service";
                    break;
                }
                default : {
                    ssf = "Unknown value";
                    break;
                }
            }
            return "SessionServerFailover: " + ssf + " (" + data + ")";
        } catch (AvpDataException e1) {
            return "SessionServerFailover: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Session-Server-Failover";
    }

}
