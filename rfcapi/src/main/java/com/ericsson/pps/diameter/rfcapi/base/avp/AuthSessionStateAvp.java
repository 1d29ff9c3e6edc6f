/*
 * Wraps the Auth-Session-State AVP, code 277, as an enumerated Integer32 with two named values.
 * The no-argument and int constructors set the code and myAvpType 13, and the copying constructor
 * takes both from the Avp it is given. toString maps the fetched value to a label.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

public class AuthSessionStateAvp extends Integer32 {
    private static final long serialVersionUID = 4781793371858704370L;
    public final static int AVP_CODE = 277;
    
    /**
     * Here the named values begin at 0, so 0 means state maintained.
     */
    public final static int STATE_MAINTAINED = 0;
    public final static int NO_STATE_MAINTAINED = 1;
    
    public AuthSessionStateAvp(){
        super(AVP_CODE);        
        myAvpType = 13;
    }
    
    public AuthSessionStateAvp(int v){
        super(AVP_CODE);
        myAvpType = 13;
        setData(v);
    }  
    
    public AuthSessionStateAvp(Avp aAvp){
        super(aAvp);        
    }

    public String toString(){
        try{
            // An AvpDataException from getValue is caught below.
            int v = getValue();
            String valueName;
            switch(v){
                case STATE_MAINTAINED:
                    valueName = "State maintained";
                    break;
                case NO_STATE_MAINTAINED:
                    valueName = "No state maintained";
                    break;
                default:
                    valueName = "Unknown value";
                    break;
            }
            // For example, 1 prints as "No state maintained (1)" and 2 prints as "Unknown value
            // (2)".
            return "AuthSessionState: " + valueName + " (" + v + ")";
        }catch(AvpDataException e){
            return "AuthSessionState: (value could not be fetched)";
        }
    }
    
    @Override
    public String getName(){
        return "Auth-Session-State";
    }

}
