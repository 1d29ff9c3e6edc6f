/*
 * Wraps the Auth-Application-Id AVP, code 258, on Unsigned32. Each constructor sets myAvpType to
 * 3, the copying one included.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AuthApplicationIdAvp extends Unsigned32 {
    public final static int AVP_CODE = 258;
    
    public AuthApplicationIdAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public AuthApplicationIdAvp(Avp aAvp){
        super(aAvp);
        // This line resets the type taken from aAvp to 3.
        myAvpType = 3;
    }
    
    public AuthApplicationIdAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        setData(v);
    }
    
    public AuthApplicationIdAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // Narrowing to int passes only the low 32 bits of v on to setData.
        setData((int)v);
    }

    public String toString(){
        try{
            return "AuthApplicationId: " + getValue();
        }catch(AvpDataException e){
            return "AuthApplicationId: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Auth-Application-Id";
    }
}
