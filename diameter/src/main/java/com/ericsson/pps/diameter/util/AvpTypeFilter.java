package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;

/** This interface should filter an avp and return a string. It should 
 *  also set an avp with the value provided from a String
 */
public interface AvpTypeFilter{
    /**
     * Returns the AVP's data as display text; implementations return "" when it cannot be read.
     */
    public String getValue(Avp theAvp);
    /**
     * Parses the text and stores it in the AVP, throwing AvpTypeFilterException when the text is
     * rejected.
     */
    public void setValue(Avp theAvp, String value) throws AvpTypeFilterException;
    public boolean verifyValue(String value);

    /**
     * The AVP type code this filter handles, from 0 to 13.
     */
    public int getType();
}
