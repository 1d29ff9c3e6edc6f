package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;

/** The grouped AVP does not contain hex values but only has sub-elements
 */
class AvpGroupedFilter implements AvpTypeFilter {

    /**
     * A grouped AVP has no scalar value of its own, so the display text is always empty.
     */
    public String getValue(Avp theAvp){
        return "";
    }

    /**
     * Deliberately does nothing, so a value set on a grouped AVP is ignored.
     */
    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException {
    }

    public boolean verifyValue(String inValue) {
        return true;
    }

    public int getType(){
        return 7;
    }
}
