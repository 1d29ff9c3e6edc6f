package com.ericsson.pps.diameter.rfcapi.base.impl.message;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.util.ConversionHelper;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DiameterAbstractMessage
 *
 * This class holds a message header and handles it.
 *
 */
public abstract class DiameterAbstractMessage {
    private final static DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

    // Constants for common message types
    public final static int ABORT_SESSION_CODE = 274;
    public final static int ACCOUNTING_CODE = 271;
    public final static int CAPABILITIES_EXCHANGE_CODE = 257;
    public final static int DEVICE_WATCHDOG_CODE = 280;
    public final static int DISCONNECT_PEER_CODE = 282;
    public final static int REAUTH_CODE = 258;
    public final static int SESSION_TERMINATION_CODE = 275;

    public final static int GENERIC_ANSWER_CODE = 65535;

    /**
     * Shared by every message in the process; incremented atomically so concurrent constructors
     * never get the same end-to-end id until the int wraps.
     */
    private static final AtomicInteger endToEndId;
    static {
        // The start value takes the low 12 bits of the current time in 1024 ms units and shifts
        // them into the top 12 bits, leaving the low 20 bits as a counter starting at zero. For
        // example, a time value of 0x12345678 ms gives 0x12345678 >> 10 = 0x48D15, masked to
        // 0xD15, then shifted to 0xD1500000.
        int startId = (int) (System.currentTimeMillis() >> 10 & 0xFFFl) << 20;
        endToEndId = new AtomicInteger(startId);
    }

    // The message's header
    private int lenWord;
    private int commandWord;
    private int endId;
    private int applicationId;
    private int hopId;

    // Length mask and bit masks for message header
    protected static final int MASK_HI_BYTE = 0x00FFFFFF;
    protected static final int RBIT_MASK = 0x80000000;
    protected static final int PBIT_MASK = 0x40000000;
    protected static final int EBIT_MASK = 0x20000000;
    protected static final int TBIT_MASK = 0x10000000;

    /** Length of message header: version, length, flags and command code,
     * application id, hop-by-hop id, end-to-end id */
    public static final int HEADER_LENGTH = 20;
    /** Default version and header length word.
     * Additional length is calculated when AVPs are added */
    public static final int VERSION_AND_HEADER_LENGTH = (0x01 << 24) | HEADER_LENGTH;

    private long myCreationTimeStamp = -1;

    /** the time stamp of when the message was received */
    protected long timestamp = 0;

    /** The stack the message belongs to */
    protected DiameterStack myDiameterStack = null;

    /** Stores system's nano time when the message was added to a queue */
    private long nanoTime;

    /**
     * Protected constructor. The constructor should be used from subclasses only.
     * @param aCode The command code for the message.
     */
    protected DiameterAbstractMessage(int aCode) {
        // Version 1 and a length of just the header; subclasses grow the length as AVPs are added.
        lenWord = VERSION_AND_HEADER_LENGTH;
        setCommandCode(aCode);
        // Each new message draws a fresh id from the shared counter.
        setEndId(getEndToEnd());
    }

    protected DiameterAbstractMessage(int aCode, boolean hasEndId) {
        lenWord = VERSION_AND_HEADER_LENGTH;
        setCommandCode(aCode);
        if (hasEndId) {
            // When hasEndId is false the end-to-end id stays 0 until setEndId is called, for
            // example when it is copied from a request.
            setEndId(getEndToEnd());
        }
    }

    /**
     * Protected constructor.
     * The constructor is called internally by the subclasses.
     * @param msg An existing message
     */
    protected DiameterAbstractMessage(DiameterAbstractMessage msg) {
        // Copy the message header
        lenWord = msg.lenWord;
        commandWord = msg.commandWord;
        endId = msg.endId;
        applicationId = msg.applicationId;
        hopId = msg.hopId;
        myDiameterStack = msg.myDiameterStack;
        // The copy gets its own creation time; this needs msg's stack to be non-null.
        setCreationTimeStamp();
    }

    /**
     * Reads a message received from the wire and creates a message object.
     *
     * @param messageFactory The stack whose peer manager decides on time stamping
     * @param dis The stream for the incoming message.
     * @param aMessage The message being parsed.
     *
     * @return The message being parsed.
     *
     */
    protected static final DiameterAbstractMessage readHeader(DiameterStack messageFactory, DataInputStream dis,
            DiameterAbstractMessage aMessage)
            throws IOException, AvpDataException {
        // Read length first as we need to know if more data is available
        aMessage.lenWord = dis.readInt();
        // The length field counts the whole message including AVP padding, so a value that is not
        // a multiple of 4 cannot be a valid frame and parsing stops before reading any further
        // words.
        if ((aMessage.getMessageLength() % 4) != 0) {
            throw new AvpDataException(
                    "Bad message length: " + aMessage.getMessageLength());
        }

        // Time stamp, if enabled in the peer manager
        if (messageFactory.peerManager.setTimestamps) {
            // The time stamp is taken after the length check, so rejected messages are never
            // stamped.
            aMessage.timestamp = System.currentTimeMillis();
        }

        // Command code
        aMessage.commandWord = dis.readInt();
        // Application id
        aMessage.applicationId = dis.readInt();
        // Hop-by-Hop id
        aMessage.hopId = dis.readInt();
        // End-to-End id
        aMessage.endId = dis.readInt();
        return aMessage;
    }

    /**
     * Reads a message received from the wire and creates a message object.
     *
     * @param messageFactory The stack whose peer manager decides on time stamping
     * @param dis The bytes of the incoming header belonging to the message.
     * @param length The already read version and length word.
     * @param aMessage The message being parsed.
     *
     * @return The message being parsed.
     *
     */
    protected static final DiameterAbstractMessage readHeader(DiameterStack messageFactory, byte[] dis, int length,
            DiameterAbstractMessage aMessage)
            throws AvpDataException {
        // Read length first as we need to know if more data is available
        aMessage.lenWord = length;
        // Version
        aMessage.setVersion(dis[0] & 0xFF);

        // Same 4-byte alignment rule as the stream variant; checked after the version byte is
        // applied, which leaves the low 24 bits untouched.
        if ((aMessage.getMessageLength() % 4) != 0) {
            throw new AvpDataException(
                    "Bad message length: " + aMessage.getMessageLength());
        }

        // Time stamp, if enabled in the peer manager
        if (messageFactory.peerManager.setTimestamps) {
            aMessage.timestamp = System.currentTimeMillis();
        }
        // Command code
        aMessage.commandWord = ConversionHelper.toInt(dis, 4);

        // Application id
        aMessage.applicationId = ConversionHelper.toInt(dis, 8);
        // Hop-by-Hop id
        aMessage.hopId = ConversionHelper.toInt(dis, 12);
        // End-to-End id
        aMessage.endId = ConversionHelper.toInt(dis, 16);
        return aMessage;
    }

    /**
     * Write the message header to the wire.
     * @param dos The stream of the socket, used for sending.
     */
    final protected void writeHeader(DataOutputStream dos) throws IOException {
        // Field order on the wire is length word, command word, application id, hop-by-hop id,
        // end-to-end id, matching the order readHeader expects.
        dos.writeInt(lenWord);
        dos.writeInt(commandWord);
        dos.writeInt(applicationId);
        dos.writeInt(hopId);
        dos.writeInt(endId);
    }

    /**
     * Write this message to the wire. The possible exceptions is at
     * use of the Writing DataOutputStream.
     *
     * @param dos The stream of the socket, used for sending.
     * @throws IOException io exceptions
     */
    public abstract void writeMessage(DataOutputStream dos) throws IOException;

    /**
     * Get version (1 byte)
     * @return version
     */
    public int getVersion() {
        return ((lenWord >> 24) & 0x000000FF);
    }

    /**
     * Set version
     * @param version
     */
    public void setVersion(int version) {
        // Only the low 8 bits of version survive the shift; the 24-bit length is preserved.
        lenWord = (lenWord & MASK_HI_BYTE) | (((version << 24) & ~MASK_HI_BYTE));
    }

    /**
     * Get message length
     * @return length
     */
    public int getMessageLength() {
        return (lenWord & MASK_HI_BYTE);
    }

    /**
     * Set message length.
     * @param length Must be multiple of 4 and 20 or more.
     */
    protected void setMessageLength(int length)
            throws RuntimeException, UnsupportedOperationException {
        // HEADER_LENGTH (20) is the minimum, since a message always carries its header.
        if ((length >= 20) && (length % 4 == 0)) {
            // Replaces only the low 24 bits; the version byte is kept. A length above 0xFFFFFF
            // that passes the check is truncated to its low 24 bits.
            lenWord = (length & MASK_HI_BYTE) | (lenWord & ~MASK_HI_BYTE);
        } else {
            throw new RuntimeException("Invalid length: " + length);
        }
    }

    /**
     * Check if length can be set using {@link #setMessageLength(int)}.
     * @return true if message length can be set
     */
    public boolean canSetMessageLength() {
        return true;
    }

    /**
     * Get flags.
     * @return flags
     */
    public int getFlags() {
        return ((commandWord >> 24) & 0x000000FF);
    }

    /**
     * Set flags
     * @param flags
     */
    public void setFlags(int flags) {
        // Only the low 8 bits of flags are kept, in the top byte of the command word; the command
        // code is preserved.
        commandWord = (commandWord & MASK_HI_BYTE)
                | (((flags << 24) & ~MASK_HI_BYTE));
    }

    /**
     * get command code (3 bytes)
     * @return command code
     */
    public int getCommandCode() {
        return commandWord & MASK_HI_BYTE;
    }

    /**
     * Set command code
     * @param commandCode
     */
    public void setCommandCode(int commandCode) {
        // Command codes wider than 24 bits are truncated; the flags byte is kept.
        commandWord = (commandWord & ~MASK_HI_BYTE)
                | (commandCode & MASK_HI_BYTE);
    }

    /**
     * Is R-bit set ?
     * @return true if set
     */
    public boolean isRequest() {
        if ((commandWord & RBIT_MASK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Set the R-bit.
     * If the message is a request.
     * @param request
     */
    public void setRequestBit(boolean request) {
        if (request) {
            commandWord = commandWord | RBIT_MASK;
        } else {
            commandWord = commandWord & ~RBIT_MASK;
        }
    }

    /**
     * Is P-bit set ?
     * @return true if set
     */
    public boolean isProxiable() {
        if ((commandWord & PBIT_MASK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Set the P-bit.
     * If the message is proxiable.
     * @param request
     */
    public void setProxiableBit(boolean request) {
        if (request) {
            commandWord = commandWord | PBIT_MASK;
        } else {
            commandWord = commandWord & ~PBIT_MASK;
        }
    }

    /**
     * Is E-bit set ?
     * @return true if set
     */
    public boolean hasError() {
        if ((commandWord & EBIT_MASK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Set the E-bit.
     * @param request
     */
    public void setErrorBit(boolean request) {
        if (request) {
            commandWord = commandWord | EBIT_MASK;
        } else {
            commandWord = commandWord & ~EBIT_MASK;
        }
    }

    /**
     * Is T-bit set ?
     * @return true if set
     */
    public boolean isRetransmitted() {
        return ((commandWord & TBIT_MASK) != 0);
    }

    /**
     * Set the T-bit.
     * @param request
     */
    public void setRetransmitBit(boolean request) {
        if (request) {
            commandWord = commandWord | TBIT_MASK;
        } else {
            commandWord = commandWord & ~TBIT_MASK;
        }
    }

    /**
     * Get Application id
     * @return application id
     */
    public int getApplicationId() {
        return applicationId;
    }

    /**
     * Set Application id
     * @param applicationId
     */
    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Get Hop-by-hop identifier
     * @return hop-by-hop id
     */
    public int getHopId() {
        return hopId;
    }

    /**
     * Set Hop-by-hop identifier
     * @param hopId
     */
    public void setHopId(int hopId) {
        this.hopId = hopId;
    }

    /**
     * Get endToEnd assigned automatically by constructor.
     * @return end-to-end id
     */
    public int getEndId() {
        return endId;
    }
    /**
     * Set end-to-end id
     * @param endId
     */
    public void setEndId(int endId) {
        this.endId = endId;
    }

    /**
     * Returns header values
     * as a string outline.
     * @return outline
     */
    public String toStringFull() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getSimpleName());
        sb.append(" (V=").append(getVersion());
        sb.append(", L=").append(getMessageLength());
        sb.append(", F=0x").append(Integer.toHexString(getFlags()));
        sb.append(", CC=").append(getCommandCode());
        sb.append(", AID=").append(getApplicationId());
        sb.append(", HID=").append(getHopId());
        sb.append(", EID=").append(getEndId()).append(")");
        return sb.toString();
    }

    @Override
    public String toString() {
       // The full header outline is produced only at debug level, keeping normal log lines short.
       if (logger.isDebugLevel()) {
           return toStringFull();
       }
       return toStringShort();
    }

    /**
    * Returns header values
    * as a short string outline.
    * @return outline
    */
    public String toStringShort() {
        StringBuffer sb = new StringBuffer();
        sb.append("with EID=").append(getEndId());
        return sb.toString();
    }

    /**
     *  Get byte array of all AVPs of the message
     *  Return zero length byte array if there's no AVP in the message
     * @return the AVP data
     */
    public abstract byte[] getData();

    /**
     * Set the AVP data of the message.
     * @param data byte[] used as AVP data
     */
    public abstract void setData(byte[] data);

    /**
     * Returns all AVPs in the message
     * @return all AVPs in the message
     */
    public abstract List<Avp> getAvps();

    /**
     * Set/replace all AVPs in the message
     * @param avps the new collection of all AVPs
     * @return previous collection of all AVPs
     */
    public abstract List<Avp> setAvps(Collection<Avp> avps);

    /**
     * Sets the next end-to-end identifier and returns it.
     * @return The next end-to-end identifier.
     */
    public int getEndToEnd() {
        // Advances the shared counter on every call, so calling it only to read the id consumes
        // one.
        return endToEndId.incrementAndGet();
    }

    /**
     * Associate a Diameter message with a stack
     * @param myDiameterStack
     */
    public void setDiameterStack(DiameterStack myDiameterStack) {
        this.myDiameterStack = myDiameterStack;
        // The stack must be set before the time stamp can be taken, because the resolution comes
        // from the stack's own peer info.
        setCreationTimeStamp();
    }

    /**
     * Get the Diameter stack associated with the message
     * @return the associated stack
     */
    public DiameterStack getDiameterStack() {
        return myDiameterStack;
    }

    public long getCreationTimeStamp() {
        return myCreationTimeStamp;
    }

    protected void setCreationTimeStamp() {
        // Set only once; resolution depends on the own peer info
        if (myCreationTimeStamp == -1) {
            // Values from nanoTime and from currentTimeMillis have different units and origins, so
            // callers must know which resolution was used before comparing them.
            if (myDiameterStack.ownPeerInfo.useNanoSecondResolution()) {
                myCreationTimeStamp = System.nanoTime();
            } else {
                myCreationTimeStamp = System.currentTimeMillis();
            }
        }
    }

    /**
     * sets system's nanoTime after message is added to the queue.
     * @param nanoTime System's nanoTime value at the moment of adding
     * the message to the queue
     */
    public void setSendQueueTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    /**
     * gets system's nanoTime after message is added to the queue.
     * @return System's nanoTime value at the moment of adding
     * the message to the queue
     */
    public long getSendQueueTime() {
        return this.nanoTime;
    }

}
