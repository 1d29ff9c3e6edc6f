package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

/** Unsigned32 */
public class Unsigned32 extends Avp {

  /** Default Constructor.
   */
  public Unsigned32() {
    super();
    // 3 is the type code for Unsigned32, set after super() in every constructor.
    myAvpType = 3;
  }

  /**
   * Contructs an iPPS Base Diameter AVP from the iPPSBaseAvp
   *
   * @param b iPPSBaseAvp containing the avp used to construct the Unsigned32
   * AVP.
   */
  public Unsigned32(final Avp b) {
    super(b);
    myAvpType = 3;
  }

  /**
   * Contructs an iPPS Base Diameter Avp, and set AvpCode.
   *
   * The avp length field will be set when the setData(long) operation is
   * completed.
   *
   * @param code the Diameter Avp code
   */
  public Unsigned32(final int code) {
    super(code);
    myAvpType = 3;
  }

  /**
   * Contructs an iPPS Base Diameter Avp, and set AvpCode and vendor id.
   *
   * The avp length field will be set when the setData(long) operation is
   * completed.
   *
   * @param avpCode the Diameter AVP code
   * @param vendorId the Diameter vendor id
   */
  public Unsigned32(final int avpCode, final int vendorId) {
    super(avpCode, vendorId);
    myAvpType = 3;
  }

  /**
   * Get the value contained in this AVP.
   * @return the unsigned int contained in this AVP as a long
   */
  public long getValue() throws AvpDataException {
    // The length is checked first so that data of any size other than 4 octets is rejected instead
    // of being read partially.
    if (getDataLength() != 4)
    {
      throw new AvpDataException("Avp length not 4 octets.");
    }
    else
    {
      return getAsUint();
    }
  }
  /**
   * Get the value contained in this AVP.
   * @return the unsigned int contained in this AVP as an int
   */
  public int getValueAsInt() throws AvpDataException {
    if (getDataLength() != 4)
    {
      throw new AvpDataException("Avp length not 4 octets.");
    }
    else
    {
      // This returns the same 4 octets as a signed int. For example, 4294967295 comes back as -1.
      return getAsInt();
    }
  }

  /**
   * Set the value for this AVP.
   * @param value the unsigned int to set as a Long.
   */
  public void setValue(final long value) {
    // Only the low 32 bits are stored. 4294967295L is stored as FF FF FF FF, and any bits above
    // bit 31 are dropped.
    setData((int) value);
  }
  /**
   * Set the value for this AVP.
   * @param value the unsigned int to set as an int.
   */
  public void setValue(final int value) {
    setData(value);
  }

  
  /**
   * Returns a String that represents the value of this Unsigned32 Avp.
   *
   * @return a String representing this iPPSBaseUnsigned32.
   *
   */
  public String toString()
  {
    try
    {
      // A bad length produces the fallback text instead of an exception.
      return getName() + ": " + getValue();
    }
    catch (AvpDataException e) {
      return getName() + ": (value could not be fetched)";
    }
  }
  

}
