package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.UTF8String;

/**
 * Wrapper for the Session-Id AVP.
 */
public class SessionIdAvp extends UTF8String {

	public static final int AVP_CODE = 263;

	/**
     * Empty constructor.
     */
    public SessionIdAvp() {
        super(AVP_CODE);
        myAvpType = 10;
    }

    /**
     * Constructor which sets the Session-Id value.
     * @param pSessionId - the Session-Id
     */
    public SessionIdAvp(String pSessionId){
        super(AVP_CODE);
        myAvpType = 10;
        setData(pSessionId);
    }

    public SessionIdAvp(final Avp a) {
        super(a);
    }
    
    /**
     * Sets the value for this Session-Id Avp with a locally generated Session ID.
     * @param pDiameterStackInstance - the current DiameterStack instance
     */
    public void setValue( DiameterStack pDiameterStackInstance ) {
    	this.setData( pDiameterStackInstance.generateSessionId() );
    }
    
    public String toString() {
        try {
            return "SessionIdAvp: " + getValue();
        } catch (AvpDataException e1) {
            return "SessionIdAvp: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Session-Id";
    }

}
