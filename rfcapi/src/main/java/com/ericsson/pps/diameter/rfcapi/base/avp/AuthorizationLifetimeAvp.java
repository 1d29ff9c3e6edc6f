/*
 * Wraps the Authorization-Lifetime AVP, code 291, on Unsigned32, with int, long and Avp
 * constructors and a toString that prints the stored number or a fallback text.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AuthorizationLifetimeAvp extends Unsigned32 {
    public final static int AVP_CODE = 291;
    
    public AuthorizationLifetimeAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }
    
    public AuthorizationLifetimeAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        setData(v);
    }
    
    public AuthorizationLifetimeAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // The long is narrowed with an int cast, so only its low 32 bits reach setData.
        setData((int)v);
    }
    
    public AuthorizationLifetimeAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        try{
            // getValue can fail with AvpDataException, which falls through to the fixed text
            // below.
            return "AuthorizationLifetime: " + getValue();
        }catch(AvpDataException e){
            return "AuthorizationLifetime: (value could not be fetched)";
        }
    }

    @Override
    public String getName(){
        return "Authorization-Lifetime";
    }

}
