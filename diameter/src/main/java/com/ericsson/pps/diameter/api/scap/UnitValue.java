package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

import java.util.LinkedList;
import java.util.List;

/**
 * A Unit-Value contains a certain partial or full value of a Unit.
 * This class contains several methods to support all possible value
 * operations: from double to long and vice-versa. Since even this
 * allows for very small values, the class also advances support for
 * the exponent (to scale a value in a significant manner).
 */
public class UnitValue
{

  /**
   * Creates a new UnitValue with a certain value. The exponent part
   * of the UnitValue will automatically be calculated.
   *
   * @param valueP The desired double value.
   */
  public UnitValue( double valueP)
  {
    // The value is stored with six decimal places at most; see setValue(double).
    setValue(valueP);
  }

  /**
   * Creates a new UnitValue with a certain value. The exponent part
   * of the UnitValue will not be used (0).
   *
   * @param valueP The desired long value.
   */
  public UnitValue( long valueP)
  {
    exponentM = 0;
    valueM = valueP;
  }

  /**
   * Creates a new UnitValue with a certain value and exponent.
   *
   * @param valueP The desired long value.
   * @param exponentP The desired exponent.
   */
  public UnitValue( long valueP, int exponentP)
  {
    exponentM = exponentP;
    valueM = valueP;
  }

  /**
   * Creates a new UnitValue object. Exponent and value will be decoded,
   * via the use of the body of an Avp.
   *
   * @param unitValueAvp AVP containing the components of this UnitValue object (exponent and value).
   */
  public UnitValue( Avp unitValueAvp)
  {
    // A null AVP leaves value 0 and exponent 0.
    if (unitValueAvp == null)
      return;

    try
    {
      // Pick parameters
      Object[] unitValuesA = unitValueAvp.getDataAsGroup().toArray();

      for ( int i = 0; i < unitValuesA.length; i++)
      {
        switch (((Avp) unitValuesA[i]).getAvpCode())
        {
          case SCAPStack.VALUE_DIGITS:
            // If parsing fails partway, members read so far are kept and the rest stay 0.
            valueM = ((Avp) unitValuesA[i]).getAsLong();
            break;
          case SCAPStack.EXPONENT:
            exponentM = ((Avp) unitValuesA[i]).getAsInt();
            break;
        }
      }
    }
    catch ( AvpDataException ade) {}
  }

  /**
   * Retrieve the value of this UnitValue. This long value
   * should be multiplied with an exponent (10^exp) to get
   * the full value in double-format.
   *
   * @return The long value of this UnitValue.
   */
  public long getValue()
  {
    return valueM;
  }

  /**
   * Set a new value for this UnitValue
   *
   * @param valueP New long value
   */
  public void setValue( long valueP)
  {
    valueM = valueP;
  }

  /**
   * Set a new value for this UnitValue
   *
   * @param valueP New double value
   */
  public void setValue( double valueP)
  {
    // Rounds to six decimals, for example 1.2345678 becomes 1234568 at -6 and 0.29 becomes 29 at -2.
    // Values above about 9.2e12 do not fit a long, and 0.0000001 becomes 0.
    long value = Math.round(valueP*1000000);

    int exponent = -6;

    // Strips trailing zeros while keeping the exponent at or below 0, for example 2.5 → 2500000 at
    // -6 → 25 at -1, and 3.0 → 3 at 0. A zero value leaves the loop with exponent 0.
    while ( (value % 10 == 0) && (exponent < 0))
    {
      value = value / 10;
      exponent++;
    }

    exponentM = exponent;
    valueM = value;
  }

  /**
   * Check if desired unitValue is equal to current one.
   *
   * @param unitValue UnitValue to compare with
   *
   * @return true if the double values of both units are equal
   */
  public boolean equals( UnitValue unitValue)
  {
    // Exact double comparison, so 25 at -1 and 250 at -2 are equal but rounding in Math.pow can
    // make equal amounts differ. Throws NullPointerException on a null argument.
    if (getAsDouble() == unitValue.getAsDouble())
      return true;

    return false;
  }

  /**
   * Turn an UnitValue into an AVP.
   *
   * @return AVP containing UnitValue with the exponent and value part.
   */
  public Avp getAsAvp()
  {
    List dataList = new LinkedList();
    Avp avp;

    avp = new Avp( SCAPStack.VALUE_DIGITS, SCAPStack.VENDOR_ID);
    avp.setData( valueM);
    dataList.add( avp);

    // An exponent of 0 is left out; a reader of this AVP then gets the exponent default of 0.
    if (exponentM != 0)
    {
      avp = new Avp( SCAPStack.EXPONENT, SCAPStack.VENDOR_ID);
      avp.setData( exponentM);
      dataList.add(avp);
    }

    avp = new Avp( SCAPStack.UNIT_VALUE, SCAPStack.VENDOR_ID);
    avp.setData(dataList);

    return avp;
  }

  /**
   * Retrieve the factor part of the UnitValue, which
   * is 10^exponent.
   *
   * @return Factor part of the UnitValue
   */
  public double getFactor()
  {
    // A negative exponent gives a fractional factor, for example -2 gives 0.01.
    return Math.pow( 10.0, (double)exponentM);
  }

  /**
   * Get the correct value of the UnitValue as a double format.
   *
   * @return double containing the UnitValue
   */
  public double getAsDouble()
  {
    return ((double)valueM)*getFactor();
  }

  /**
   * Get the exponent of this UnitValue.
   *
   * @return The exponent of this UnitValue
   */
  public int getExponent()
  {
    return exponentM;
  }

  /**
   * Set a new exponent for the UnitValue.
   *
   * @param exponentP The new exponent.
   */
  public void setExponent( int exponentP)
  {
    exponentM = exponentP;
  }

  /**
   * This method will retrieve all values from this UnitValue in a string.
   *
   * @return Contents of this UnitValue.
   */
  public String toString()
  {
    String buf = new String();

    buf = buf.concat("Unit-Value:\n");
    buf = buf.concat("Value    = "+Long.toString(valueM)+"\n");
    buf = buf.concat("Exponent = "+Integer.toString(exponentM)+"\n");

    return buf;
  }

  // Exponent and value of an UnitValue.
  private int exponentM = 0;
  private long valueM = 0;

}
