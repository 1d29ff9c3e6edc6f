/*
 * Holds a Diameter message header as five ints and serializes them in one fixed order: length
 * word, command word, vendorId, hopId, endId, 20 bytes in all. Version and length share one word,
 * flags and command code share another, and the getters and setters split them with masks.
 * Constructors set version 1, length 20 and the command code, and usually take an end-to-end id
 * from the DiameterStack singleton. Subclasses supply the body through the abstract data and AVP
 * methods and writeMessage.
 */
package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * The DiameterAbstractMessage class is the main subclass of all 
 * Diameter messages in this toolkit.
 */
public abstract class DiameterAbstractMessage {
  /**
   * Only toString reads this logger, to pick the long or the short form.
   */
  private static DiameterLogger logger = DiameterLogger
      .getLogger("com.ericsson.pps.diameter.api.base");

  public static final int ABORT_SESSION_CODE = 274;

  public static final int ACCOUNTING_CODE = 271;

  public static final int CAPABILITIES_EXCHANGE_CODE = 257;

  public static final int DEVICE_WATCHDOG_CODE = 280;

  public static final int DISCONNECT_PEER_CODE = 282;

  public static final int REAUTH_CODE = 258;

  public static final int SESSION_TERMINATION_CODE = 275;

  /**
   * Generic answer message code
   */
  public static final int GENERIC_ANSWER_CODE = 65535;

  /**
   * the 32-bit word contains version and length parts
   */
  private int lenWord;

  /**
   * the 32-bit word contains flags and code parts
   */
  private int commandWord;

  /**
   * the fifth 32-bit word
   */
  public int endId;

  /**
   * the application id
   */
  private int vendorId;

  /**
   * the fourth 32-bit word
   */
  private int hopId;

  // Masks
  protected static final int MASK_HI_BYTE = 0xFFFFFF;

  /**
   * The R, P and E masks are the top three bits of the command word, so they sit inside the flags
   * byte that getFlags returns.
   */
  protected static final int RBIT_MASK = 0x80000000;

  protected static final int PBIT_MASK = 0x40000000;

  protected static final int EBIT_MASK = 0x20000000;

  // diameter header length is 5 * 32 bits words
  public static final int HEADER_LENGTH = 20;

  // methods
  DiameterAbstractMessage(DiameterAbstractMessage msg) {
    lenWord = msg.lenWord;
    commandWord = msg.commandWord;
    endId = msg.endId;
    vendorId = msg.vendorId;
    hopId = msg.hopId;
  } // DiameterAbstractMessage()

  /**
   * Getting the end-to-end id calls DiameterStack.getInstance(), so every message built through
   * this constructor depends on that singleton.
   */
  DiameterAbstractMessage(int code) {
    setVersion(1);
    setMessageLength(HEADER_LENGTH);
    setCommandCode(code);
    setEndId(getEndToEnd());
  }

  /**
   * With setId false, endId stays 0 until it is set, for example by readHeader or setEndId.
   */
  DiameterAbstractMessage(int code, boolean setId) {
    setVersion(1);
    setMessageLength(HEADER_LENGTH);
    setCommandCode(code);
    if (setId) setEndId(getEndToEnd());
  }

  protected long timestamp = 0;

  protected static final DiameterAbstractMessage readHeader(
      DataInputStream stream, DiameterAbstractMessage message)
      throws IOException, AvpDataException {

    // The length word is assigned directly, so setMessageLength's lower bound of 20 does not apply
    // here; only the multiple-of-4 check below does.
    message.lenWord = stream.readInt();

    // If this throws, the other 16 header bytes are still unread on the stream.
    if ((message.getMessageLength() % 4) != 0)
      throw new AvpDataException("Bad message length: "
          + message.getMessageLength());

    // The timestamp is taken after the first header word arrives and only when the global switch
    // is on; otherwise it stays 0.
    if (DiameterConfig.setTimestamps)
      message.timestamp = System.currentTimeMillis();

    message.commandWord = stream.readInt();
    message.vendorId = stream.readInt();
    message.hopId = stream.readInt();
    message.endId = stream.readInt();
    return message;
  }

  protected final void writeHeader(DataOutputStream stream) throws IOException {
    stream.writeInt(lenWord);
    stream.writeInt(commandWord);
    stream.writeInt(vendorId);
    stream.writeInt(hopId);
    stream.writeInt(endId);
  } // writeHeader()

  public abstract void writeMessage(DataOutputStream stream) throws IOException;

  /* Accessor and mutator methods */

  public int getVersion() {
    // For example, lenWord 0x01000014 gives version 1 and, in getMessageLength, length 20.
    return ((lenWord >> 24) & 0xFF);
  } // getVersion()

  public void setVersion(int aVersion) {
    // Keeps the low 24 length bits and places the low 8 bits of aVersion in the top byte; higher
    // bits of aVersion are shifted out.
    lenWord = (lenWord & MASK_HI_BYTE) | ((aVersion << 24) & (~MASK_HI_BYTE));
  } // setVersion()

  public int getMessageLength() {
    return (lenWord & MASK_HI_BYTE);
  } // getMessageLength()

  // Used in message read routine
  protected void setMessageLength(int aMessageLength) throws RuntimeException,
      UnsupportedOperationException {
    // The length must be at least 20 and a multiple of 4, so 22 or 16 throws; bits above the low
    // 24 are then masked off.
    if (aMessageLength < HEADER_LENGTH || aMessageLength % 4 != 0)
      throw new RuntimeException("Invalid length: " + aMessageLength);

    lenWord = (lenWord & (~MASK_HI_BYTE)) | (aMessageLength & MASK_HI_BYTE);
  } // setMessageLength()

  public boolean canSetMessageLength() {
    return true;
  }

  public int getFlags() {
    return ((commandWord >> 24) & 0xFF);
  } // getFlags()

  public void setFlags(int aFlags) {
    // This overwrites all of R, P and E at once; for example, flags 0xC0 sets R and P and clears
    // E.
    commandWord = (commandWord & MASK_HI_BYTE)
        | ((aFlags << 24) & (~MASK_HI_BYTE));
  } // setFlags()

  public int getCommandCode() {
    return (commandWord & MASK_HI_BYTE);
  } // getCommandCode()

  public void setCommandCode(int aCommandCode) {
    // Only the low 24 bits are kept; for example, 257 leaves the flags byte unchanged.
    commandWord = (commandWord & (~MASK_HI_BYTE))
        | (aCommandCode & MASK_HI_BYTE);
  } // setCommandCode()

  public boolean isRequest() {
    return (commandWord & RBIT_MASK) != 0;
  } // isRequest()

  public void setRequestBit(boolean value) {
    if (value)
      commandWord = commandWord | RBIT_MASK;
    else
      commandWord = commandWord & (~RBIT_MASK);
  } // setRequestBit()

  public boolean isProxiable() {
    return (commandWord & PBIT_MASK) != 0;
  } // isProxiable

  public void setProxiableBit(boolean value) {
    if (value)
      commandWord = commandWord | PBIT_MASK;
    else
      commandWord = commandWord & (~PBIT_MASK);
  } // setProxiableBit()

  public boolean hasError() {
    return (commandWord & EBIT_MASK) != 0;
  } // hasError()

  public void setErrorBit(boolean value) {
    if (value)
      commandWord = commandWord | EBIT_MASK;
    else
      commandWord = commandWord & (~EBIT_MASK);
  } // setErrorBit()

  public int getVendorId() {
    return vendorId;
  } // getVendorId()

  public void setVendorId(int aVendorId) {
    vendorId = aVendorId;
  } // setVendorId()

  public int getHopId() {
    return hopId;
  } // getHopId()

  public void setHopId(int aHopId) {
    hopId = aHopId;
  } // setHopId()

  public int getEndId() {
    return endId;
  } // getEndId()

  public void setEndId(int aEndId) {
    endId = aEndId;
  } // setEndId()

  // More
  public abstract void setData(byte[] buffer);

  public abstract byte[] getData();

  public abstract List setAvps(Collection avps);

  public abstract List getAvps();

  public String toStringFull() {
    // Shows the flags byte in hex and the other fields in decimal.
    return getClass().getName() + " " + "(V=" + getVersion() + ", L="
        + getMessageLength() + ", F=0x" + Integer.toHexString(getFlags())
        + ", CC=" + getCommandCode() + ", VID=" + getVendorId() + ", HID="
        + getHopId() + ", EID=" + getEndId();
  }

  public String toString() {
    // The full form appears only when debug logging is enabled; otherwise only the end-to-end id
    // is shown.
    if (logger.isDebugLevel()) {
      return toStringFull();
    }
    return "with EID=" + getEndId();
  } // toString()

  /**
   * getEndToEnd() creates a unique end-to-end value
   * 
   * @return unique value
   */
  public int getEndToEnd() {
    // Each constructor that sets an id calls this, so the stack singleton must be usable whenever
    // messages are built.
    return DiameterStack.getInstance().getEndToEnd();
  }
} // DiameterAbstractMessage
