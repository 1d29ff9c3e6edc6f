package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned64;

/**
 * Wraps the Accounting-Sub-Session-Id AVP, code 287, on Unsigned64, using myAvpType 4 for the
 * constructors that set the code themselves.
 */
public class AccountingSubSessionIdAvp extends Unsigned64 {
    public final static int AVP_CODE = 287;
    
    public AccountingSubSessionIdAvp(){
        super(AVP_CODE);  
        myAvpType = 4;
    }
    
    public AccountingSubSessionIdAvp(long v){
        super(AVP_CODE);
        myAvpType = 4;
        // The long goes to setData as it is, so no narrowing takes place here.
        setData(v);
    }
    
    public AccountingSubSessionIdAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        try{
            return "AccountingSubSessionId: " + getValue();
        }catch(AvpDataException e){
            return "AccountingSubSessionId: (value could not be fetched)";
        }
    }

    @Override
    public String getName(){
        return "Accounting-Sub-Session-Id";
    }

}
