package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

import java.util.LinkedList;

/**
 * This class is used for storing information about the UnitValue grouped
 * information element.
 * 
 */
public class UnitValue {

	/**
	 * This constructor allows the user to define the exponent and value of the
	 * unit using a double.
	 * 
	 * @param unitValue
	 *            the Unit-Value value.
	 */
	public UnitValue(double unitValue) {
		// Scales to value and exponent; see setValue(double).
		this.setValue(unitValue);

	}

	/**
	 * This constructor allows the user to define only the value of the unit
	 * without the exponent.
	 * 
	 * @param unitValue
	 *            the Unit-Value value.
	 */
	public UnitValue(long unitValue) {

		exponentM = 0;
		valueM = unitValue;

	}

	/**
	 * This constructor allows the user to define the Exponent and Value of the
	 * Unit-Value .
	 * 
	 * @param unitExponent
	 *            the exponent value.
	 * @param unitValue
	 *            the value.
	 */
	public UnitValue(long unitValue, int unitExponent) {

		exponentM = unitExponent;
		valueM = unitValue;

	}

	/**
	 * This constructor reads the Exponent and Value from a Unit-Value
	 * grouped AVP.
	 * 
	 * @param unitValueAvp
	 *            the Unit-Value grouped AVP.
	 */
	public UnitValue(Avp unitValueAvp) {
		// A null avp leaves value 0 and exponent 0.
		if (unitValueAvp == null)
			return;

		try {

			Object[] listElement = unitValueAvp.getDataAsGroup().toArray();

			// Decode the Unit-Value group.
			for (int i = 0; i < listElement.length; ++i) {
				switch (((Avp) listElement[i]).getAvpCode()) {
				case SRAPStack.EXPONENT:

					exponentM = ((Avp) listElement[i]).getAsInt();
					break;
				case SRAPStack.VALUE_DIGITS:
					valueM = ((Avp) listElement[i]).getAsLong();
					break;
				}
			}
		} catch (AvpDataException e) {

		}

	}

	/**
	 * This method returns the Value of the Unit-Value grouped AVP.
	 * 
	 * @return the value.
	 */
	public long getValue() {

		return valueM;

	}

	/**
	 * This method sets the Value of the Unit-Value grouped AVP.
	 * 
	 * @param value
	 *            the value.
	 */
	public void setValue(long value) {

		valueM = value;

	}

	/**
	 * This method sets the exponent and Value of the Unit-Value grouped AVP
	 * using the specified double. The UnitValue Class will automatically define
	 * the right values for the exponent and value.
	 * 
	 * @param unitValue
	 *            the unit value.
	 */
	public void setValue(double unitValue) {
		long unitV;
		int unitExp;

		// Start with a millionth factor
		unitV = Math.round(unitValue * 1000000);
		unitExp = -6;

		// Strip trailing zeros while the exponent is negative
		while ((unitV % 10 == 0) && (unitExp < 0)) {
			unitV /= 10;
			unitExp++;
		}

		exponentM = unitExp;
		valueM = unitV;
	}

	/**
	 * This method tests if the specified UnitValue contains the same values as
	 * this. This is done by converting the Unit Values to double values.
	 * 
	 * @param otherUnitValue
	 *            the UnitValue the should be compared to this.
	 * 
	 * @return true if the contents is equal, otherwise false.
	 * 
	 */
	public boolean equals(UnitValue otherUnitValue) {
		// Compares as doubles, so 25e-1 equals 250e-2. Throws NullPointerException if the argument
		// is null.
		if (getAsDouble() == otherUnitValue.getAsDouble())
			return true;
		else
			return false;

	}

	/**
	 * This method creates an avp of this instance.
	 * 
	 * @return the this instance as an avp.
	 */
	public Avp getAsAvp() {
		LinkedList tmpList = new LinkedList();

		Avp avpValueDigits = new Avp(SRAPStack.VALUE_DIGITS,
				SRAPStack.VENDOR_ID);
		avpValueDigits.setData(valueM);
		tmpList.add(avpValueDigits);

		// A zero exponent is left out of the AVP; a reader then keeps its default exponent of 0.
		if (exponentM != 0) {
			Avp avpExponent = new Avp(SRAPStack.EXPONENT, SRAPStack.VENDOR_ID);
			avpExponent.setData(exponentM);
			tmpList.add(avpExponent);
		}

		Avp newAvp = new Avp(SRAPStack.UNIT_VALUE, SRAPStack.VENDOR_ID);
		newAvp.setData(tmpList);

		return newAvp;
	}

	/**
	 * This method returns the multiplication factor for the exponent. (e.g. 1.0
	 * * 10 ^ exponent)
	 * 
	 * @return the multiplication factor.
	 */
	public double getFactor() {
		double factor;

		/* Calculate the exponent multiplication factor */
		factor = Math.pow(10, exponentM);

		return factor;

	}

	/**
	 * This method returns a double to represent the unit value using both the
	 * integer value and exponent.
	 * 
	 * @return the unit value.
	 */
	public double getAsDouble() {
		double unitValue;
		
		/* Calculate the value */
		unitValue = (double)valueM;
		// Example: value 25 and exponent -1 give 25 × 0.1 = 2.5, subject to double rounding.
		unitValue *= getFactor();
		
		return unitValue;

	}

	/**
	 * This method returns the exponent multiplication factor value.
	 * 
	 * @return the exponent multiplication factor value.
	 */
	public int getExponent() {

		return exponentM;

	}

	/**
	 * This method sets the exponent multiplication factor value.
	 * 
	 * @param exponent
	 *            the multiplication factor.
	 */
	public void setExponent(int exponent) {

		exponentM = exponent;

	}

	/**
	 * This method returns a string that describes the unit value.
	 * 
	 * @return string that describes the unit.
	 * 
	 */
	public String toString() {

		String str = new String();

		str += "Unit-Value:\n";
		str += "Value    = " + Long.toString(valueM) + "\n";
		str += "Exponent = " + Integer.toString(exponentM) + "\n";

		return str;
	}

	private int exponentM = 0;

	private long valueM = 0;

}
