/*
 * Wraps the Auth-Grace-Period AVP, code 276, on Unsigned32, with int, long and Avp constructors
 * and a toString that prints the stored number or a fallback.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AuthGracePeriodAvp extends Unsigned32 {
    public final static int AVP_CODE = 276;
    
    public AuthGracePeriodAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }
    
    public AuthGracePeriodAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        setData(v);
    }
    
    public AuthGracePeriodAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // The int cast keeps only the low 32 bits of v.
        setData((int)v);
    }
    
    public AuthGracePeriodAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        try{
            // The label printed here differs from the name that getName returns.
            return "AuthGracePeriodAvp: " + getValue();
        }catch(AvpDataException e){
            return "AuthGracePeriodAvp: (value could not be fetched)";
        }
    }

    @Override
    public String getName(){
        return "Auth-Grace-Period";
    }

}
