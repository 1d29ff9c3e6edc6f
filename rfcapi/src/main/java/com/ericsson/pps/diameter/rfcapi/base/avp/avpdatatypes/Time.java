package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Derived Data Format for the Time format.
 */
public class Time implements DerivedDataFormat, Cloneable {

	// Time is defined to be base 1900 but java uses 1970
	protected static final GregorianCalendar timeBase = new GregorianCalendar(
			TimeZone.getTimeZone("UTC"));
	static {
		// The Time AVP counts seconds from 1900-01-01 00:00:00 UTC, while Java counts milliseconds
		// from 1970. Every conversion here is an offset from this calendar.
		timeBase.set(1900, 0, 1, 0, 0, 0);
		// set() leaves the milliseconds of the moment of creation in place, so clear them or every
		// offset carries a random sub-second error.
		timeBase.set(Calendar.MILLISECOND, 0);
	}

	protected GregorianCalendar myTimeStamp;

	/**
	 * This is the second base. Encoded values with the top bit clear are counted from here instead
	 * of from timeBase.
	 */
	protected static final GregorianCalendar extendedTimeBase = new GregorianCalendar(
			TimeZone.getTimeZone("UTC"));
	static {

		extendedTimeBase.set(2036, 1, 7, 6, 28, 16);
		extendedTimeBase.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Create an empty Time object.
	 * 
	 */
	protected Time() {

	}

	/**
	 * Create a Time object with the value set to the one inside the given
	 * GregoianCalendar.
	 * 
	 * @param timeStamp
	 */
	public Time(GregorianCalendar timeStamp) {
		// Copy only the instant into a fresh UTC calendar. Later changes to the caller's calendar
		// do not leak in, and the zone is always UTC.
		myTimeStamp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		myTimeStamp.setTimeInMillis(timeStamp.getTimeInMillis());
	}

	/**
	 * Create a Time object with the value set to the one inside the given Date.
	 * 
	 * @param timeStamp
	 * 
	 */
	public Time(Date timeStamp) {
		myTimeStamp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		myTimeStamp.setTime(timeStamp);
	}

	/**
	 * Create a Time object initialized from the Time encoded as byte[].
	 * 
	 * @param b
	 *            byte[] containing the Time value in network byte order
	 */
	public Time(byte[] b) {
		myTimeStamp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// The four bytes are read as an unsigned big-endian count of seconds, 0 to 4294967295.
		long time = convertToUnsignedInt(b);
		// The top bit chooses the base. For example, 80 00 00 00 gives 2147483648 s after 1900,
		// while 00 00 00 10 gives 16 s after extendedTimeBase.
		if (b[0] < 0) {
			time = time * 1000 + timeBase.getTimeInMillis();
		} else {
			time = time * 1000 + extendedTimeBase.getTimeInMillis();
		}
		myTimeStamp.setTimeInMillis(time);
	}

	/**
	 * Returns the value of the Time as a GregorianCalendar.
	 * 
	 * @return GregorianCalendar with the Time value.
	 */
	public GregorianCalendar getTime() {
		return myTimeStamp;
	}

	/**
	 * This is the inverse of the byte[] constructor. Instants before extendedTimeBase are counted
	 * from 1900, and the rest from extendedTimeBase. Sub-second parts are truncated, and only the
	 * low 32 bits of the count are kept.
	 */
	public byte[] getOctetString() {
		long time = myTimeStamp.getTimeInMillis();
		if (myTimeStamp.before(extendedTimeBase)) {
			time = (time - timeBase.getTimeInMillis()) / 1000;
		} else {
			time = (time - extendedTimeBase.getTimeInMillis()) / 1000;
		}
		byte result[] = new byte[4];
		result[0] = (byte) (time >> 24);
		result[1] = (byte) (time >> 16);
		result[2] = (byte) (time >> 8);
		result[3] = (byte) (time >> 0);
		return result;
	}

	/**
	 * Fix to handle Java's missing unsigned integer
	 * 
	 * @param value
	 * @return
	 */
	private long getUnsignedByte(byte value) {
		return value & 0xFF;
	}

	/**
	 * Fix to handle Java's missing unsigned integer
	 * 
	 * @param valueB
	 * @return
	 */
	private long convertToUnsignedInt(byte[] valueB) {

		// Each byte is masked before shifting so that sign extension cannot corrupt the higher
		// bytes. This needs at least 4 bytes; any further bytes are ignored.
		return (getUnsignedByte(valueB[0]) << 24)
				+ (getUnsignedByte(valueB[1]) << 16)
				+ (getUnsignedByte(valueB[2]) << 8)
				+ (getUnsignedByte(valueB[3]));

	}

	@Override
	public String toString() {
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// The formatter uses the JVM default zone, not UTC, so the printed wall time depends on
		// the host.
		return "UTF: " + formatter.format(myTimeStamp.getTime());
	}

	public int getType() {

		return 9;
	}

	@Override
	public Time clone() {
		try {
			final Time cloned = (Time) super.clone();
			// Deep-copy the calendar, because a shallow clone would share one mutable calendar
			// between both objects.
			cloned.myTimeStamp = (GregorianCalendar) myTimeStamp.clone();
			return cloned;
		} catch (final CloneNotSupportedException thisShouldNeverHappen) {
			throw new AssertionError("Time must be Cloneable, "
					+ "and GregorianCalendar too");
		}
	}

}
