/*
 * Destination-Host AVP (code 293), a UTF-8 string AVP tagged as a DiameterIdentity. It is built
 * empty, from a string, or from an already decoded Avp. Its toString prints the value, or a
 * fallback text when the value cannot be read.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

public class DestinationHostAvp extends UTF8String
{
    public final static int AVP_CODE = 293;
    
    // Constructors
    
    public DestinationHostAvp()
    {
        // M-bit but no P-bit
        super(AVP_CODE);
        // Replaces the type tag left by the superclass constructor; the stored bytes are not
        // changed.
        myAvpType = AVPTYPE_DIAMETERIDENTITY;
    }
    
    public DestinationHostAvp(String value)
    {
        // M-bit but no P-bit
        super(AVP_CODE);
        myAvpType = AVPTYPE_DIAMETERIDENTITY;
        setData(value);
    }
    
    public DestinationHostAvp(Avp a)
    {
        super(a);
    }
    
    // for logging purposes
    
    public String toString()
    {
        try
        {
            String value = this.getValue();
            return "DestinationHost: " + value;
        }
        catch (AvpDataException a)
        {
            return "DestinationHost: (value could not be fetched)";
        }
    }
    
    public String getName()
    {
        return "Destination-Host";
    }
}
