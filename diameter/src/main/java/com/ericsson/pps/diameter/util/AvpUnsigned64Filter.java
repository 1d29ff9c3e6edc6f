/*
 * Converts between an unsigned 64-bit AVP and decimal text through the signed long accessors. It
 * returns an empty string on unreadable data and wraps parse errors in AvpTypeFilterException.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

/** Filter integer Avp as an Unsigned 64 and set the value
 */
class AvpUnsigned64Filter implements AvpTypeFilter {

	public AvpUnsigned64Filter() {
		super();
	}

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
			// Long parsing limits input to the signed 64-bit range, so "18446744073709551615" is
			// rejected with NumberFormatException.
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
		return 4;
	}
}
