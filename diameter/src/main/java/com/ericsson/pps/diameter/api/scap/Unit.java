package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;

import java.util.LinkedList;
import java.util.List;

/**
 * A Unit is composed of a Unit-Type (Time, Volume, Event or Money)
 * and a Unit-Value (could also be money).
 */
public class Unit
{
  // Unit types
  public static final int TIME    = 0,
                          VOLUME  = 1,
                          EVENT   = 2,
                          MONEY   = 3;

  /**
   * Creates a Unit with a certain Type, Value and currency code.
   *
   * @param unitTypeP Type of the Unit.
   * @param value Value of the Unit.
   * @param currencyCodeP Currency code.
   */
  public Unit( int unitTypeP, double value, int currencyCodeP)
  {
    unitTypeM = unitTypeP;
    unitValueM = new UnitValue(value);
    currencyCodeM = currencyCodeP;
  }

  /**
   * Creates a Unit with a certain Type and Value.
   *
   * @param unitTypeP Type of the Unit.
   * @param value Value of the Unit.
   */
  public Unit( int unitTypeP, double value)
  {
    unitTypeM = unitTypeP;
    unitValueM = new UnitValue(value);
  }

  /**
   * Creates a Unit object from a Avp.
   *
   * @param unitAvp Avp containing a unit (eg. G-S-U)
   */
  public Unit( Avp unitAvp)
  {
    // A null AVP leaves type and currency at -1 and the value null.
    if (unitAvp == null)
      return;

    try
    {
      // A data error stops parsing quietly, keeping the fields read before it; unknown member
      // codes are ignored and repeated ones overwrite.
      Object[] unitAvpsA = unitAvp.getDataAsGroup().toArray();

      for ( int i = 0; i < unitAvpsA.length; i++)
      {
        switch (((Avp) unitAvpsA[i]).getAvpCode())
        {
          case SCAPStack.UNIT_TYPE:
            unitTypeM = ((Avp) unitAvpsA[i]).getAsInt();
            break;
          case SCAPStack.UNIT_VALUE:
            // Multiplying a UnitValue built from a missing or partial group gives a value and
            // exponent that default to 0.
            unitValueM = new UnitValue(((Avp) unitAvpsA[i]));
            break;
          case SCAPStack.CURRENCY_CODE:
            currencyCodeM = ((Avp) unitAvpsA[i]).getAsInt();
            break;
        }
      }
    }
    catch ( AvpDataException ade) {}
  }

  /**
   * Creates a new Unit object from desired type and unitValue.
   *
   * @param unitTypeP Type of the Unit.
   * @param unitValueP Value of the Unit.
   *
   * @see UnitValue
   */
  public Unit( int unitTypeP, UnitValue unitValueP)
  {
    unitTypeM = unitTypeP;
    unitValueM = unitValueP;
  }

  /**
   * Creates a new Unit object from desired type, unitValue
   * and currency code.
   *
   * @param unitTypeP Type of the Unit.
   * @param unitValueP Value of the Unit.
   * @param currencyCodeP Currency code.
   *
   * @see UnitValue
   */
  public Unit( int unitTypeP, UnitValue unitValueP, int currencyCodeP)
  {
    unitTypeM = unitTypeP;
    unitValueM = unitValueP;
    currencyCodeM = currencyCodeP;
  }

  /**
   * Compares the currently loaded Unit to a desired one.
   *
   * @param unit Unit to compare with.
   *
   * @return true if all parameters are equal.
   */
  public boolean equals( Unit unit)
  {
    // Throws NullPointerException if unit is null; compares values
    // numerically as doubles. It overloads rather than overrides Object.equals.
    if (unitTypeM == unit.unitTypeM)
      if (unitValueM == null ? unit.unitValueM == null : unitValueM.equals( unit.unitValueM))
        if (currencyCodeM == unit.currencyCodeM)
          return true;

    return false;
  }

  /**
   * Turns a Unit object into an AVP.
   *
   * @param avpCode AVP code to be used when creating the AVP.
   *
   * @return AVP containing the unit type and value
   */
  public Avp getAsAvp( int avpCode)
  {
    List dataList = new LinkedList();
    
    // Add unit type as avp
    Avp unitTypeAvp = new Avp( SCAPStack.UNIT_TYPE, SCAPStack.VENDOR_ID);
    // The type is always written, even when unset, in which case -1 goes on the wire.
    unitTypeAvp.setData( unitTypeM);
    dataList.add( unitTypeAvp);
    
    // Add value
    if (unitValueM != null)
      dataList.add( unitValueM.getAsAvp());
    
    // Add currency
    if (currencyCodeM > -1)
    {
      Avp currencyCodeAvp = new Avp( SCAPStack.CURRENCY_CODE, SCAPStack.VENDOR_ID);
      currencyCodeAvp.setData( currencyCodeM);
      dataList.add( currencyCodeAvp);
    }

    // Return G-S-U, R-S-U, etc Avp
    Avp unitAvp = new Avp( avpCode, SCAPStack.VENDOR_ID);
    unitAvp.setData(dataList);
    
    return unitAvp;
  }

  /**
   * Retrieve the currently set Unit Type.
   *
   * @return Type of the Unit.
   */
  public int getUnitType()
  {
    return unitTypeM;
  }

  /**
   * Set a custom value for the Unit Type of this Unit.
   *
   * @param unitType Custom value.
   */
  public void setUnitType( int unitType)
  {
    unitTypeM = unitType;
  }

  /**
   * Retrieve the Unit Value, as a UnitValue object.
   *
   * @return Unit Value
   *
   * @see UnitValue
   */
  public UnitValue getUnitValueInstance()
  {
    return unitValueM;
  }

  /**
   * Retrieve a Unit Value as double.
   *
   * @return Unit-Value as double.
   */
  public double getUnitValue()
  {
    // A missing value reads as 0, so an unset value cannot be told apart from zero here.
    if (unitValueM == null)
      return 0;
    
    return unitValueM.getAsDouble();
  }

  /**
   * Set a new UnitValue.
   *
   * @param unitValueP UnitValue to load into this Unit.
   *
   * @see UnitValue
   */
  public void setUnitValue( UnitValue unitValueP)
  {
    unitValueM = unitValueP;
  }

  /**
   * Set a new double, which will be translated into
   * an UnitValue.
   *
   * @param value double containing the Unit Value.
   */
  public void setUnitValue( double value)
  {
    unitValueM = new UnitValue(value);
  }

  /**
   * This method will retrieve all values from this Unit in a string.
   *
   * @return Contents of this Unit.
   */
  public String toString()
  {
    String buffStr = new String();
    
    buffStr = buffStr.concat("Unit values:\n");
    
    // Negative values are the unset markers set by the field initialisers.
    if (unitTypeM < 0)
      buffStr = buffStr.concat("Unit-Type not set.\n");
    else
      buffStr = buffStr.concat( "Unit-Type     = "+Integer.toString(unitTypeM)+"\n");

    if (unitValueM != null)
      buffStr = buffStr.concat(unitValueM.toString());
    else
      buffStr = buffStr.concat("Unit-Value not set.\n");

    if (currencyCodeM < 0)
      buffStr = buffStr.concat("Currency-Code not set.\n");
    else
      buffStr = buffStr.concat( "Currency-Code = "+Integer.toString(currencyCodeM)+"\n");

    return buffStr;
  }

  /**
   * Retrieve the currently set Currency Code.
   *
   * @return Currency code of the Unit.
   */
  public int getCurrencyCode()
  {
    return currencyCodeM;
  }

  /**
   * Set a new currency code for this Unit.
   *
   * @param currencyCodeP New currency code to load into this Unit.
   */
  public void setCurrencyCode( int currencyCodeP)
  {
    currencyCodeM = currencyCodeP;
  }

  // Type, Value and Currency code of a Unit
  private int unitTypeM = -1;
  private UnitValue unitValueM = null;
  /**
   * -1 marks unset for both int fields; getAsAvp and toString rely on it.
   */
  private int currencyCodeM = -1;

}
