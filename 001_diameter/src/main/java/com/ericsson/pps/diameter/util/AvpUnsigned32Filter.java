package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter integer Avp as an Unsigned 32 and set the value
 */
class AvpUnsigned32Filter implements AvpTypeFilter{
    public String getValue(Avp theAvp){
	String returnValue;

	
	try {
	    // Read as a signed int, so values of 2^31 or more show as negatives.
	    returnValue = "" + theAvp.getAsInt();
	} catch (AvpDataException e) {
	    returnValue = "";
	}
	return returnValue;
	
    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
	try{
	    // Only values in signed int range parse; "4294967295" fails even though it fits 32
	    // unsigned bits.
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
	return 3;
    }

}
