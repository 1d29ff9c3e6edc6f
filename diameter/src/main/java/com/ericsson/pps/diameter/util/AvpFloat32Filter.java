/*
 * Converts between a 32-bit float AVP and its decimal text form. getValue reads and formats the
 * float, and setValue parses text and stores it. A failed parse becomes an AvpTypeFilterException.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter Avp as a Float 32 and set the value
 */
class AvpFloat32Filter implements AvpTypeFilter {
    public String getValue(Avp theAvp){
        String returnValue;

        try {
            returnValue = "" + theAvp.getAsFloat();
        } catch (AvpDataException e) {
            // An AVP whose data cannot be read as a float shows as an empty string instead of
            // raising an error.
            returnValue = "";
        }
        return returnValue;
    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
        try{
            Float floatObject = new Float(value);
            theAvp.setData(floatObject.floatValue());
        }catch(NumberFormatException e){
            throw new AvpTypeFilterException(e.getMessage());
        }
    }


    public boolean verifyValue(String inValue) {
        return true;
    }

    public int getType(){
        return 5;
    }

}
