package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Integer32;

/**
 * The Re-Auth-Request-Type AVP (AVP Code 285) is of type Enumerated and contains the action the 
 * service should take when the session can no longer be continued.
 * The following values are defined: 
 * AUTHORIZE_ONLY              0
 * 							The Re-Auth-Request is used to request the termination of the service.
 * 							The termination MUST be done by sending an authenticate and authorize request.
 * AUTHORIZE_AUTHENTICATE      1
 *  						The Re-Auth-Request is used to request the termination of the user and the service.
 *  						The termination MUST be done by sending a session termination request message.
 */
public class ReAuthRequestTypeAvp extends Integer32 {

	/**
	 * UID
	 */
	private static final long serialVersionUID = -4621170397702783816L;

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 285;

	/** 
	 * AUTHORIZE_ONLY              0
	 * The Re-Auth-Request is used to request the termination of the service.
	 * The termination MUST be done by sending an authenticate and authorize request.
	 */
	public static final int AUTHORIZE_ONLY = 0;
	
	/** 
	 * AUTHORIZE_AUTHENTICATE      1
	 * The Re-Auth-Request is used to request the termination of the user and the service.
	 * The termination MUST be done by sending a session termination request message.
	 */
	public static final int AUTHORIZE_AUTHENTICATE = 1;
	
	/**
	 * Creates an empty ReAuthRequestType AVP instance.
	 */
	public ReAuthRequestTypeAvp() {
		super(AVP_CODE);
		
		myAvpType = 13;
	}

	/**
	 * Creates an ReAuthRequestType AVP instance.
	 * 
	 * @param data the data value.
	 */
	public ReAuthRequestTypeAvp(int data) {
		super(AVP_CODE);
		
		myAvpType = 13;
		
		// Values other than 0 and 1 are stored without a check; toString shows them as unknown.
		setData(data);
	}

	/**
	 * Creates an ReAuthRequestType AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ReAuthRequestTypeAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			int value = getValue();
			String name = null;
			
			// Unknown values are still printed with their number, so a bad value stays visible in
			// logs.
			switch(value) {
				case ReAuthRequestTypeAvp.AUTHORIZE_ONLY:
					name = "Authorize only";
					break;
				case ReAuthRequestTypeAvp.AUTHORIZE_AUTHENTICATE:
					name = "Authorize and authenticate";
					break;
				default:
					name = "Unknown value";
					break;
			}
			// For example, 1 prints as "Authorize and authenticate (1)".
			return "ReAuthRequestType: " + name  + " (" + value + ")";
		} catch (AvpDataException e) {
			return "ReAuthRequestType: (value could not be fetched)";
		}
	}
	
	/**
	 * Get the name of this AVP as specified in the Diameter Base RFC 3588. Useful e.g. to automatically generate
	 * log messages regarding a specific AVP.
	 * 
	 * @return name the name as in RFC 3588, or some specific constant string in case of the mandatory Vendor Specific AVP.
	 * @see VendorSpecificApplicationIdAvp
	 */
	@Override
	public String getName() {
		return "Re-Auth-Request-Type";	
	}
}
