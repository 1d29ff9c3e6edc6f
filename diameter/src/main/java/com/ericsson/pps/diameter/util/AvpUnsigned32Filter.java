package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter integer Avp as an Unsigned 32 and set the value
 */
class AvpUnsigned32Filter implements AvpTypeFilter{
    public String getValue(Avp theAvp){
	String returnValue;

	
	try {
	    // Read as a signed int and widen to unsigned so values of 2^31 or more show correctly.
	    returnValue = "" + (theAvp.getAsInt() & 0xFFFFFFFFL);
	} catch (AvpDataException e) {
	    returnValue = "";
	}
	return returnValue;
	
    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
	try{
	    // Parse as a long so values up to 4294967295 fit the 32 unsigned bits.
	    long longValue = Long.parseLong(value);
	    if (longValue > 0xFFFFFFFFL) {
	        throw new NumberFormatException("Value out of range: " + value);
	    }
	    theAvp.setData((int) longValue);
	} catch(NumberFormatException e){
	    throw new AvpTypeFilterException(e.getMessage());
	}
    }


    public boolean verifyValue(String inValue) {
	return true;
    }

    public int getType(){
	return 3;
    }

}
