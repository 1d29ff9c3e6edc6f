/*
 * Wraps the Acct-Interim-Interval AVP, code 85, on Unsigned32, with int, long and Avp constructors
 * and a toString that prints the value or a fallback.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AcctInterimIntervalAvp extends Unsigned32 {
    public final static int AVP_CODE = 85;
    
    public AcctInterimIntervalAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }
    
    public AcctInterimIntervalAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        // The value is stored through the inherited setValue rather than setData.
        setValue(v);
    }
    
    public AcctInterimIntervalAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // The cast keeps the low 32 bits of v before setValue stores them.
        setValue((int)v);
    }
    
    public AcctInterimIntervalAvp(Avp aAvp){
        super(aAvp);
    }

    public String toString(){
        try{
            return "AcctInterimInterval: " + getValue();
        }catch(AvpDataException e){
            return "AcctInterimInterval: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Acct-Interim-Interval";
    }
}
