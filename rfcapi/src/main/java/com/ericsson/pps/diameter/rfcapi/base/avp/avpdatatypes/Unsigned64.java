package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.math.BigInteger;

/** Unsigned64 */
public class Unsigned64 extends Avp {

  /** Default Constructor.
   */
  public Unsigned64() {
    super();
    // 4 is the type code for Unsigned64, set after super() in every constructor.
    myAvpType = 4;
  }

  /**
   * Contructs an iPPS Base Diameter AVP from the iPPSBaseAvp
   *
   * @param b iPPSBaseAvp containing the avp used to construct the Unsigned64
   * AVP.
   */
  public Unsigned64(final Avp b) {
    super(b);
    myAvpType = 4;
  }

  /**
   * Contructs an iPPS Base Diameter Avp, and set AvpCode.
   *
   * The avp length field will be set when the setData(long) operation is
   * completed.
   *
   * @param code the Diameter Avp code
   */
  public Unsigned64(final int code) {
    super(code);
    myAvpType = 4;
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
  public Unsigned64(final int avpCode, final int vendorId) {
    super(avpCode, vendorId);
    myAvpType = 4;
  }

  /**
   * Get the value contained in this AVP.
   * @return the unsigned long contained in this AVP as a BigInteger
   */
  public BigInteger getValue() throws AvpDataException {
    // Anything but exactly 8 octets is rejected before it is decoded.
    if (getDataLength() != 8)
    {
      throw new AvpDataException("Avp length not 8 octets.");
    }
    else
    {
      // BigInteger keeps the full unsigned range up to 2^64-1, which a long cannot hold.
      return getAsUlong();
    }
  }
  /**
   * Get the value contained in this AVP.
   * @return long the unsigned long contained in this AVP as a long
   */
  public long getValueAsLong() throws AvpDataException {
    if (getDataLength() != 8)
    {
      throw new AvpDataException("Avp length not 8 octets.");
    }
    else
    {
      // This is a signed view of the same 8 octets. Values of 2^63 and above come back negative.
      return getAsLong();
    }
  }

  /**
   * Set the value for this AVP.
   * @param value the unsigned long to set as a BigInteger.
   */
  public void setValue(final BigInteger value) {
    // longValue() keeps only the low 64 bits. For example, 2^64-1 is stored as FF x8, and larger
    // values lose their high bits.
    setData(value.longValue());
  }
  /**
   * Set the value for this AVP.
   * @param value the unsigned long to set as a Long.
   */
  public void setValue(final long value) {
    setData(value);
  }

  
  /**
   * Returns a String that represents the value of this Unsigned64 Avp.
   *
   * @return a String representing this iPPSBaseUnsigned64.
   *
   */
  public String toString()
  {
    try
    {
      // Length errors are turned into the fallback text, so logging cannot throw.
      return getName() + ": " + getValue();
    }
    catch (AvpDataException e) {
      return getName() + ": (value could not be fetched)";
    }
  }
  

}
