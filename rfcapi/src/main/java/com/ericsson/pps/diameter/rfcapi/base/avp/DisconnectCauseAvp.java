/*
 * Disconnect-Cause AVP (code 273), an Integer32 AVP tagged as Enumerated, with constants for its
 * three known causes. The instance toString reads the value with getValue and hands it to the
 * static toString(int), which turns a cause code into text. If the value cannot be read, it
 * returns a fallback message instead.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

public class DisconnectCauseAvp extends Integer32
{
    // Constants
    public static final int    AVP_CODE                    = 273;
        
    public static final int    REBOOTING               = 0;
    public static final int    BUSY                    = 1;
    public static final int    DO_NOT_WANT_TO_TALK_TO_YOU = 2;

    // Constructors
    
    public DisconnectCauseAvp()
    {
        // M-bit but no P- or V-bit
        super(AVP_CODE);
        myAvpType = AVPTYPE_ENUMERATED;
    }
    
    public DisconnectCauseAvp(int cause)
    {
        // M-bit but no P- or V-bit
        super(AVP_CODE);
        myAvpType = AVPTYPE_ENUMERATED;
        setData(cause);
    }
    
    public DisconnectCauseAvp(Avp a)
    {
        super(a);
    }
    
    // for logging purposes
    
    public String toString()
    {
        try
        {
            int value = getValue();
            return "DisconnectCause: " + toString(value);
        }
        catch (AvpDataException a)
        {
            return "DisconnectCause: (value could not be fetched)";
        }
    }
    
    /**
     * Being static, it can label a raw cause code without an AVP instance; for example, 1 gives
     * "Busy".
     */
    public static String toString(int i)
    {
        switch(i)
        {
            case REBOOTING:
                return "Rebooting";
            case BUSY:
                return "Busy";
            case DO_NOT_WANT_TO_TALK_TO_YOU:
                return "Do not want to talk to you";
            default:
                // Codes outside 0 to 2 are not rejected; for example, 7 yields "Unknown value
                // (7)".
                return "Unknown value (" + i + ")";
        }
    }
    
    public String getName()
    {
        return "Disconnect-Cause";
    }

}
