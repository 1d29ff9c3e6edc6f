package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/**
 * This class provides a way to store an UTF8 string in an AVP, 
 * and retrieve it as a String.
 */
public class UTF8String extends Avp {

  /**
   * Constructs an iPPS Base Diameter AVP with all values set to default.
   */
  public UTF8String() {
    super();
    // 10 is this data type's type code in the Avp hierarchy. Every constructor must set it after
    // super() so the base value is overwritten.
    myAvpType = 10;
  }

  /**
   * Constructs a new iPPS Base Diameter AVP from the Avp class.
   * 
   * @param myAvp
   *          The Avp containing the AVP to create an UTF8String AVP from
   */
  public UTF8String(final Avp myAvp) {
    super(myAvp);
    myAvpType = 10;
  }

  /**
   * Constructs an iPPS Base Diameter AVP and sets the avpCode.
   * <p>
   * The avp length field will be set when the setData(String) operation is
   * performed.
   * 
   * @param code
   *          The diameter AVP code
   */
  public UTF8String(final int code) {
    super(code);
    myAvpType = 10;
  }

  /**
   * Constructs an iPPS Base Diameter AVP. Sets the avpCode and vendor id.
   * <p>
   * The avp length field will be set when the setData(String) operation is
   * performed.
   * 
   * @param code
   *          The diameter AVP code
   * @param vendorid
   *          The diameter vendor id (enterprise id)
   */
  public UTF8String(final int code, final int vendorid) {
    super(code, vendorid);
    myAvpType = 10;
  }

  /**
   * Get the value contained in this AVP.
   * 
   * @return the UTF8String contained in this AVP as a String
   */
  public String getValue() throws AvpDataException {

    // Decoding is delegated to the base class, and any failure there surfaces as AvpDataException.
    return getAsUTF8String();
  }

  /**
   * Set the value for this AVP.
   * 
   * @param data
   *          The String value to set
   */
  public void setValue(final String data) {
    setData(data);
  }

  /**
   * Set the value for this AVP.
   * 
   * @param data
   *          The byte array value to set
   */
  public void setValue(final byte[] data) {
    setData(data);
  }

  /**
   * Returns a String that represents the value of this UTF8String Avp.
   * 
   * @return a String representing this iPPSBaseUTF8String.
   * 
   */
  public String toString() {
    try {
      // If the value cannot be decoded, the name is still printed, so toString never throws
      // AvpDataException.
      return getName() + ": " + getValue();
    } catch (AvpDataException e) {
      return getName() + ": (value could not be fetched)";
    }
  }
}
