package com.ericsson.pps.diameter.util;

/** Filter integer Avp as an Unsigned 32 and set the value
 */
class AvpEnumeratedFilter extends AvpUnsigned32Filter {   
    public int getType(){
        // Values are handled exactly as Unsigned32; only the type code 12 differs.
        return 12;
    }
}
