/*
 * Class AVP (code 25) carrying raw octets, built empty, from bytes or from an existing Avp.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.OctetString;

public class ClassAvp extends OctetString
{       
    public final static int        AVP_CODE    = 25;
    
    // Constructors
	
    public ClassAvp()
    {
        super(AVP_CODE);
    }
    
    public ClassAvp(byte[] data)
    {
        super(AVP_CODE);
        setData (data);
    }

    public ClassAvp(Avp a)
    {
        super(a);
    }
    
    // String interface
    
    public String toString()
    {
        // Bytes 0x41 0x0A render as "41 0a  A.": each byte as two-digit hex, then the printable
        // ASCII characters, with any other byte shown as a dot.
        return "ClassAvp: " + byteArrayToString(getValue());
    }

    public String getName() {
        return "Class";
    }

}
