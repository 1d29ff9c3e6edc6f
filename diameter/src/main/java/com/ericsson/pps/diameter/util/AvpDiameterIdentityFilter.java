package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.URI;
import com.ericsson.pps.diameter.api.base.URISyntaxException;

/** Filter String Avp as a Diameter Identity. (Defined as an URI)
 *  and set the value. This filter can also test the validity of a string
 *  that is "assumed" to be a diameter-identity.
 */
class AvpDiameterIdentityFilter extends AvpUTF8StringFilter {

    /**
     * Parses the value as a URI only to check it; the parsed object is dropped and the raw string
     * is stored unchanged.
     */
    public void setValue(Avp theAvp, String inValue) 
        throws AvpTypeFilterException {

        try {
            // parsing validates the value as a URI
            new URI(inValue);
            theAvp.setData(inValue);
        } catch (URISyntaxException e) {
            // A value that does not parse is reported with the parser's message and the AVP is
            // left unchanged.
            throw new AvpTypeFilterException(e.getMessage());
        }
    }

    public int getType(){
        // Type code 11 tells this filter apart from its UTF8 string parent, which uses 10.
        return 11;
    }

}
