/*
 * Wraps the Accounting-Record-Type AVP, code 480, as an enumerated Integer32 with four named
 * values. The no-argument and int constructors set the code and myAvpType 13, and the Avp
 * constructor takes both from the Integer32 copy constructor. toString fetches the value and maps
 * it to a readable record kind, or to a fallback text when the value cannot be read.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

public class AccountingRecordTypeAvp extends Integer32 {
    private static final long serialVersionUID = -4115416871580021452L;
    public final static int AVP_CODE = 480;
    
    public final static int EVENT_RECORD = 1;
    public final static int START_RECORD = 2;
    public final static int INTERIM_RECORD = 3; 
    /**
     * toString recognizes only these four values; setData accepts any int.
     */
    public final static int STOP_RECORD   = 4;
    
    public AccountingRecordTypeAvp(){
        super(AVP_CODE);        
        myAvpType = 13;
    }
    
    public AccountingRecordTypeAvp(int v){
        super(AVP_CODE);
        myAvpType = 13;
        setData(v);
    }  
    
    public AccountingRecordTypeAvp(Avp aAvp){
        super(aAvp);        
    }

    public String toString(){
        try{
            // getValue can throw AvpDataException, which the catch below turns into a fixed
            // message.
            int v = getValue();
            String valueName;
            switch(v){
                case EVENT_RECORD:
                    valueName = "Event record";
                    break;
                case START_RECORD:
                    valueName = "Start record";
                    break;
                case INTERIM_RECORD:
                    valueName = "Interim record";
                    break;
                case STOP_RECORD:
                    valueName = "Stop record";
                    break;
                default:
                    valueName = "Unknown value";
                    break;
            }
            // For example, 3 yields "Interim record (3)" and 0 yields "Unknown value (0)".
            return "AccountingRecordType: " + valueName + " (" + v + ")";
        }catch(AvpDataException e){
            return "AccountingRecordType: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Accounting-Record-Type";
    }
}
