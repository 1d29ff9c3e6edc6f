/*
 * Wraps the Acct-Multi-Session-Id AVP, code 50, as text on UTF8String, using myAvpType 10 in the
 * constructors that set the code.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

public class AcctMultiSessionIdAvp extends UTF8String {
    public final static int AVP_CODE = 50;
    
    public AcctMultiSessionIdAvp(){
        super(AVP_CODE);
        myAvpType = 10;
    }
    
    public AcctMultiSessionIdAvp(String v){
        super(AVP_CODE);
        myAvpType = 10;
        // The string is passed to setData unchanged.
        setData(v);
    }
    
    public AcctMultiSessionIdAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        try{
            // getValue may throw AvpDataException, which is caught so that toString still returns
            // text.
            return "AcctMultiSessionId: " + getValue();
        }catch(AvpDataException e){
            return "AcctMultiSessionId: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Acct-Multi-Session-Id";
    }
}
