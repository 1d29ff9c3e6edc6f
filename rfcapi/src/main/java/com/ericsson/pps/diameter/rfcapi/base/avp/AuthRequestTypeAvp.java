/*
 * Wraps the Auth-Request-Type AVP, code 274, as an enumerated Integer32 with three named values.
 * The no-argument and int constructors set the code and myAvpType 13, and the Avp constructor
 * relies on the Integer32 copy constructor. toString reads the value and gives a label, with
 * separate fallbacks for an unnamed value and a value that cannot be read.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

public class AuthRequestTypeAvp extends Integer32 {
    private static final long serialVersionUID = -1219863547072320615L;
    public final static int AVP_CODE = 274;

    public final static int AUTHENTICATE_ONLY      = 1;
    public final static int AUTHORIZE_ONLY         = 2;
    /**
     * toString maps only these three values; setData accepts any int.
     */
    public final static int AUTHORIZE_AUTHENTICATE = 3;

    public AuthRequestTypeAvp(){
        super(AVP_CODE);        
        myAvpType = 13;
    }
    
    public AuthRequestTypeAvp(int v){
        super(AVP_CODE);
        myAvpType = 13;
        setData(v);
    }  
    
    public AuthRequestTypeAvp(Avp aAvp){
        super(aAvp);
    }

    public String toString(){
        try{
            // If the fetch throws AvpDataException, the catch returns a fixed message.
            int v = getValue();
            String valueName;
            switch(v){
                case AUTHENTICATE_ONLY:
                    valueName = "Authenticate only";
                    break;
                case AUTHORIZE_ONLY:
                    valueName = "Authorize only";
                    break;
                case AUTHORIZE_AUTHENTICATE:
                    valueName = "Authorize and authenticate";
                    break;
                default:
                    valueName = "Unknown value";
                    break;
            }
            // For example, 3 prints as "Authorize and authenticate (3)" and 5 prints as "Unknown
            // value (5)".
            return "AuthRequestType: " + valueName + " (" + v + ")";
        }catch(AvpDataException e){
            return "AuthRequestType: (value could not be fetched)";
        }
    }

    @Override
    public String getName(){
        return "Auth-Request-Type";
    }

}
