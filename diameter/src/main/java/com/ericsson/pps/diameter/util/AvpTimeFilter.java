package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Filter Time Avp as a date format yyyy-MM-dd HH:mm:ss
 *  and set the value
 */
class AvpTimeFilter extends AvpUnsigned32Filter {

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every call on the
     * filter.
     */
    SimpleDateFormat myFmter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getValue(Avp theAvp){
	String returnValue;

	try{
	    // data contains the seconds since 1900-01-01.
	    // Calulate to seconds since 1970-01-01
	    long data = theAvp.getAsInt();
	    // The stored 32 bits are unsigned, so they are masked to a non-negative long before use.
	    data = data & 0xffffffffL;	    
	    // The offset turns seconds counted from 1900 into seconds counted from 1970; setValue adds
	    // the same constant, so the two are exact inverses.
	    data = (data-2208988800L);
	    Date d = new Date();
	    d.setTime(data*1000);
	    System.out.println("d = " + d);
	    returnValue = myFmter.format(d);
	} catch (AvpDataException e) {
	    // Data that cannot be read falls back to the 1970 epoch in local time.
	    returnValue = myFmter.format(new Date(0));
	}
	return returnValue;
    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
	try{

	    Date date = myFmter.parse(value);
	    // Milliseconds become whole seconds, so any fraction is dropped.
	    long data = date.getTime() / 1000L;

	    // calculate to seconds since 1900-01-01 instead of 1970-01-01
	    // (the diameter standard)
	    data = data + 2208988800L;
	    // Keeps the low 32 bits so the value fits the unsigned 32-bit field; times past that range
	    // wrap around.
	    data = data & 0xffffffffL;
	    theAvp.setData((int) data);
	} catch(ParseException e){
	    throw new AvpTypeFilterException(e.getMessage());
	}
    }


    public int getType(){
	return 9;
    }

}
