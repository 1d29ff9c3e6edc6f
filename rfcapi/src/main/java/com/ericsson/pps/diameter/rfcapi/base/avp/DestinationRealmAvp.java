/*
 * Destination-Realm AVP, a UTF-8 string AVP tagged as a DiameterIdentity. It mirrors
 * Destination-Host except for its code, name and log prefix.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * This class implements the Destination-Realm AVP (AVP code 283).
 */
public class DestinationRealmAvp extends UTF8String
{
    public final static int AVP_CODE = 283;

    // Constructors
    
    public DestinationRealmAvp()
    {
        // M-bit but no P-bit
        super(AVP_CODE);
        myAvpType = AVPTYPE_DIAMETERIDENTITY;
    }
    
    public DestinationRealmAvp(String realm)
    {
        // M-bit but no P-bit
        super(AVP_CODE);
        // Set after super() so that this tag replaces any tag the superclass constructor assigned.
        myAvpType = AVPTYPE_DIAMETERIDENTITY;
        setData(realm);
    }
    
    public DestinationRealmAvp(Avp a)
    {
        super(a);
    }
    
    // for logging purposes
    
    public String toString()
    {
        try
        {
            String value = this.getValue();
            return "DestinationRealm: " + value;
        }
        catch (AvpDataException a)
        {
            // Catching AvpDataException here keeps logging from failing when the stored bytes
            // cannot be decoded as a string.
            return "DestinationRealm: (value could not be fetched)";
        }
    }
    
    public String getName()
    {
        return "Destination-Realm";
    }
}
