package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Time;

/**
 * The Event-Timestamp field is used to record the time that the reported event occurred, in second
 * since January 1, 1900 00:00. 
 * This field is intended for use by any node including proxy or relay agents.
 * The value field of this AVP is of type "NTP Timestamp format".
 * It is made up of the concatenation of a 32-bit unsigned integer representing second since January 1, 
 * 1900 00:00 and of a 32-bit unsigned representing fractions of a second.
 *
 */
public class EventTimestampAvp extends Avp {	

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 55;

	/**
	 * Creates an empty EventTimestamp AVP instance.
	 */
	public EventTimestampAvp() {
		super(AVP_CODE);
		
		// This extends Avp directly, so the value is set and read only through Time, never as a
		// raw number.
		myAvpType = 9;
	}

	/**
	 * Creates an EventTimestamp AVP instance.
	 * 
	 * @param data the data value.
	 */
	public EventTimestampAvp(Time data) {
		super(AVP_CODE);
		
		myAvpType = 9;
		
		// The Time value is encoded by setData; the class comment gives the layout of seconds
		// since 1900 followed by a fraction of a second, 8 bytes in all.
		setData(data);
	}

	/**
	 * Creates an EventTimestamp AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public EventTimestampAvp(Avp avp) {
		super(avp);
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param value the new value.
	 */
	public void setValue(Time value) {
		setData(value);
	}

	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * 
	 * @return the value (a Time).
	 * @throws AvpDataException
	 */
	public Time getValue() throws AvpDataException {
		// A new Time is parsed from the raw data on every call, so changing the returned object
		// does not touch this AVP.
		return new Time(getData());
	}

	@Override
	public String toString() {
		try {
			// toString catches the parse failure, so logging a malformed timestamp does not throw.
			return "EventTimestamp: " + getValue();
		} catch (AvpDataException e) {
			return "EventTimestamp: (value could not be fetched)";
		}
	}

	/**
	 * Get the name of this AVP as specified in the Diameter Base RFC 3588. Useful e.g. to automatically generate
	 * log messages regarding a specific AVP.
	 * 
	 * @return name the name as in RFC 3588, or some specific constant string in case of the mandatory Vendor Specific AVP.
	 * @see VendorSpecificApplicationIdAvp
	 */
	@Override
	public String getName() {
		return "Event-Timestamp";	
	}
}
