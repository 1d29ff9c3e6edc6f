package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Address;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DerivedDataFormat;
import com.ericsson.pps.diameter.rfcapi.util.ConversionHelper;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements a Diameter AVP.<br>
 * The fields in the AVP header are sent in network byte order and are
 * defined as follows:
 * 
 * <pre>
 *  0                   1                   2                   3
 *  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |                           AVP Code                            |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |V M P r r r r r|                AVP Length                     |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |                        Vendor-ID (opt)                        |
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * |    Data ...
 * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * </pre>
 * 
 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Address
 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DerivedDataFormat
 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.OctetString
 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32
 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String
 */
public class Avp implements Serializable {
    /**
     * Shared by all instances; toString only adds the byte dump when this logger is at debug
     * level.
     */
    private static DiameterLogger logger = DiameterLogger
            .getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * Header fields. Only the lowest byte of flags is used, and bit 0x80 (V) decides whether
     * vendorId is written or read.
     */
    protected int avpCode = 0;
    protected int flags = 0;
    /**
     * Flag bits in the header's first octet: V is 0x80, M is 0x40 and P is 0x20. The remaining
     * five bits are reserved and are kept only when set through setFlags.
     */
    protected static final int PFLAG_MASK = 0x20;
    protected static final int MFLAG_MASK = 0x40;
    protected static final int VFLAG_MASK = 0x80;
    protected int vendorId = 0;
    /**
     * Holds the payload only, without header or padding. It starts empty so the length and
     * serialisation methods work before any data is set.
     */
    protected byte[] avpData = new byte[0];
    /**
     * Represents AVP type OctetString in some methods of the class.
     */
    public static final int AVPTYPE_OCTETSTRING = 0;
    /**
     * Represents AVP type Integer32 in some methods of the class.
     */
    public static final int AVPTYPE_INTEGER32 = 1;
    /**
     * Represents AVP type Integer64 in some methods of the class.
     */
    public static final int AVPTYPE_INTEGER64 = 2;
    /**
     * Represents AVP type Unsigned32 in some methods of the class.
     */
    public static final int AVPTYPE_UNSIGNED32 = 3;
    /**
     * Represents AVP type Unsigned64 in some methods of the class.
     */
    public static final int AVPTYPE_UNSIGNED64 = 4;
    /**
     * Represents AVP type Float32 in some methods of the class.
     */
    public static final int AVPTYPE_FLOAT32 = 5;
    /**
     * Represents AVP type Float64 in some methods of the class.
     */
    public static final int AVPTYPE_FLOAT64 = 6;
    /**
     * Represents AVP type Grouped in some methods of the class.
     */
    public static final int AVPTYPE_GROUPED = 7;
    /**
     * Represents AVP type Address in some methods of the class.
     */
    public static final int AVPTYPE_ADDRESS = 8;
    /**
     * Represents AVP type Time in some methods of the class.
     */
    public static final int AVPTYPE_TIME = 9;
    /**
     * Represents AVP type UTF8String in some methods of the class.
     */
    public static final int AVPTYPE_UTF8STRING = 10;
    /**
     * Represents AVP type DiameterIdentity in some methods of the class.
     */
    public static final int AVPTYPE_DIAMETERIDENTITY = 11;
    /**
     * Represents AVP type DiameterURI in some methods of the class.
     */
    public static final int AVPTYPE_DIAMETERURI = 12;
    /**
     * Represents AVP type Enumerated in some methods of the class.
     */
    public static final int AVPTYPE_ENUMERATED = 13;
    /**
     * Represents AVP type IPFilterRule in some methods of the class.
     */
    public static final int AVPTYPE_IPFILTERRULE = 14;
    /**
     * Represents AVP type QoSFilterRule in some methods of the class.
     */
    public static final int AVPTYPE_QOSFILTERRULE = 15;
    /**
     * Initialized as AVPTYPE_OCTETSTRING in the default constructor.
     */
    protected int myAvpType = 0;

    /**
     * @return a human readable name of the AVP for logging purposes
     */
    public String getName() {
        // Subclasses override this with a readable name; the base class falls back to the numeric
        // code.
        return "" + avpCode;
    }

    /**
     * @return the type of the AVP, one of the AVPTYPE_ constants
     */
    public int getType() {
        return myAvpType;
    }

    /**
     * Sets the type of the AVP, which affects the toString() method, or what
     * the get...() methods are accepted. Changing this type does not alter the
     * byte data contained by the AVP, which can be set with the set...() method
     * explained below. This also means that it is possible to change the AVP
     * type into something incompatible, so BEWARE if you use this.
     * 
     * @param type
     *            the new type, one of the AVPTYPE_ constants
     */
    public void setType(int type) {
        myAvpType = type;
    }

    /**
     * This method returns the data in the AVP data field as an integer, if it
     * can be converted as such. We leave it up to you to decide if the AVP
     * actually SHOULD contain an integer. The data is assumed to be in network
     * order.
     * 
     * @throws AvpDataException
     *             if the data can not be represented as an integer (i.e. it is
     *             too short).
     * @return the data field as an integer
     */
    public int getAsInt() throws AvpDataException {
        try {
            // Reads the first four bytes as big-endian. Masking each byte with 0xff stops sign
            // extension, so {0x00,0x00,0x01,0x00} gives 256. Bytes past the fourth are ignored,
            // and fewer than four raise an index error that becomes AvpDataException.
            return ((avpData[0] & 0xff) << 24) + ((avpData[1] & 0xff) << 16)
                    + ((avpData[2] & 0xff) << 8) + (avpData[3] & 0xff);
        } catch (Exception e) {
            throw new AvpDataException(
                    "Avp does not be applied to an integer value");
        }
    }

    /**
     * This method returns the data in the AVP data field as Unsigned, if it can
     * be converted as such. We leave up to you to descide if the AVP actually
     * SHULD contain a long value. The data is assumed to be in network order.
     * 
     * @throws AvpDataException
     *             if the data can not be represented as an Unsigned (i.e. it is
     *             too short).
     * @return the data field as an Unsigned
     */
    public long getAsUint() throws AvpDataException {
        try {
            // Same big-endian read as getAsInt, but in long arithmetic so the top bit stays
            // positive. For example, {0xFF,0xFF,0xFF,0xFF} gives 4294967295 rather than -1.
            long data = ((avpData[0] & 0xFFL) << 24)
                    + ((avpData[1] & 0xFFL) << 16) + ((avpData[2] & 0xFFL) << 8)
                    + (avpData[3] & 0xFFL);
            return data;
        } catch (Exception e) {
            throw new AvpDataException("Avp does not be applied to a value");
        }
    }

    /**
     * Treats the whole payload of any length as an unsigned big-endian number, so an empty payload
     * gives zero instead of throwing.
     */
    public BigInteger getAsUlong() throws AvpDataException {
        BigInteger data;
        try {
            // Signum 1 forces a non-negative result even when the top bit of the first byte is
            // set.
            data = new BigInteger(1, avpData);
            return data;
        } catch (Exception e) {
            throw new AvpDataException("Avp does not be applied to a value");
        }
    }

    /**
     * This method returns the data in the AVP data field as an Address. Address
     * is an AVP data format, but perhaps it is more accurate to call it a
     * wrapper for Java's InetAddress. Most IP Addresses are IPv4, but some are
     * now IPv6.
     * 
     * @return an Address object that represents the Avp data value
     */
    public Address getAsAddress() {
        return Address.createAddress(avpData);
    }

    /**
     * This method returns the data in the AVP data field as a float.
     * 
     * @return a float that represents the Avp data value
     * @throws AvpDataException
     *             if the value could not be represented in a float.
     */
    public float getAsFloat() throws AvpDataException {
        ByteArrayInputStream bais = new ByteArrayInputStream(avpData);
        DataInputStream dis = new DataInputStream(bais);
        float num = 0.0F;

        try {
            // readFloat needs four bytes and throws EOFException on fewer; extra bytes are
            // ignored.
            num = dis.readFloat();
        } catch (IOException ioExcep) {
            throw new AvpDataException("Avp does not contain a float value");
        }

        return num;
    }

    /**
     * This method returns the data in the AVP data field as a double.
     * 
     * @return a double that represents the Avp data value
     * @throws AvpDataException
     *             if the value could not be represented in a double
     */
    public double getAsDouble() throws AvpDataException {
        ByteArrayInputStream bais = new ByteArrayInputStream(avpData);
        DataInputStream dis = new DataInputStream(bais);
        double num = 0.0;

        try {
            // readDouble needs eight bytes; with fewer, the EOFException is turned into
            // AvpDataException.
            num = dis.readDouble();
        } catch (IOException ioExcep) {
            throw new AvpDataException("Avp does not contain a float value");
        }

        return num;
    }

    /**
     * This method returns the data in the AVP data field as an long, if it can
     * be converted as such. We leave up to you to descide if the AVP actually
     * SHULD contain a long value. The data is assumed to be in network order.
     * 
     * @throws AvpDataException
     *             if the data can not be represented as an long (i.e. it is too
     *             short).
     * @return the data field as an long
     */
    public long getAsLong() throws AvpDataException {
        try {
            // Big-endian 64-bit read of the first eight bytes; the 0xFFL masks keep each byte
            // unsigned before shifting.
            long data = ((avpData[0] & 0xFFL) << 56)
                    + ((avpData[1] & 0xFFL) << 48)
                    + ((avpData[2] & 0xFFL) << 40)
                    + ((avpData[3] & 0xFFL) << 32)
                    + ((avpData[4] & 0xFFL) << 24)
                    + ((avpData[5] & 0xFFL) << 16)
                    + ((avpData[6] & 0xFFL) << 8) + (avpData[7] & 0xFFL);
            return data;
        } catch (Exception e) {
            throw new AvpDataException(
                    "Avp does not be applied to a long value");
        }
    }

    /**
     * This method returns the data in the AVP data field as a UTF8String. This
     * is still an octet string, but in UTF encoding with no NULL terminator.
     * UTF8String does not contain any ASCII null (U+0000) characters.
     * 
     * @return a string that represents the Avp data value
     * @throws AvpDataException
     *             if the value could not be represented in a String
     */
    public String getAsUTF8String() throws AvpDataException {
        String num = null;
        try {
            // Any payload decodes, because malformed sequences are replaced rather than rejected;
            // the exception only covers a missing charset.
            num = new String(avpData, "UTF-8");
        } catch (UnsupportedEncodingException uEncExcep) {
            throw new AvpDataException(
                    "Avp does not contain a UTF8 string value");
        }
        return num;
    }

    /**
     * This empty constructor is only for use when the AVP is constructed from a
     * byte stream.
     */
    public Avp() {
        // Leaves code, flags and vendor id at zero, which readAvp then fills from the wire.
        myAvpType = AVPTYPE_OCTETSTRING;
    }

    /**
     * This is the constructor to make an Avp when you know the AVP code. By
     * default, the M-bit will be set but not the V- or P-bit. If you want to
     * change this, you have to use the get/setFlags() method. You can also use
     * the setFlags() methods after this constructor. It is necessary to set the
     * data to some meaningful value.
     * 
     * @param code
     *            the AVP Code
     */
    public Avp(int code) {
        this();
        avpCode = code;
        // The M bit is the only flag set here. The V bit comes only from setVendorId, so the
        // header stays 8 bytes.
        setMBit(true);
    }

    /**
     * Creates an Avp from the given AVP code and with the given vendor id. This
     * means that the V-bit is set and that the M-bit is also set by this
     * method.
     * 
     * @param code
     *            the AVP Code
     * @param vendor
     *            the vendor id
     */
    // this generates a V-bit
    public Avp(int code, int vendor) {
        this(code);
        // Sets the V bit as well, which makes the header 12 bytes when written.
        setVendorId(vendor);
    }

    /**
     * Clone Avp object
     * 
     * @param value
     *            Avp to create a copy of
     */
    public Avp(Avp value) {
        this.avpCode = value.avpCode;
        this.flags = value.flags;
        this.vendorId = value.vendorId;
        this.myAvpType = value.myAvpType;
        // Deep copy of the payload, so later changes to either object do not affect the other.
        this.avpData = new byte[value.avpData.length];
        System.arraycopy(value.avpData, 0, this.avpData, 0,
                this.avpData.length);
    }

    /**
     * Read an Avp from a byte stream.
     * 
     * @param dis
     *            byte stream (must be positioned at the beginning of the AVP)
     * @throws EOFException
     *             if there aren't enough bytes to read from the stream
     * @throws AvpDataException
     *             if the Avp length is too low to accomodate the Avp
     * @throws IOException
     *             if it was not possible to read from the stream
     * @return an Avp- it's up to the caller to do whatever is necessary to
     *         convert it to the correct type, if not an OctetString
     */

    public static Avp readAvp(DataInputStream dis) throws EOFException,
            AvpDataException, IOException {
        Avp avp = new Avp();

        // Wire layout: a 4-byte code, then a 4-byte word with flags in the top octet and a 24-bit
        // length covering header plus data, but not padding.
        avp.avpCode = dis.readInt();

        int flagLength = dis.readInt();

        avp.flags = (flagLength >> 24) & 0xff;

        int aLen = flagLength & 0xffffff;

        // The length must at least cover the 8-byte base header; a smaller value cannot describe a
        // valid AVP.
        if (aLen < 8) {
            throw new AvpDataException("AVP length too low: " + aLen);
        }

        // New length is real length minus header. Length is always 8, but with
        // bit 7 of flags it's 12.
        int newLen = aLen - 8;

        // The V flag must be decoded before the vendor field is read, because it decides whether
        // the next four bytes are the vendor id or data.
        if (avp.hasVendorId()) {
            if (newLen < 4) {
                throw new AvpDataException(
                        "AVP length too low for vendor id: " + newLen);
            }

            newLen -= 4;
            // Read vendor id
            avp.vendorId = dis.readInt();
        }

        // Read data
        avp.avpData = new byte[newLen];

        // This loop is needed, as we might not get all data the first time
        int index = 0;

        // read() may return fewer bytes than asked, so the loop repeats until the declared payload
        // is complete or the stream ends.
        while (index < avp.avpData.length) {
            int len = dis.read(avp.avpData, index, avp.avpData.length - index);

            if (len == -1) {
                throw new EOFException("AVP Data stream EOF, still want"
                        + (avp.avpData.length - index) + " bytes");
            }

            index += len;
        }

        // Padding
        while ((index % 4) != 0) {
            // Consumes the zero padding after the data so the stream is left at the next AVP. For
            // example, a 5-byte payload skips 3 bytes.
            long skipped = dis.skip(4 - (index % 4));
            if (skipped <= 0) {
                if (dis.read() == -1) {
                    break;
                }
                skipped = 1;
            }
            index += skipped;
        }

        return avp;
    }

    /**
     * Read an Avp from a byte stream
     * 
     * @param buf
     *            byte stream
     * @param offset
     *            offset to beginning of the AVP in the stream
     * @throws AvpDataException
     *             if the Avp length is too low to accomodate the Avp
     * @return an Avp- it's up to the caller to do whatever is necessary to
     *         convert it to the correct type, if not an OctetString
     */
    public static Avp readAvp(byte[] buf, int offset) throws AvpDataException {
        Avp avp = new Avp();
        // Same decoding as the stream version, but on a buffer at an offset. No padding is
        // consumed here; callers move forward with getTotalSize.
        avp.avpCode = ConversionHelper.toInt(buf, offset);
        int flagLength = ConversionHelper.toInt(buf, offset + 4);

        avp.flags = (flagLength >> 24) & 0xFF;
        int aLen = flagLength & 0xFFFFFF;

        if (aLen < 8) {
            throw new AvpDataException("AVP length too low: " + aLen);
        }

        // New length is real length minus header. Length is always 8, but with
        // bit 7 of flags it's 12.
        int newLen = aLen - 8;
        int avpHdrLength = 8;

        if (avp.hasVendorId()) {
            if (newLen < 4) {
                throw new AvpDataException(
                        "AVP length too low for vendor id: " + newLen);
            }

            newLen -= 4;
            // Data begins after the 12-byte header when a vendor id is present.
            avpHdrLength = 12;

            // Read vendor id
            avp.vendorId = ConversionHelper.toInt(buf, offset + 8);
        }

        // Rejects a declared length that runs past the end of the buffer before copying.
        if ((offset + newLen + avpHdrLength) > buf.length) {
            throw new AvpDataException("AVP length larger than read data");
        }
        // Read data
        avp.avpData = new byte[newLen];
        System.arraycopy(buf, offset + avpHdrLength, avp.avpData, 0, newLen);

        return avp;
    }

    /**
     * Writing Avp data into stream.
     * 
     * @param dos
     *            the OutputStream in which the Avp will be written
     * @throws IOException
     *             if it was not possible to write the Avp to the stream
     */
    public void writeAvp(DataOutputStream dos) throws IOException {
        // The length field counts header plus unpadded data. For example, 5 data bytes with a
        // vendor id give 17, while 20 bytes go on the wire.
        int len = 8 + avpData.length;
        if (hasVendorId()) {
            len += 4;
        }

        // Only 24 bits of length fit; flags occupy the top octet.
        int flagLength = (len & 0xffffff) | (flags << 24);
        dos.writeInt(avpCode);
        dos.writeInt(flagLength);

        if (hasVendorId()) {
            dos.writeInt(vendorId);
        }

        dos.write(avpData);

        // The data must be zero-padded to a 4-byte boundary
        if ((avpData.length % 4) != 0) {
            // Pads with zeros to a multiple of four; padding is not counted in the length field.
            for (int i = 0; i < 4 - (avpData.length % 4); i++) {
                dos.write(0);
            }
        }
    }

    /**
     * This method returns the entire Avp in an array of bytes. If the V-bit is
     * set (see setFlags(...)) then the Vendor id of the Avp will also be
     * included in the data.
     * 
     * @return the entire Avp in an array of bytes
     */
    public byte[] getCompleteAvp() {
        byte[] avpBuf = null;
        // The buffer is the padded size, so the padding bytes stay zero from allocation.
        int length = getTotalSize();
        avpBuf = new byte[length];

        // Avp Code
        avpBuf[0] = (byte) ((avpCode & 0xff000000) >> 24);
        avpBuf[1] = (byte) ((avpCode & 0xff0000) >> 16);
        avpBuf[2] = (byte) ((avpCode & 0xff00) >> 8);
        avpBuf[3] = (byte) ((avpCode & 0xff));

        // Flags
        avpBuf[4] = (byte) flags;

        // Writes the unpadded length as the length field, as writeAvp does.
        int avpLength = (hasVendorId() ? 12 : 8) + avpData.length;
        avpBuf[5] = (byte) ((avpLength & 0xff0000) >> 16);
        avpBuf[6] = (byte) ((avpLength & 0xff00) >> 8);
        avpBuf[7] = (byte) ((avpLength & 0xff));

        int dataOffset = 8;
        if (hasVendorId()) {
            dataOffset = 12;
            // Vendor ID
            avpBuf[8] = (byte) ((vendorId & 0xff000000) >> 24);
            avpBuf[9] = (byte) ((vendorId & 0xff0000) >> 16);
            avpBuf[10] = (byte) ((vendorId & 0xff00) >> 8);
            avpBuf[11] = (byte) ((vendorId & 0xff));
        }

        // Copy the data into the complete data array
        System.arraycopy(avpData, 0, avpBuf, dataOffset, avpData.length);

        return avpBuf;
    }

    /**
     * Method to get AVP Code
     * 
     * @return avpCode
     */
    public int getAvpCode() {
        return avpCode;
    }

    /**
     * Method to set AVP Code
     * 
     * @param avpCode
     *            new avp code
     */
    public void setAvpCode(int avpCode) {
        this.avpCode = avpCode;
    }

    /**
     * Determine if a Vendor ID is present in the Avp.
     * 
     * @return true if the Avp has a Vendor ID
     */
    public boolean hasVendorId() {
        // Vendor id presence is decided by the V flag alone; a non-zero vendorId without the flag
        // is never written.
        if ((flags & VFLAG_MASK) != 0) {
            return true;
        }

        return false;
    }

    /**
     * @return the Vendor Id, or zero (0) if there is not one
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * Set the Vendor Id of the Avp. The V-bit in the flags field will be set
     * automatically
     * 
     * @param vId
     *            the Vendor Id
     */
    public void setVendorId(int vId) {
        // Sets the V bit, which grows the encoded header to 12 bytes.
        flags |= VFLAG_MASK;
        vendorId = vId;
    }

    /**
     * Checks that the length read from bytes 5 to 7 of the data corresponds to
     * the total size of the Avp. Will throw exception if the header value is
     * inconsistent with the number of bytes of data in the avp, and leaves it
     * to the caller to examine/discard the bytes as deemed appropriate.
     * 
     * @throws AvpDataException
     *             if there is inconsistency
     */
    public void checkHeader() throws AvpDataException {
        // Reads bytes 5 to 7 of the payload array, not of the encoded header, and compares them
        // with the padded total size. A payload shorter than 8 bytes throws
        // ArrayIndexOutOfBoundsException.
        int length = getTotalSize();
        byte[] forheader = new byte[4];

        forheader[0] = 0;
        forheader[1] = avpData[5];
        forheader[2] = avpData[6];
        forheader[3] = avpData[7];

        ByteArrayInputStream bais = new ByteArrayInputStream(forheader);
        DataInputStream dis = new DataInputStream(bais);
        int headerlength;

        try {
            headerlength = dis.readInt();
        } catch (IOException ioExcep) {
            throw new AvpDataException(
                    "Avp does not contain an integer value");
        }

        if (length != headerlength)
            throw new AvpDataException(
                    "Mismatch between AVP length and the length set in the header.\n Size in header is "
                            + Integer.toString(headerlength)
                            + " and total size of the AVP is "
                            + Integer.toString(length));
    }

    /**
     * This method clears the V (vendor) flag so that the Avp does not have a
     * Vendor ID. Also sets the vendorId field to zero.
     */
    public void clearVendorId() {
        // Clears both the flag and the id so equals does not see a leftover vendor id.
        flags &= ~VFLAG_MASK;
        vendorId = 0;
    }

    /**
     * Get the 5th MSB boolean flag (the M bit). This M bit indicates if this is
     * a mandatory AVP. This function just returns the state of the bit.
     * 
     * @return true if the M bit is set, else false
     */
    public boolean getMBit() {
        return (flags & MFLAG_MASK) != 0;
    }

    /**
     * Set the m-bit of this avp.
     * 
     * @param b
     *            <true> to set the bit, otherwise <false>.
     */
    public void setMBit(boolean b) {
        if (b) {
            flags |= MFLAG_MASK;
        } else {
            flags &= ~MFLAG_MASK;
        }
    }

    /**
     * Get the 6th MSB boolean flag (the P bit). This P bit indicates if
     * end-to-end encryption is needed. This function just returns the
     * state of the bit.
     * 
     * @return true if the P bit is set, else false
     */
    public boolean getPBit() {
        return (flags & PFLAG_MASK) != 0;
    }

    /**
     * Set the p-bit of this avp.
     * 
     * @param b
     *            <true> to set the bit, otherwise <false>.
     */
    public void setPBit(boolean b) {
        if (b) {
            flags |= PFLAG_MASK;
        } else {
            flags &= ~PFLAG_MASK;
        }
    }

    /**
     * This function returns the Flags in this Avp in an int. The Flags is
     * always only 1 byte (8 bits) long, but here it is convenient to have them
     * in the form of an int. The Flags is defined like this:
     * 
     * <pre>
     *  0              1              2              3
     *  0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * |V M P r r r r r|                AVP Length                     |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * </pre>
     * 
     * @return the Flags, in the lowest byte of the int
     */
    public int getFlags() {
        return flags;
    }

    /**
     * This method sets the Flags in the Avp. The Flags is defined as follows:
     * <p>
     * <table border="1">
     * <tr>
     * <th>Bits</th>
     * <th>Description</th>
     * </tr>
     * <tr>
     * <td>0</td>
     * <td>Vendor specific (or not)</td>
     * </tr>
     * <tr>
     * <td>1</td>
     * <td>AVP must be understood or discard entire command</td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>End-to-end encryption needed?</td>
     * </tr>
     * <tr>
     * <td>3</td>
     * <td>reserved</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>reserved</td>
     * </tr>
     * <tr>
     * <td>5</td>
     * <td>reserved</td>
     * </tr>
     * <tr>
     * <td>6</td>
     * <td>reserved</td>
     * </tr>
     * <tr>
     * <td>7</td>
     * <td>reserved</td>
     * </tr>
     * </table>
     * <p>
     * This method should be used with care, as you can set flag values that do
     * not make sense in combination. Note that if your Avp has the V-bit set,
     * you will never get around the Vendor id field
     * 
     * @param flag
     *            all the flag bits, in the lowest byte of a double word
     */
    public void setFlags(int flag) {
        // Only accept the lowest byte
        flags = flag & 0xff;
    }

    /**
     * This method returns the length of this Avps' data
     * 
     * @return the length of the data
     */
    public int getDataLength() {
        // Unpadded payload length, without header.
        return avpData.length;
    }

    /**
     * This method returns the data of this Avp as a byte array
     * 
     * @return a copy of the data
     */
    public byte[] getData() {
        // Returns a copy, so callers cannot change the internal payload through the result.
        byte[] returnArray = new byte[avpData.length];

        System.arraycopy(avpData, 0, returnArray, 0, avpData.length);

        return returnArray;
    }

    /**
     * This method is used basically to know how many bytes which are left or has
     * been processed in a byte stream, so it won't count something which is not
     * part of the Avp. This method should always be used, rather than
     * getDataLength(). This method determines the total size of the Avp with the
     * paddings. getDataLength just tells you the size of the Avp DATA.
     * getTotalSize will normally be equivalent to getDataLength and then some
     * (a modulo of 4).
     * 
     * @return the number of bytes the Avp occupies, including padding
     */
    public int getTotalSize() {
        // Header of 12 bytes with a vendor id, 8 without, plus the data, rounded up to a multiple
        // of 4. For example, 8 + 5 = 13 becomes 16.
        int theLength;

        if (hasVendorId()) {
            theLength = 12 + avpData.length;
        } else {
            theLength = 8 + avpData.length;
        }

        if ((theLength % 4) != 0) {
            theLength += 4 - (theLength % 4);
        }

        return theLength;
    }

    /**
     * Create a DataInput stream view of an Avp.
     * 
     * @return The DataInputStream
     */
    public DataInputStream getDataAsInputStream() {
        // The stream reads the live array directly, not a copy.
        ByteArrayInputStream bais = new ByteArrayInputStream(avpData);
        DataInputStream dis = new DataInputStream(bais);
        return dis;
    }

    /**
     * This will take get a ByteByffer of the Avp.
     * 
     * @return a ReadOnlyByteBuffer with the Avp data
     */
    public ByteBuffer getDataAsReadOnlyByteBuffer() {

        // Wraps the live array; the view is read-only, but later setData calls replace the array
        // instead of updating the view.
        ByteBuffer bb = ByteBuffer.wrap(avpData);
        return bb.asReadOnlyBuffer();
    }

    /**
     * Used for grouped Avps- extract the sub-Avps of this Avp and do something
     * with them. The list is built in the request order for the sub Avps. The
     * caller will have to use any or none of the sub avps, and to use the
     * correct type conversions for the sub Avps himself.
     * 
     * @throws AvpDataException
     *             Propagated from readAvp, only checking done in this method is
     *             that each length corresponds and that no sub Avp has total
     *             length higher than it the number of remaining bytes to
     *             process
     * @return a list with all the Avps found (if no Avps, an empty list
     *         which size is 0.
     */
    public List<Avp> getDataAsGroup() throws AvpDataException {

        // Parses the payload as a run of complete AVPs, each advanced past by its padded size. An
        // empty payload gives an empty list.
        List<Avp> avpArray = new ArrayList<Avp>();

        // Our pre-requisite is that the GroupedAvp has been deconstructed from
        // the byte array
        // (if from diameter request), and that instantiation has taken place.
        // What we need here is
        // to remake our parameters to Avp's

        int offset = 0;

        // sucking up room
        while (offset < avpData.length) {
            // An incomplete or too-short sub-AVP makes readAvp throw, which aborts the whole
            // parse.
            Avp avp = Avp.readAvp(avpData, offset);

            avpArray.add(avp);
            offset += avp.getTotalSize();
        }

        return avpArray;
    }

    /**
     * Static version of prev method. Returns the sub-Avps of a grouped Avp from
     * the data of the grouped Avp. Does the same thing as the method above; the
     * only difference is that it works with the data (byte[]) involved in a
     * grouped Avp, and not with an Avp instance.
     * 
     * @param data
     *            the data from a grouped Avp
     * @throws AvpDataException
     *             propagated from the method readAvp, or if one of the Avps has
     *             a length that this method deems higher than the size of the
     *             data (which is performed before breaking it into a sub-Avp).
     * @return the sub-Avps contained by the data
     */
    public static List<Avp> getDataAsGroup(byte[] data) throws AvpDataException {
        // Same walk as the instance version, over a raw byte array.
        List<Avp> list = new LinkedList<Avp>();
        int offset = 0;

        // sucking up room
        while (offset < data.length) {
            Avp avp = Avp.readAvp(data, offset);

            list.add(avp);
            offset += avp.getTotalSize();
        }

        return list;
    }

    /**
     * Set application data (into Avp) from a byte array
     * 
     * @param dat
     *            byte array to set an Avp value from
     */
    public void setData(byte[] dat) {
        if (dat == null) {
            // A null argument leaves the current data unchanged instead of clearing it.
            return;
        }

        setData(dat, 0, dat.length);
    }

    /**
     * Set the data field of an Avp from an array. This copies in the data from
     * the array as the data field of the Avp
     * 
     * @param dat
     *            an array with data
     * @param offset
     *            offset to start to read from when copying data to the Avp
     * @param length
     *            the length of the array
     */
    public void setData(byte[] dat, int offset, int length) {

        if (dat == null) {
            return;
        }

        // Copies the bytes, so later changes to the caller's array do not affect the Avp.
        avpData = new byte[length];
        System.arraycopy(dat, offset, avpData, 0, length);
    }

    /**
     * Set the Avp data from an integer
     * 
     * @param num
     *            integer that the Avp will contain
     */
    public void setData(int num) {
        // Stored big-endian, matching getAsInt; for example, 256 becomes {0,0,1,0}.
        byte[] ret = new byte[4];

        ret[0] = (byte) (num >> 24);
        ret[1] = (byte) (num >> 16);
        ret[2] = (byte) (num >> 8);
        ret[3] = (byte) (num >> 0);

        avpData = ret;
    }

    /**
     * Set the Avp data from a long
     * 
     * @param num
     *            long that the Avp will contain
     */
    public void setData(long num) {
        // Stored big-endian in eight bytes, matching getAsLong.
        byte[] ret = new byte[8];

        ret[0] = (byte) (num >> 56);
        ret[1] = (byte) (num >> 48);
        ret[2] = (byte) (num >> 40);
        ret[3] = (byte) (num >> 32);
        ret[4] = (byte) (num >> 24);
        ret[5] = (byte) (num >> 16);
        ret[6] = (byte) (num >> 8);
        ret[7] = (byte) (num >> 0);

        avpData = ret;
    }

    /**
     * Set the Avp data from a float.
     * 
     * @param num
     *            float that the Avp will contain
     */
    public void setData(float num) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeFloat(num);
        } catch (IOException ioExcep) {
            throw new RuntimeException("ByteArrayOutputStream exception:"
                    + ioExcep);
        }

        // IEEE 754 single precision, four bytes in big-endian order.
        avpData = baos.toByteArray();
    }

    /**
     * Set the Avp data from a double.
     * 
     * @param num
     *            double float that the Avp will contain
     */
    public void setData(double num) {
        // The stream grows past its initial capacity, so all eight bytes of the double are kept.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeDouble(num);
        } catch (IOException ioExcep) {
            throw new RuntimeException("ByteArrayOutputStream exception:"
                    + ioExcep);
        }

        avpData = baos.toByteArray();
    }

    /**
     * Set the Avp data from an UTF8String.
     * 
     * @param str
     *            UTF8 string the Avp will contain
     */
    public void setData(String str) {
        if (str == null) {
            // Null leaves the data unchanged.
            return;
        }

        try {
            // The bytes carry no terminator; an empty string gives an empty payload.
            avpData = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException usEnc) {
            throw new RuntimeException("UTF-8 encoding not supported");
        }
    }

    /**
     * Set the Avp data to be one sub Avp.
     * 
     * @param avp
     *            the avp it will contain
     */
    public void setData(Avp avp) {
        if (avp == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // Replaces any existing payload with this single encoded sub-AVP, including its
            // padding.
            avp.writeAvp(dos);
            avpData = baos.toByteArray();
        } catch (IOException ioExcep) {
            throw new RuntimeException(ioExcep.toString());
        }
    }

    /**
     * Set the Avp data to be one or more sub Avps. This method takes into
     * consideration that the container than can be passed is a Collection.
     * 
     * @param c
     *            a Collection of Avps
     */
    public void setData(Collection<Avp> c) {
        if (c == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        Iterator<Avp> it = c.iterator();

        try {
            while (it.hasNext()) {
                Avp avp = it.next();
                // Each sub-AVP is written padded, so getDataAsGroup can walk the result.
                avp.writeAvp(dos);
            }

            dos.flush();
        } catch (IOException ioExcep) {
            throw new RuntimeException(
                    "com.ericsson.pps.sdk.sca.Avp.setData(Collection c): programming fault!");
        }

        avpData = baos.toByteArray();
    }

    /**
     * Set the (DerivedDataFormat type) data of this Avp. This implementation of
     * the DerivedDataFormat just encapsulates its data into the Avp value as an
     * OctetString-equivalent.
     * 
     * @param c
     *            what to set value to
     */
    public void setData(DerivedDataFormat c) {
        // for this Avp type we will set the Avp data as the octets from the
        // DerivedDataFormat type
        setData(c.getOctetString());
    }

    /**
     * Appends a sub Avp to the data already set in this Avp. Can be called
     * repetitively to add Avps one after the other. If the sub Avp has the
     * M-bit set, the M-bit of this Avp is set as well.
     * 
     * @param avp
     *            Avp to add to the already set value of this Avp
     */
    public void addSubAvp(Avp avp) {
        // Propagates the M bit upward only; it is never cleared here.
        if (avp.getMBit()) {
            setMBit(true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // Write new data
            avp.writeAvp(dos);

            // Read old data
            byte[] newAvp = baos.toByteArray();
            // getData returns a copy, and setData copies again, so old and new payloads are never
            // shared.
            byte[] oldData = getData();

            // Copy old + new data to new data field
            byte[] newData = new byte[newAvp.length + oldData.length];

            System.arraycopy(oldData, 0, newData, 0, oldData.length);
            System.arraycopy(newAvp, 0, newData, oldData.length, newAvp.length);

            // Set new data
            setData(newData);
        } catch (IOException ioExcep) {
            throw new RuntimeException(ioExcep.toString());
        }
    }

    /**
     * Get a string-representation of the Avp
     * 
     * @return a String of the Avp
     */
    public String toString() {
        String s;
        s = this.getClass().getName() + " (Code=" + avpCode + ", flags= 0x"
                + Integer.toHexString(flags);
        s += ", v-id = " + vendorId;
        s += ", " + avpData.length + " data bytes)\n";

        // Without debug logging, only the summary line is returned, which avoids building the byte
        // dump.
        if (!logger.isDebugLevel()) {
            return s;
        }

        // put out bytes in debug
        s += "AVP in bytes:\n";

        // Dumps the full encoded AVP as decimal bytes, right-aligned to width 3, four per line.
        ByteArrayInputStream bais = new ByteArrayInputStream(getCompleteAvp());
        DataInputStream dis = new DataInputStream(bais);

        try {
            int i = 0;

            while (dis.available() > 0) {
                i++;

                int b = dis.readUnsignedByte();

                if (b < 10) {
                    s += "  ";
                } else if (b < 100) {
                    s += " ";
                }

                s += Integer.toString(b) + " ";

                if (i >= 4) {
                    s += "\n";
                    i = 0;
                }
            }
        } catch (IOException ioExcep) {
        }

        s += "\n";

        return s;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Avp)) {
            return false;
        }

        Avp b = (Avp) o;

        // Compares code, flags and vendor id only; the payload is not compared.
        return ((b.avpCode == avpCode) && (b.flags == flags) && (b.vendorId == vendorId));
    }

    public int hashCode() {
        // Flags are shifted into the top byte, as in the wire header word.
        return avpCode + vendorId + (flags << 24);
    }

    public static String byteArrayToString(byte[] arr) {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // Masking gives 0 to 255, so the b >= 0 check always holds.
            int b = (int) arr[i] & 0xFF;
            if (b >= 0) {
                sb.append((b < 16 ? "0" : "") + Integer.toHexString(b) + " ");
                // Printable ASCII bytes appear as characters in the second column; all other bytes
                // appear as '.'.
                if ((b >= 32) && (b <= 127)) {
                    byte[] ch = new byte[1];
                    ch[0] = (byte) b;
                    sb2.append(new String(ch));
                } else {
                    sb2.append(".");
                }
            }
        }

        return sb.toString() + " " + sb2.toString();
    }
}
