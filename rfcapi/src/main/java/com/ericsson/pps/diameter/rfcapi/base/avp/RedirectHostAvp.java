/*
 * Wraps the Redirect-Host AVP (code 292), which holds a DiameterUri. It can be built from a
 * String, a java.net.URI, a ready DiameterUri or an existing Avp. getValue re-parses the stored
 * UTF-8 text into a DiameterUri on each call. Both parse exceptions become AvpDataException, and
 * toString catches that exception to print a placeholder.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;

/**
 * Wrapper for the Redirect-Host AVP.
 */
public class RedirectHostAvp extends Avp {
    public static final int AVP_CODE = 292;
    
    public RedirectHostAvp() {
        super(AVP_CODE);
        // Each constructor that builds a fresh AVP sets myAvpType to 12 right after super; the
        // Avp-copy constructor leaves the type to super(a).
        myAvpType = 12;
    }

    public RedirectHostAvp(String data) throws AvpDataException {
        super(AVP_CODE);
        myAvpType = 12;
        // The DiameterUri constructor does the parsing, and its two checked exceptions are
        // rethrown as AvpDataException, so callers only handle that one type.
        try {
            setValue(new DiameterUri(data));
        } catch (URISyntaxException e) {
            throw new AvpDataException(" Uri syntax error: " + e);
        } catch (UnknownServiceException e) {
            throw new AvpDataException(e.getMessage());
        }
    }

    public RedirectHostAvp(DiameterUri diameterUri) {
        super(AVP_CODE);
        myAvpType = 12;
        setData( diameterUri );
    }

    public RedirectHostAvp(URI pValue) throws AvpDataException {
        super(AVP_CODE);
        myAvpType = 12;
        try {
            setData(new DiameterUri(pValue));
        } catch (URISyntaxException e) {
            throw new AvpDataException("Uri syntax error: " + e);
        } catch (UnknownServiceException e) {
            throw new AvpDataException(e.getMessage());
        }
    }

    public RedirectHostAvp(final Avp a) {
        super(a);
    }

    /**
     * Only forwards to setData. The String constructor goes through here, while the URI and
     * DiameterUri constructors call setData directly.
     */
    public void setValue(DiameterUri pUri) throws AvpDataException {
        setData(pUri);
    }

    public DiameterUri getValue() throws AvpDataException {
        try {
            // Nothing decoded is cached, so each call rebuilds the DiameterUri from the stored
            // text, and a malformed payload fails here rather than at construction.
            return new DiameterUri(getAsUTF8String());
        } catch (URISyntaxException e) {
            throw new AvpDataException("URI syntax error: " + e);
        } catch (UnknownServiceException e) {
            throw new AvpDataException(e.getMessage());
        }
    }

    public String toString() {
        try {
            return "RedirectHost: " + getValue();
        } catch (AvpDataException e1) {
            return "RedirectHost: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Redirect-Host";
    }

}
