/*
 * Shows an AVP's raw bytes as two-digit hex values, each followed by a space, and parses that same
 * form back into bytes. Output from getValue is accepted as input to setValue.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;

/** Filter the OctetString and set the given value
 */
class AvpOctetStringFilter implements AvpTypeFilter {
    public String getValue(Avp theAvp){
        byte[] data = theAvp.getData();
        StringBuffer returnBuf = new StringBuffer();

        for(int i = 0; i < data.length; i++){
            // A negative byte is sign-extended, so 0x80 gives "ffffff80" and only the last two
            // characters are kept, while 0x0a gives "a" and is padded to "0a".
            String s = Integer.toHexString(data[i]);
            if (s.length() < 2)
                s = "0" + s;
            else if (s.length() > 2)
                s = s.substring(s.length() - 2);

            returnBuf.append(s);
            // A space also follows the last byte, so the text is always exactly three characters
            // per byte.
            returnBuf.append(" ");
        }
        return returnBuf.toString();
    }


    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException{
        int l = value.length();
        // A missing trailing separator is allowed by rounding up, so "0a ff" (length 5) becomes 6
        // and yields 2 bytes; an empty string yields no bytes.
        if (l%3 == 2) l++;
        int byteSize = l / 3;
        byte[] octetStringArray = new byte[byteSize];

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
            // The high digit fills the upper four bits, so "a3" gives (10 << 4) | 3 = 0xa3.
            current_byte = (numeric_val << 4) | (numeric_val2 & 0x0f);
            octetStringArray[i] = (byte) current_byte;
        }
        theAvp.setData(octetStringArray);

    }

    public boolean verifyValue(String inValue) {
        return true;
    }

    public int getType(){
        return 0;
    }
}
