package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

import java.util.LinkedList;

/**
 * Holds Unit-Type, Unit-Value and Currency-Code for a grouped AVP whose code is chosen by the
 * caller in getAsAvp.
 */
public class Unit {

	/**
     * The Unit TIME type.
     */
     public static final int TIME    = 0;
       
     /**
     * The Unit VOLUME type.
     */
     public static final int VOLUME  = 1;
     
     /**
     * The Unit EVENT type.
     */
     public static final int EVENT   = 2;
     
     /**
     * The Unit MONEY type.
     */
     public static final int MONEY   = 3;

	/**
	 * This constructor allows the user to define the Unit-Type , Unit-Value ,
	 * and Currency-Code
	 * 
	 * @param unitType
	 *            the Unit-Type value
	 * @param unitValue
	 *            the Unit-Value value
	 * @param currencyCode
	 *            the Currency-Code code
	 */
	public Unit(int unitType, double unitValue, int currencyCode) {
		unitTypeM = unitType;
		unitValueM = new UnitValue(unitValue);
		currencyCodeM = currencyCode;

	}

	/**
	 * This constructor allows the user to define the Unit-Type and Unit-Value.
	 * 
	 * @param unitType
	 *            the Unit-Type value
	 * @param unitValue
	 *            the Unit-Value value
	 */
	public Unit(int unitType, double unitValue) {

		unitTypeM = unitType;
		unitValueM = new UnitValue(unitValue);

	}

	/**
	 * This constructor allows the user to define the unit type and value group
	 * AVP
	 * 
	 * @param avpValue
	 *            the unit grouped AVP.
	 */
	public Unit(Avp avpValue) {
		// A null avp leaves all fields unset: type -1, value null and currency -1.
		if (avpValue == null)
			return;

		try {

			Object[] listElement = avpValue.getDataAsGroup().toArray();

			// Decode the unit group.
			for (int i = 0; i < listElement.length; ++i) {
				switch (((Avp) listElement[i]).getAvpCode()) {
				case SRAPStack.CURRENCY_CODE:
					currencyCodeM = ((Avp) listElement[i]).getAsInt();
					break;
				case SRAPStack.UNIT_TYPE:
					unitTypeM = ((Avp) listElement[i]).getAsInt();
					break;
				case SRAPStack.UNIT_VALUE:
					unitValueM = new UnitValue(((Avp) listElement[i]));
					break;

				}
			}
		} catch (AvpDataException e) {

		}
	}

	/**
	 * This constructor allows the user to define the Unit-Type and Unit-Value.
	 * 
	 * @param unitType
	 *            the Unit-Type value
	 * @param unitValue
	 *            the Unit-Value value
	 */
	public Unit(int unitType, UnitValue unitValue) {
		unitTypeM = unitType;
		unitValueM = unitValue;
	}

	/**
	 * This constructor allows the user to define the Unit-Type , Unit-Value ,
	 * and Currency-Code
	 * 
	 * @param unitType
	 *            the Unit-Type value
	 * @param unitValue
	 *            the Unit-Value value
	 * @param currencyCode
	 *            the Currency-Code code
	 */
	public Unit(int unitType, UnitValue unitValue, int currencyCode) {
		unitTypeM = unitType;
		unitValueM = unitValue;
		currencyCodeM = currencyCode;
	}

	/**
	 * This method tests if the specified Unit contains the same
	 * values as this.
	 * 
	 * @param otherUnit
	 *            the Unit the should be compared to this.
	 * 
	 * @return true if the contents is equal, otherwise false.
	 */
	public boolean equals(Unit otherUnit) {

		// Throws NullPointerException if otherUnit is null. A unit with no value set equals only
		// another unit with no value.
		if (unitTypeM == otherUnit.unitTypeM
				&& (unitValueM == null ? otherUnit.unitValueM == null : unitValueM.equals(otherUnit.unitValueM))
				&& currencyCodeM == otherUnit.currencyCodeM)
			return true;
		else
			return false;

	}

	/**
	 * This method creates an avp of this instance.
	 * 
	 * @param code
	 *            the AVP code of the created grouped AVP.
	 * @return this instance as an avp.
	 */
	public Avp getAsAvp(int code) {
		LinkedList tmpList = new LinkedList();

		// Add all the avps in the unit group.

		Avp avpUnitType = new Avp(SRAPStack.UNIT_TYPE, SRAPStack.VENDOR_ID);
		// Unit-Type is always written, even when it is still -1.
		avpUnitType.setData(unitTypeM);
		tmpList.add(avpUnitType);

		if (unitValueM != null)
			tmpList.add(unitValueM.getAsAvp());

		// -1 means no currency; only then is Currency-Code left out.
		if (currencyCodeM > -1) {

			Avp avpCurrencyCode = new Avp(SRAPStack.CURRENCY_CODE,
					SRAPStack.VENDOR_ID);
			avpCurrencyCode.setData(currencyCodeM);
			tmpList.add(avpCurrencyCode);
		}

		Avp newAvp = new Avp(code, SRAPStack.VENDOR_ID);
		newAvp.setData(tmpList);
		return newAvp;

	}

	/**
	 * This method returns the Unit-Type value.
	 * 
	 * @return the Unit-Type value.
	 */
	public int getUnitType() {

		return unitTypeM;

	}

	/**
	 * This method sets the Unit-Type value.
	 * 
	 * @param unitType
	 *            the Unit-Type value.
	 */
	public void setUnitType(int unitType) {

		unitTypeM = unitType;

	}

	/**
	 * This method returns the Unit-Value instance.
	 * 
	 * @return the Unit-Value instance.
	 */
	public UnitValue getUnitValueInstance() {

		return unitValueM;

	}

	/**
	 * This method returns a double to represent the Unit-Value integer value
	 * and exponent.
	 * 
	 * @return the Unit-Value double.
	 */
	public double getUnitValue() {

		// Returns 0 for an unset value, so it cannot be told apart from a zero value.
		if (unitValueM == null)
			return 0;

		return unitValueM.getAsDouble();

	}

	/**
	 * This method sets the Unit-Value instance.
	 * 
	 * @param unitValue
	 *            the Unit-Value value.
	 */
	public void setUnitValue(UnitValue unitValue) {

		unitValueM = unitValue;

	}

	/**
	 * This method sets the Unit-Value using a double.
	 * 
	 * @param unitValue
	 *            the Unit-Value value.
	 */
	public void setUnitValue(double unitValue) {

		unitValueM = new UnitValue(unitValue);

	}

	/**
	 * This method returns a string that describes the Unit.
	 * 
	 * @return string that describes the Unit.
	 */
	public String toString() {

		String str = new String();

		str += "Unit values:\n";

		// Add the unit type.
		if (unitTypeM < 0) {
			str += "Unit-Type not set.\n";
		} else {
			str += "Unit-Type     = " + Integer.toString(unitTypeM) + "\n";
		}

		// Add the unit value.
		if (unitValueM != null)
			str += unitValueM.toString();
		else
			str += "Unit-Value not set.\n";

		// Add the currency code.
		if (currencyCodeM < 0) {
			str += "Currency-Code not set.\n";
		} else {
			str += "Currency-Code = " + Integer.toString(currencyCodeM) + "\n";
		}

		return str;

	}

	/**
	 * This method returns the Currency-Code type.
	 * 
	 * @return the Currency-Code type.
	 */
	public int getCurrencyCode() {

		return currencyCodeM;

	}

	/**
	 * This method sets the Currency-Code type.
	 * 
	 * @param currencyCode
	 *            the Currency-Code type.
	 */
	public void setCurrencyCode(int currencyCode) {
		currencyCodeM = currencyCode;
	}

	private int unitTypeM = -1;

	private UnitValue unitValueM = null;

	/**
	 * -1 marks an unset currency and keeps Currency-Code out of getAsAvp.
	 */
	private int currencyCodeM = -1;

}
