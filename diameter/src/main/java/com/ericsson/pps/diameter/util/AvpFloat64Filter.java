/*
 * Converts between a 64-bit float AVP and its decimal text form. getValue reads and formats the
 * double, and setValue parses text and stores it. A failed parse becomes an
 * AvpTypeFilterException.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter Avp as a Float 64 and set the value
 */
class AvpFloat64Filter implements AvpTypeFilter {

    public String getValue(Avp theAvp){
        String returnValue;

        try {
            returnValue = "" + theAvp.getAsDouble();
        } catch (AvpDataException e) {
            // An AVP whose data cannot be read as a double shows as an empty string instead of
            // raising an error.
            returnValue = "";
        }
        return returnValue;
    }

    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
        try{
            Double doubleObject = new Double(value);
            theAvp.setData(doubleObject.doubleValue());
        }catch(NumberFormatException e){
            throw new AvpTypeFilterException(e.getMessage());
        }
    }

    public boolean verifyValue(String inValue) {
        return true;
    }

    public int getType(){
        return 6;
    }

}
