/*
 * Converts between a signed 32-bit integer AVP and decimal text, returning an empty string when
 * the data cannot be read as an int.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter integer Avp as an Signed 32 and set the value
 */
class AvpInteger32Filter implements AvpTypeFilter{

    public String getValue(Avp theAvp) {
	String returnValue;

	
	try {
	    returnValue = "" + theAvp.getAsInt();
	} catch (AvpDataException e) {
	    returnValue = "";
	}
	return returnValue;
    }


    public void setValue(Avp theAvp, String value) 
	throws AvpTypeFilterException{

	try{

	    // The Integer parser takes an optional sign and rejects values outside the signed 32-bit
	    // range, such as "2147483648", with NumberFormatException.
	    Integer integerObject = new Integer(value);
	    theAvp.setData(integerObject.intValue());
	} catch(NumberFormatException e){
	    throw new AvpTypeFilterException(e.getMessage());
	}

    }


    public boolean verifyValue(String inValue) {
	return true;
    }

    public int getType(){
	return 1;
    }

}
