/*
 * Wraps the Diameter Accounting-Realtime-Required AVP, code 483, as an enumerated Integer32 value.
 * The no-argument and int constructors stamp the code and set myAvpType to 13, while the Avp
 * constructor leaves both to the Integer32 copy constructor. toString reads the value back and
 * turns it into a label.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

public class AccountingRealtimeRequiredAvp extends Integer32 {
    private static final long serialVersionUID = -1150212082055957800L;
    public final static int AVP_CODE = 483;
    
    /**
     * toString names only these three values and labels any other value as unknown.
     */
    public final static int DELIVER_AND_GRANT = 1;
    public final static int GRANT_AND_STORE = 2;
    public final static int GRANT_AND_LOSE = 3;
    
    public AccountingRealtimeRequiredAvp(){
        super(AVP_CODE);        
        myAvpType = 13;
    }
    
    public AccountingRealtimeRequiredAvp(int v){
        super(AVP_CODE);
        myAvpType = 13;
        // v is stored as given, with no check against the three constants.
        setData(v);
    }  
    
    public AccountingRealtimeRequiredAvp(Avp aAvp){
        super(aAvp);        
    }

    public String toString(){
        try{
            int v = getValue();
            String valueName;
            switch(v){
                case DELIVER_AND_GRANT:
                    valueName = "Deliver and grant";
                    break;
                case GRANT_AND_STORE:
                    valueName = "Grant and store";
                    break;
                case GRANT_AND_LOSE:
                    valueName = "Grant and lose";
                    break;
                default:
                    valueName = "Unknown value";
                    break;
            }
            // For example, 2 prints as "Grant and store (2)" and 7 prints as "Unknown value (7)".
            return "AccountingRealmTimeRequired: " + valueName + " (" + v + ")";
        }catch(AvpDataException e){
            return "AccountingRealmTimeRequired: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Accounting-Realtime-Required";
    }
}
