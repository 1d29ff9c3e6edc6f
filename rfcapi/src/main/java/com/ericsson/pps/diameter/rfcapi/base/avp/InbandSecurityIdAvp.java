package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The Inband-Security-Id AVP (AVP Code 299) is of type Unsigned32 and is used in the 
 * capabilities exchange messages to advertise support of the indicated security 
 * mechanism. The Auth-Application-Id or Acct-Application-Id AVP defining 
 * the application that is used to securely deliver the security mechanism is either 
 * part of the message header or as an AVP later in the message. Security mechanisms 
 * MUST be defined for the applications in Diameter base and Diameter extensions.
 * 
 * For Inband-Security-Id AVP the following values are currently reserved:
 * 
 * NO_INBAND_SECURITY  0
 * This peer does not support TLS.  This is the default
 * value, used implicitly when the Inband-Security-Id AVP is
 * absent in the message.
 * 
 * TLS                1
 * This node supports TLS security, as defined by [RFC2246].
 */
public class InbandSecurityIdAvp extends Unsigned32 {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 299;
	
	/**
	This peer does not support TLS.  This is the default
	value, used implicitly when the Inband-Security-Id AVP is
	absent in the message.
	*/
	public static final int NO_INBAND_SECURITY = 0;

	/**
	This node supports TLS security, as defined by [RFC2246].
	*/
	public static final int TLS = 1;

	/**
	 * Creates an empty InbandSecurityId AVP instance.
	 */
	public InbandSecurityIdAvp() {
		super(AVP_CODE);
		
		// No value is stored here; an absent value means NO_INBAND_SECURITY only by the rule in
		// the class comment, and this class does not apply that default itself.
		myAvpType = 3;
	}

	/**
	 * Creates an InbandSecurityId AVP instance.
	 * 
	 * @param data the data value.
	 */
	public InbandSecurityIdAvp(int data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		// Use NO_INBAND_SECURITY or TLS; other ints are stored as given, with no check.
		setData(data);
	}
	
	/**
	 * Creates an InbandSecurityId AVP instance.
	 * 
	 * @param data the data value.
	 */
	public InbandSecurityIdAvp(final long data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		// The long is cast to int, so only the low 32 bits survive; 4294967296 would become 0,
		// which is NO_INBAND_SECURITY.
		setData((int)data);
	}

	/**
	 * Creates an InbandSecurityId AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public InbandSecurityIdAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// The raw number is printed, not the constant name, and a parse failure gives a
			// placeholder text.
			return "InbandSecurityId: " + getValue();
		} catch (AvpDataException e) {
			return "InbandSecurityId: (value could not be fetched)";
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
		return "Inband-Security-Id";	
	}
}
