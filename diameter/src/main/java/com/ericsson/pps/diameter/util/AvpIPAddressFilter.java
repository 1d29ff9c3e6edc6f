/*
 * Parses space-separated hex text into the raw bytes of an IP address AVP. It reuses the inherited
 * octet-string hex display for reading and rejects any length other than 4 or 16 bytes.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;

/** Filter IPAddress Avp as a OctetString and set the value
 */
class AvpIPAddressFilter extends AvpOctetStringFilter{

    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
        int l = value.length();
        byte[] octetStringArray;
        int byteSize;

        // Each byte takes three characters, two hex digits and a separator, with none needed after
        // the last one; "C0 A8 00 01" has length 11, which rounds up to 12 and gives 4 bytes.
        if(l%3 ==2) l++;
        byteSize = l / 3;
        if(byteSize != 4 && byteSize != 16)
            throw new AvpTypeFilterException("An IP-address must be 4 or 16 bytes long");

        octetStringArray = new byte[byteSize];

        int numeric_val;
        int numeric_val2;
        int current_byte;

        for(int i = 0; i < byteSize; i++){
            char char_val = value.charAt(i*3);
            numeric_val = Character.digit(char_val, 16);
            char_val = value.charAt(i*3 + 1);
            numeric_val2 = Character.digit(char_val, 16);

            if(numeric_val == -1 || numeric_val2 == -1)
                throw new AvpTypeFilterException("Not a hex-value at pos: " + 
                                                 (i*3));
            current_byte = (numeric_val << 4) | (numeric_val2 & 0x0f);
            octetStringArray[i] = (byte) current_byte;
        }
        theAvp.setData(octetStringArray);

    }

    public int getType(){
        return 8;
    }

}
