/*
 * Converts between a signed 64-bit integer AVP and decimal text, returning an empty string when
 * the data cannot be read as a long.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter integer Avp as an Signed 64 and set the value
 */
class AvpInteger64Filter implements AvpTypeFilter {
	public String getValue(Avp theAvp) {
		String returnValue;

		try {
			returnValue = "" + theAvp.getAsLong();
		} catch (AvpDataException e) {
			returnValue = "";
		}
		return returnValue;
	}

	public void setValue(Avp theAvp, String value)
			throws AvpTypeFilterException {

		try {
			// The Long parser takes an optional sign and rejects text outside the signed 64-bit
			// range with NumberFormatException.
			Long longObject = new Long(value);
			theAvp.setData(longObject.longValue());
		} catch (NumberFormatException e) {
			throw new AvpTypeFilterException(e.getMessage());
		}

	}

	public boolean verifyValue(String inValue) {
		return true;
	}

	public int getType() {
		return 2;
	}

}
