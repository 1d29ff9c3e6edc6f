/*
 * Converts between a UTF-8 string AVP and plain text, returning an empty string when the data
 * cannot be decoded.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter Avp as an UTF8 String and set the value
 */

class AvpUTF8StringFilter implements AvpTypeFilter {

    public String getValue(Avp theAvp){
	String returnValue;

	try {
	    returnValue = "" + theAvp.getAsUTF8String();
	} catch (AvpDataException e) {
	    returnValue = "";
	}
	return returnValue;

    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
	// Any text is stored unchecked; the diameter-identity subclass overrides this to parse the
	// text first.
	theAvp.setData(value);
    }

    public boolean verifyValue(String inValue) {
	return true;
    }

    public int getType(){
	return 10;
    }

}
