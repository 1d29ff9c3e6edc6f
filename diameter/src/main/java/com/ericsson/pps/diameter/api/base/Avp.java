package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One Diameter AVP: code, 8-bit flags, an optional vendor id present only when the V bit is set,
 * and the unpadded body. Header and padding are added on write.
 */
public class Avp
{
    private static DiameterLogger logger= DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
    /**
     * Constants for predefined AVP codes.
     */
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_INTERIM_INTERVAL      = 482;
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_MULTISESSION_ID       = 50;
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_RADIUS_SESSION_ID     = 44;
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_RECORD_NUMBER         = 485;
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_RECORD_TYPE           = 480;
/** Predefined AvpCode value. */
	public static final int ACCOUNTING_SUBSESSION_ID         = 287;
/** Predefined AvpCode value. */
	public static final int ACCT_APPLICATION_ID              = 259;
/** Predefined AvpCode value. */
	public static final int AUTH_APPLICATION_ID              = 258;
/** Predefined AvpCode value. */
	public static final int DESTINATION_HOST                 = 293;
/** Predefined AvpCode value. */
	public static final int DESTINATION_REALM                = 283;
/** Predefined AvpCode value. */
	public static final int DISCONNECT_CAUSE                 = 273;
/** Predefined AvpCode value. */
	public static final int ERROR_MESSAGE                    = 281;
/** Predefined AvpCode value. */
	public static final int ERROR_REPORTING_HOST             = 294;
/** Predefined AvpCode value. */
	public static final int FAILED_AVP                       = 279;
/** Predefined AvpCode value. */
	public static final int FIRMWARE_REVISION                = 267;
/** Predefined AvpCode value. */
	public static final int HOST_IP_ADDRESS                  = 257;
/** Predefined AvpCode value. */
	public static final int ORIGIN_HOST                      = 264;
/** Predefined AvpCode value. */
	public static final int ORIGIN_REALM                     = 296;
/** Predefined AvpCode value. */
    public static final int ORIGIN_STATE_ID                  = 278;
/** Predefined AvpCode value. */
    public static final int PRODUCT_NAME                     = 269;
/** Predefined AvpCode value. */
    public static final int PROXY_HOST                       = 280;
/** Predefined AvpCode value. */
    public static final int PROXY_INFO                       = 284;
/** Predefined AvpCode value. */
    public static final int PROXY_STATE                      = 33;
/** Predefined AvpCode value. */
    public static final int REDIRECT_HOST                    = 292;
/** Predefined AvpCode value. */
    public static final int REDIRECT_HOSTUSAGE               = 261;
/** Predefined AvpCode value. */
    public static final int REDIRECT_MAX_CACHE_TIME          = 262;
/** Predefined AvpCode value. */
    public static final int RESULTCODE                       = 268;
/** Predefined AvpCode value. */
    public static final int ROUTE_RECORD                     = 282;
/** Predefined AvpCode value. */
    public static final int SESSION_ID                       = 263;
/** Predefined AvpCode value. */
    public static final int SUPPORTED_VENDOR_ID              = 265;
/** Predefined AvpCode value. */
    public static final int USER_NAME                        = 1;
/** Predefined AvpCode value. */
    public static final int VENDOR_ID                        = 266;
/** Predefined AvpCode value. */
    public static final int VENDOR_SPEC_APPLIC_ID            = 260;

/** Internal AVP code number for this AVP. */
    private int    avpCode        = 0;
/** Binary AVP flags (A bit is stored as an int). */
    private int    flags          = 0;
/** The Vendor-Id indicated by the V flag, or 0 if the V flag is not set. */
    private int    vendorId       = 0;
/** The AVP body data, not incl. AVP header. */
    private byte[] avpData        = new byte[ 0 ];
/** Bit mask to user for setting P-flag in the flags variable */
    private static final int PFLAG_MASK = 0x00000020;
/** Bit mask to user for setting M-flag in the flags variable */
    private static final int MFLAG_MASK = 0x00000040;
/** Bit mask to user for setting V-flag in the flags variable */
    private static final int VFLAG_MASK = 0x00000080;

    /**
     * Get value of this Avp as Integer.
     *
     * @return Integer
     *
     * @exception AvpDataException
     *
     */
    public int getAsInt()
    throws AvpDataException
    {
        ByteArrayInputStream bais;
        DataInputStream dis;

        int intVal = 0;
        bais = new ByteArrayInputStream( avpData );
        dis  = new DataInputStream( bais );
        try
        {
            // The value is read big-endian from the first 4 bytes; extra bytes are ignored, and
            // fewer than 4 raise AvpDataException.
            intVal = dis.readInt();
        }
        catch ( IOException e )
        {
            throw new AvpDataException( "Avp does not contain an integer value" );
        }
        return intVal;
    }

    /**
     * Get value of this Avp as float.
     *
     * @return float
     *
     * @exception AvpDataException
     *
     */
    public float getAsFloat() throws AvpDataException
    {
        float floatVal = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream( avpData );
        DataInputStream dis  = new DataInputStream( bais );
        try
        {
            // Reads 4 big-endian bytes as an IEEE float; a shorter body fails.
            floatVal = dis.readFloat();
        }
        catch ( IOException e )
        {
            throw new AvpDataException("Avp does not contain a float value");
        }

        return floatVal;
    }

    /**
     * Get value of this Avp as Double.
     *
     * @return Double
     *
     * @exception AvpDataException
     */
    public double getAsDouble()
    throws AvpDataException
    {
        ByteArrayInputStream bais;
        DataInputStream dis;
        double doubleVal = 0.0;
        bais = new ByteArrayInputStream( avpData );
        dis  = new DataInputStream( bais );
        try
        {
            // Needs at least 8 bytes; the failure message says "float" even though a double is
            // read.
            doubleVal = dis.readDouble();
        }
        catch ( IOException e )
        {
            throw new AvpDataException( "Avp does not contain a float value" );
        }
        return doubleVal;
    }

    /**
     * Get value of this Avp Long.
     *
     * @return Long
     *
     * @exception AvpDataException
     *
     */
    public long getAsLong()
    throws AvpDataException
    {
        ByteArrayInputStream bais;
        DataInputStream dis;
        long longVal = 0;
        bais = new ByteArrayInputStream( avpData );
        dis  = new DataInputStream( bais );
        try
        {
            // Needs at least 8 big-endian bytes; anything beyond them is ignored.
            longVal = dis.readLong();
        }
        catch ( IOException e )
        {
            throw new AvpDataException( "Avp does not contain a long value" );
        }
        return longVal;
    }

    /**
     * Get value of this Avp as String.
     *
     * @return String
     *
     * @exception AvpDataException
     *
     */
    public String getAsUTF8String()
    throws AvpDataException
    {
        String utf8Val = null;
        try
        {
            // Malformed UTF-8 is replaced rather than rejected; only a missing charset throws.
            utf8Val = new String( avpData, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new AvpDataException( "Avp does not contain a UTF8 string value" );
        }
        return utf8Val;
    }

    /**
     * Constructor with no data and no Vendor-id.
     */
    public Avp( int code )
    {
        this.avpCode = code;
        // New AVPs start with the M bit set; callers must clear it explicitly.
        setMBit(true);
    }

    /**
     * Constructor with no data and Vendor-id.
     */
    public Avp( int code, int vendorId)
    {
        // Routes through the single-code constructor so the M bit is set before the V bit is
        // added.
        this(code);
        setVendorId( vendorId );
    }

    /**
     * Creates a copy of an Avp object.
     *
     * @param avpIn An Avp object to be copied
     */
    public Avp( Avp avpIn )
    {
        this.avpCode       = avpIn.avpCode;
        this.flags         = avpIn.flags;
        this.vendorId      = avpIn.vendorId;
        // Deep copy, so later setData on either object does not affect the other.
        avpData            = new byte[ avpIn.avpData.length ];
        System.arraycopy( avpIn.avpData, 0, this.avpData, 0, this.avpData.length );
    }

    /**
     * Reads an AVP from input stream
     *
     * @param in DataInputStream to read from.
     *
     * @return The new Avp.
     *
     * @exception EOFException
     * @exception AvpDataException
     * @exception IOException
     */
    public static Avp readAvp( DataInputStream in ) throws EOFException, AvpDataException, IOException
    {
        // Fields are overwritten directly below, so the M bit set by the constructor is replaced
        // by the wire flags.
        Avp m= new Avp(0);
        int t;
        m.avpCode= in.readInt();
        t = in.readInt();
        // The top byte of the second word is the flags and the low 24 bits are the length,
        // including the 8-byte header but not the padding.
        m.flags = ( t >> 24 ) & 0xff;

        int l = t & 0xffffff;
        // A length below the 8-byte header would make the body size negative.
        if ( l < 8 )
        {
            //The AVP length was too small
            throw new AvpDataException( "AVP length too low: " + l );
        }
        l -= 8;
        // The V bit decides whether 4 more header bytes hold a vendor id. Example: length 20 with
        // V set gives 20-8-4 = 8 data bytes.
        if( m.hasVendorId() )
        {
            if ( l < 4 )
            {
                //The AVP length was too small for the vendor-id part of the AVP
                throw new AvpDataException( "AVP length too low for vendor id: " + l );
            }
            else
            {
                l -= 4;
                m.vendorId = in.readInt();
            }
        }
        m.avpData = new byte[ l ];
        int totRead= 0;
        while ( totRead < m.avpData.length )
        {
            // read may return fewer bytes than asked, so the loop continues until the body is full
            // or EOF.
            int rd= in.read( m.avpData, totRead, m.avpData.length -totRead );
            if ( rd == -1 )
            {
                //EOF
                throw new EOFException( "AVP Data stream EOF, still want" + (m.avpData.length -totRead) + " bytes" );
            }
            totRead+= rd;
        }
        //Skip padding
        while ( totRead % 4 != 0 )
        {
            long skipped= in.skip( 4 - (totRead % 4) );
            if ( skipped <= 0 )
            {
                // skip may return 0 without reaching EOF; a single read tells EOF apart from an
                // actual byte.
                if ( in.read() == -1 )
                {
                    //EOF
                    throw new EOFException( "AVP padding stream EOF, still want " + (4 - (totRead % 4)) + " bytes" );
                }
                skipped= 1;
            }
            totRead+= skipped;
        }
        return m;
    }

    /**
     * Writes an Avp object to output stream.
     *
     * @param out DataOutputStream to write to.
     * @exception IOException
     */
    public void writeAvp( DataOutputStream out ) throws IOException
    {
        int avpSize = 0;
        // The header length excludes padding; getTotalSize includes it, so the two values differ
        // for unaligned bodies.
        avpSize = 8 + avpData.length;
        if ( hasVendorId() )
        {
            avpSize += 4;
        }
        // The length is masked to 24 bits so it cannot spill into the flags byte.
        int t = ( flags << 24 ) | ( avpSize & 0xffffff );
        out.writeInt( avpCode );
        out.writeInt( t );
        if ( hasVendorId() )
        {
            out.writeInt( vendorId );
        }
        out.write( avpData );
        //Padding
        if ( (avpData.length % 4 ) != 0 )
        {
            // Writes 4 - (len % 4) zero bytes, so the output ends on a 4-byte boundary.
            for ( int i= 0; i < 4 - (avpData.length % 4); i++)
            {
                out.write(0);
            }
        }
    }

    /**
     * Get the complete AVP as a byte array including the AVP header and
     * the padding (if necessary).
     */
    public byte[] getCompleteAvp()
    {
        //Make sure getTotalSize is first method called in this method!
        int totSize = getTotalSize();
        // s is where the body starts: 8, or 12 when a vendor id is present.
        int s = 8;
        // The array is already zero-filled, so trailing padding needs no explicit writes.
        byte[] data = new byte[ totSize ];
        // Bytes 0-3: the AVP code
        data[0] = (byte)( ( avpCode & 0xff000000 ) >> 24 );
        data[1] = (byte)( ( avpCode & 0x00ff0000 ) >> 16 );
        data[2] = (byte)( ( avpCode & 0x0000ff00 ) >> 8  );
        data[3] = (byte)(   avpCode & 0x000000ff );
        // Byte 4: AVP flags
        data[4] = (byte)flags;
        // Byte 5-7: AVP len
        int avpLen = ( hasVendorId() ? 12 : 8 ) + avpData.length;
        data[5] = (byte)( ( avpLen & 0x00ff0000 ) >> 16 );
        data[6] = (byte)( ( avpLen & 0x0000ff00 ) >> 8  );
        data[7] = (byte)(   avpLen & 0x000000ff );

        // Bytes 8-11: Vendor ID
        if ( hasVendorId() )
        {
            data[8]  = (byte)( ( vendorId & 0xff000000 ) >> 24 );
            data[9]  = (byte)( ( vendorId & 0x00ff0000 ) >> 16 );
            data[10] = (byte)( ( vendorId & 0x0000ff00 ) >> 8  );
            data[11] = (byte)(   vendorId & 0x000000ff );
            s += 4;
        }
        System.arraycopy( avpData, 0, data, s, avpData.length );
        return data;
    }

    /** Get the Avp-code of this Avp. */
    public int getAvpCode()
    {
        return avpCode;
    }

    /** Set the Avp-code of this Avp. */
    public void setAvpCode( int code )
    {
        avpCode = code;
    }

    /** Get indicator if this Avp has a vendor-id, i.e. if it is the V-bit set. */
    public boolean hasVendorId()
    {
        // The flag is read from the flags byte alone; vendorId may be nonzero even when this
        // returns false after setFlags clears the V bit.
        if ( ( flags & VFLAG_MASK ) != 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** Get the vendor-id, or 0 if there's no vendor-id for this Avp*/
    public int getVendorId()
    {
        return vendorId;
    }

    /** Set the vendor-id of this Avp and set its V-bit. */
    public void setVendorId( int id )
    {
        // Setting a vendor id always turns on the V bit, even for id 0.
        int i = flags | VFLAG_MASK;
        flags = i;
        vendorId = id;
    }

    /** Test the contence of the header with the total length in the byte array*/
	/** . */
    public void checkHeader() throws AvpDataException
    {
        //Make sure getTotalSize is first method called in this method! Header is checked!
        int totSize = getTotalSize();
        //first byte of AVP is not used in this version
        byte[] dl = new byte[4];
        dl[0] = 0;
        // Bytes 5..7 of the body are read as a 24-bit length; this needs a body of at least 8
        // bytes, otherwise it throws ArrayIndexOutOfBoundsException.
        dl[1] = avpData[5];
        dl[2] = avpData[6];
        dl[3] = avpData[7];

        int val = 0;
        ByteArrayInputStream bais;
        DataInputStream dis;
        bais = new ByteArrayInputStream( dl );
        dis  = new DataInputStream( bais );
        try
        {
            val = dis.readInt();
        }
        catch ( IOException e )
        {
            throw new AvpDataException( "Avp does not contain an integer value" );
        }
        // The comparison is against the padded total size of this AVP.
        if ( totSize != val )
        {
            throw new AvpDataException( "Mismatch between AVP length and the length set in the header.\n" +
                                        " Size in header is " + Integer.toString( val ) +
                                        " and total size of the AVP is " + Integer.toString( totSize ) );
        }
    }

    /** Unset the vendor-id of the Avp */
    public void clearVendorId()
    {
        // Clears both the bit and the id so equals and the serialized form stay consistent.
        flags &= ~VFLAG_MASK;
        this.vendorId = 0;
    }

	/** Get M-flag */
	public boolean getMBit()
	{
		return ( ( flags & MFLAG_MASK ) != 0 );
	}

	/** Set M-flag */
	public void setMBit( boolean on )
	{
		if ( on )
			flags |= MFLAG_MASK;
		else
			flags &= ~MFLAG_MASK;
	}

	/** Get P-flag */
	public boolean getPBit()
	{
		return ( ( flags & PFLAG_MASK ) != 0 );
	}


	/** Set P-flag */
	public void setPBit( boolean on )
	{
		if ( on )
			flags |= PFLAG_MASK;
		else
			flags &= ~PFLAG_MASK;
	}


	/** Get all flags */
	public int getFlags()
	{
		return flags;
	}

	/** Set all flags*/
	public void setFlags( int flags )
	{
	    // Only the low 8 bits are kept, since flags occupy one header byte.
	    this.flags= flags & 0xff;
	}

    /** Get the number of bytes in the data part of this Avp, not incl. any */
	/** header part.*/
    public int getDataLength()
    {
        return avpData.length;
    }

    /** Get the avp data. */
    public byte[] getData()
    {
        // Returns a copy, so callers cannot change the internal body.
        byte[] copyOfAvpData = new byte[ avpData.length ];
        System.arraycopy( avpData, 0, copyOfAvpData, 0, avpData.length );
        return copyOfAvpData;
    }

    /** Get the complete length of this Avp including header, data and padding. */
    public int getTotalSize()
    {
        int totSize = 0;
        if( hasVendorId() )
        {
            // 12 = 8-byte header + 4-byte vendor id. Example: 5 data bytes without a vendor id
            // gives 13, rounded up to 16.
            totSize = 12 + avpData.length;
        }
        else
        {
            totSize = 8 + avpData.length;
        }
        if ( totSize % 4 != 0 )
        {
            totSize += 4 - (totSize % 4);
        }
        return totSize;
    }

    /**
	* Get the contents of the Avp as an input stream. This is useful when
	* data contains a grouped AVP but may also be of use in other situations.
	*
	*	@return DataInputStream for reading the data of this Avp.
	*/
    public DataInputStream getDataAsInputStream()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream( avpData );
        return new DataInputStream( bais );
    }

    /** Get the contents of the Avp as a list of Diameter AVP:s. This is useful */
	/** when data contains a grouped AVP*/
    public List getDataAsGroup()
    throws AvpDataException
    {
        DataInputStream dis = getDataAsInputStream();
        LinkedList     l   = new LinkedList();
        try
        {
            // available() on a byte-array stream is the exact count of remaining bytes, so the
            // loop ends at the end of the group.
            while ( dis.available() > 0 )
            {
                Avp avp;
                avp = readAvp( dis );
                l.add( avp );
            }
        }
        catch ( EOFException e )
        {
            // A truncated final member is reported as a data error, not an I/O error.
            throw new AvpDataException( "Too little data at last Avp in group" );
        }
        catch ( IOException e )
        {
            throw new RuntimeException( "DataInputStream with unknown I/O error!" + e );
        }
        return l;
    }

    /** 
	 * Set the data of this Avp. The flags and avp code are unaltered. The 
	 * complete data buffer is copied.
         *
	 * @param data A byte array containing the data content of this Avp.
	 */
    public void setData( byte[] data )
    {
        // A null argument leaves the existing data unchanged rather than clearing it.
        if ( data == null )
        {
            return;
        }
        avpData = new byte[ data.length ];
        System.arraycopy( data, 0, this.avpData, 0, data.length );
    }


    /*
     * Set integer data
     *
     */
    public void setData(int intValue)
    {
        ByteArrayOutputStream baos;
        DataOutputStream dos;

        baos = new ByteArrayOutputStream(4);
        dos = new DataOutputStream(baos);
        try
        {
            dos.writeInt(intValue);
        }
        catch (IOException e)
        {
            throw new RuntimeException("ByteArrayOutputStream exception:" + e);
        }
        // Always 4 bytes, big-endian, matching getAsInt.
        avpData = baos.toByteArray();
    }

    /*
     * Set long data
     *
     */
    public void setData(long longValue)
    {
        ByteArrayOutputStream baos;
        DataOutputStream dos;

        // The initial capacity is only a hint; the buffer grows to the 8 bytes written.
        baos = new ByteArrayOutputStream(4);
        dos = new DataOutputStream(baos);
        try
        {
            dos.writeLong(longValue);
        }
        catch (IOException e)
        {
            throw new RuntimeException("ByteArrayOutputStream exception:" + e);
        }

        avpData = baos.toByteArray();
    }

    /*
     * Set Float data
     *
     */
    public void setData(float floatValue)
    {
       ByteArrayOutputStream baos;
       DataOutputStream dos;

       baos = new ByteArrayOutputStream(4);
       dos = new DataOutputStream(baos);
       try
       {
           dos.writeFloat(floatValue);
       }
       catch (IOException e)
       {
           throw new RuntimeException("ByteArrayOutputStream exception:" + e);
       }
       avpData = baos.toByteArray();
    }

    /*
     * Set Double data
     *
     */
    public void setData(double floatValue)
    {
       ByteArrayOutputStream baos;
       DataOutputStream dos;
       // Produces 8 bytes, matching getAsDouble.
       baos = new ByteArrayOutputStream(4);
       dos = new DataOutputStream(baos);
       try
       {
           dos.writeDouble(floatValue);
       }
       catch (IOException e)
       {
           throw new RuntimeException("ByteArrayOutputStream exception:" + e);
       }

       avpData = baos.toByteArray();
    }

    /**
     * Set UTF8 String data
     *
     */
    public void setData( String utf8Data )
    {
        if ( utf8Data == null )
        {
            return;
        }
        try
        {
            // An empty string gives an empty body; null is ignored above.
            avpData = utf8Data.getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new RuntimeException( "UTF-8 encoding not supported" );
        }
    }

    /**
     * Set Avp data
     *
     */
    public void setData( Avp avpData )
    {
        if ( avpData == null )
        {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( baos );
        try{
            // Stores the complete encoded AVP, header and padding included, as this AVP's body, as
            // for a grouped AVP.
            avpData.writeAvp( out );
            this.avpData = baos.toByteArray();
        }
        catch( IOException e )
        {
             throw new RuntimeException( e.toString() );
        }
    }

    /** 
	* Set Avp data. The data OfCollection c are copied into a single avp data 
	* array.
	*/
    public void setData( Collection c )
    {
        if ( c == null )
        {
            return;
        }
        ByteArrayOutputStream avpDataStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( avpDataStream );
        Iterator it = c.iterator();
        try
        {
            while ( it.hasNext() )
            {
                // Every element must be an Avp, otherwise ClassCastException is thrown. Each
                // member is written with its own padding.
                Avp m = (Avp)it.next();
                m.writeAvp(out);
            }
            out.flush();
        }
        catch( IOException e )
        {
             throw new RuntimeException( "com.ericsson.pps.sdk.sca." +
                                         "Avp.setData(Collection c): programming fault!" );
        }
        avpData = avpDataStream.toByteArray();
    }


    public String toString()
    {
        String r;
        r= new StringBuffer().append( this.getClass().getName() ).append( " (Code=" ).append( avpCode ).append( ", flags= 0x" ).append( Integer.toHexString(flags) ).append( ", v-id = " ).append( vendorId ).append( ", " ).append( avpData.length ).append( " data bytes)\n" ).toString();

        // The byte dump runs only at debug level, keeping normal toString cheap.
        if( logger.isDebugLevel() )
        {
            int i=0;
            r= new StringBuffer().append( r ).append( "AVP in bytes:\n" ).toString();
            ByteArrayInputStream bais = new ByteArrayInputStream( getCompleteAvp() );
            DataInputStream in = new DataInputStream( bais );
            try
            {
                while( in.available() > 0 )
                {
                    int v= in.readUnsignedByte();
                    if ( v < 10 ) r= new StringBuffer().append( r ).append( "  " ).toString();
                    else if ( v < 100 ) r= new StringBuffer().append( r ).append( " " ).toString();
                    r= new StringBuffer().append( r ).append( Integer.toString(v) ).append( " " ).toString();
                    i++;
                    // Starts a new line every 4 bytes, so each row is one 32-bit word of the
                    // encoded AVP.
                    if ( i >= 4 )
                    {
                        r= new StringBuffer().append( r ).append( "\n" ).toString();
                        i=0;
                    }
                }
            }
            catch( IOException e ){}
            r= new StringBuffer().append( r ).append( "\n" ).toString();
        }
        return r;
    }

    /**
     * Check if object is equal to this AVP.
     *
     * @return &lt;true&gt; if this object is equal to the given object
     */
    @Override
    public boolean equals( Object other )
    {
        if( other instanceof Avp )
        {
            Avp m= (Avp)other;
            // Only code, flags and vendor id are compared; two AVPs with different data count as
            // equal.
            return ( m.avpCode == this.avpCode && m.flags == this.flags && m.vendorId == this.vendorId );
        }
        return false;
    }

    /**
     * get hash code for AVP.
     */
    @Override
    public int hashCode()
    {
        // Only fields compared by equals are used, so AVPs that are equal hash the same.
        return avpCode + (flags << 24);
    }
}
