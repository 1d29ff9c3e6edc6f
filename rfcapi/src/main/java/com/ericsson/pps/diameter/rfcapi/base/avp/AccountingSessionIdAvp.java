/*
 * Wraps the Accounting-Session-Id AVP, code 44, as raw bytes on OctetString, without setting
 * myAvpType in any constructor.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.OctetString;

public class AccountingSessionIdAvp extends OctetString {
    public final static int AVP_CODE = 44;
    
    public AccountingSessionIdAvp(){
        super(AVP_CODE);
    }
    
    public AccountingSessionIdAvp(byte [] v){
        super(AVP_CODE);
        setData(v);
    }
    
    public AccountingSessionIdAvp(Avp aAvp){
        super(aAvp);        
    }
    
    public String toString(){
        // byteArrayToString renders the bytes returned by getValue, and this method has no
        // AvpDataException handling.
        return "AccountingSessionId: " + byteArrayToString(getValue());
    }

    @Override
    public String getName(){
        return "Accounting-Session-Id";
    }

}
