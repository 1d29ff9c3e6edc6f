package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Utility class to convert a big-endian integer as seen on the TCP stream
 * to an integer of Java.
 */
public class ConversionHelper
{
    public static int toInt(byte[] buf, int offset)
    {
        // Big-endian: the first byte is the most significant. Masking with 0xff stops sign
        // extension, so bytes 00 00 01 02 give 258. Requires offset + 3 < buf.length.
        return ((buf[offset] & 0xff) << 24) + ((buf[offset + 1] & 0xff) << 16)
            + ((buf[offset + 2] & 0xff) << 8) + (buf[offset + 3] & 0xff);
    }
}
