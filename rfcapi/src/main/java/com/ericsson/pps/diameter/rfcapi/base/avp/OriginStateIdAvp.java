package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * The Origin-State-Id AVP (AVP Code 278) is of type Unsigned32 and is a monotonically increasing 
 * value that is advanced whenever a diameter entity restarts with loss of previous state, for example 
 * upon reboot. Origin-State-Id MAY be included in any diameter message, including CER.
 * 
 * A Diameter client can use this value to detect if a server has been rebooted. This
 * information can be useful to detect unexpected reboots. A Diameter entity
 * issues the same Origin-State-Id throughout a session. The concept of a session
 * is obviously application dependent, but an application can find guidance in the Auth-
 * Session-State AVP. For stateful servers, a session is defined as a
 * network service provided for a particular user (or a host, which can provide services for
 * multiple users, for example a NAS). Different services, such as NAS and Mobile IP,
 * are considered to be of different sessions.
 * 
 * The use of this AVP is also recommended to detect the loss of messages due to
 * unexpected reboots. In the event that a client (or server) detected the OriginStateId
 * of a peer to be different from what it expected, this would be an indication that
 * some Diameter messages may have been lost.
 * 
 * This AVP should be placed as close to the Diameter header as possible.
 * 
 * When the Origin-State-Id is used in a session, the same value MUST
 * be present in all diameter messages, whether the messages are
 * initiated by the client or the server. If a change in value is detected, this
 * may be an indication of the client or server having been rebooted
 * unexpectedly. In such the implication on the session as a whole have to be
 * addressed.
 * 
 * An application which advances the value of the Origin-State-Id must re-confirm
 * the capabilities of the peer when such a change occurs.
 * 
 * One possible implementation is to store the state on non-volatile medium and
 * increment it every time a server or client reboots. Another alternative is to store
 * the state in volatile memory keeping the value during reboots but resetting it if the 
 * power is switched off. 
 * 
 * Yet another implementation is to use a real time clock to set the state. 
 * This allows the node to remember previous state even though it was powered
 * off completely. Regardless of the method, the only
 * requirement is that this value MUST be different every time the entity issuing 
 * Diameter messages reboots.
 */
public class OriginStateIdAvp extends Unsigned32 {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 278;
	
	/**
	 * Creates an empty OriginStateId AVP instance.
	 */
	public OriginStateIdAvp() {
		super(AVP_CODE);
		
		// No value is set, so a caller must set one before sending; this class supplies no
		// default.
		myAvpType = 3;
	}

	/**
	 * Creates an OriginStateId AVP instance.
	 * 
	 * @param data the data value.
	 */
	public OriginStateIdAvp(int data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		// The value must differ after every restart with lost state and stay the same within a
		// session; producing such a value is up to the caller, this class only stores it.
		setData(data);
	}
	
	/**
	 * Creates an OriginStateId AVP instance.
	 * 
	 * @param data the data value.
	 */
	public OriginStateIdAvp(final long data) {
		super(AVP_CODE);		

		myAvpType = 3;		
		
		// The long is narrowed to int, so a counter or clock value above 4294967295 loses its high
		// bits and can repeat an earlier value. For example 4294967296 becomes 0.
		setData((int)data);
	}

	/**
	 * Creates an OriginStateId AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public OriginStateIdAvp(Avp avp) {
		super(avp);
	}

	@Override
	public String toString() {
		try {
			// A parse failure gives a placeholder text.
			return "OriginStateId: " + getValue();
		} catch (AvpDataException e) {
			return "OriginStateId: (value could not be fetched)";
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
		return "Origin-State-Id";	
	}
}
