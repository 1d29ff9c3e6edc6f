package com.ericsson.pps.diameter.util;

/** Filter Avp as an UTF8 String and set the value
 */
class AvpIPFilterRuleFilter extends AvpUTF8StringFilter {
    public int getType(){
        // Handled as a plain UTF8 string; only the type code 13 differs.
        return 13;
    }
}
