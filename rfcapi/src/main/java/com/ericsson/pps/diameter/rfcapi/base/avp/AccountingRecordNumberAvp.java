/*
 * Wraps the Accounting-Record-Number AVP, code 485, on Unsigned32, with constructors taking an
 * int, a long or an existing Avp, and a toString that prints the stored number or a fallback text.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

public class AccountingRecordNumberAvp extends Unsigned32 {
    public final static int AVP_CODE = 485;
    
    public AccountingRecordNumberAvp(){
        super(AVP_CODE);  
        myAvpType = 3;
    }
    
    public AccountingRecordNumberAvp(int v){
        super(AVP_CODE);
        myAvpType = 3;
        setData(v);
    }
    
    public AccountingRecordNumberAvp(long v){
        super(AVP_CODE);
        myAvpType = 3;
        // The int cast keeps only the low 32 bits of v, the same value the int constructor would
        // get.
        setData((int)v);
    }
    
    public AccountingRecordNumberAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        try{
            return "AccountingRecordNumber: " + getValue();
        }catch(AvpDataException e){
            return "AccountingRecordNumber: (value could not be fetched)";
        }
    }

    @Override
    public String getName(){
        return "Accounting-Record-Number";
    }

}
