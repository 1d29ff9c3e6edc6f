/*
 * Wraps the Acct-Application-Id AVP, code 259, on Unsigned32. Each constructor in this class sets
 * myAvpType to 3, including the one that copies an existing Avp.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AcctApplicationIdAvp extends Unsigned32 {
    public final static int AVP_CODE = 259;
    
    public AcctApplicationIdAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public AcctApplicationIdAvp(Avp aAvp){
        super(aAvp);
        // After the copy, myAvpType is overwritten with 3, whatever value the copied Avp carried.
        myAvpType = 3;
    }
    
    public AcctApplicationIdAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        setData(v);
    }
    
    public AcctApplicationIdAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // Only the low 32 bits of v survive the cast.
        setData((int)v);
    }

    public String toString(){
        try{
            return "AcctApplicationId: " + getValue();
        }catch(AvpDataException e){
            return "AcctApplicationId: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Acct-Application-Id";
    }
}
