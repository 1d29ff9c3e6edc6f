package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Address;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.IPAddress;

/**
 * The Host-IP-Address AVP (AVP Code 257) is of type Address, and is used to inform a
 * Diameter peer of the sender's IP address. All source addresses that a Diameter node expects to
 * use with SCTP [RFC2960] must be advertised in the CER message via Host-IP-Address AVPs.
 *
 */
public class HostIPAddressAvp extends Avp {
	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 257;
	
	/**
	 * Creates an empty HostIpAddress AVP instance
	 */
	public HostIPAddressAvp() {
		super(AVP_CODE);
		
		myAvpType = 8;
	}
	
	/**
	 * Creates a HostIpAddress AVP instance from another avp.
	 *
	 * @param avp avp containing all Avp data.
	 */
	public HostIPAddressAvp(Avp avp) {
		super(avp);
	}
	
	/**
	 * Creates an HostIpAddress AVP instance.
	 * 
	 * @param addr the data value.
	 */
	public HostIPAddressAvp(IPAddress addr) {
		super(AVP_CODE);
		
		myAvpType = 8;
				
		// The IPAddress is encoded by setData, so the stored bytes depend on that address type's
		// encoding.
		setData(addr);
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param value the new value.
	 */
	public void setValue(IPAddress value) {
		setData(value);
	}
	
	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * 
	 * @return the value (an IPAddress).
	 * @throws AvpDataException
	 */
	public IPAddress getValue() throws AvpDataException {
		// Address parses the raw data, and the result may be some other Address kind; only an
		// IPAddress is accepted.
		Address a = Address.createAddress(getData());

		if(a instanceof IPAddress) {
			return (IPAddress)a;
		} else {
			// Any other address kind is reported as a data error, just like a parse failure.
			throw new AvpDataException("Avp value not an IP address.");
		}
	}
	
	@Override
	public String toString() {
		try {
			// toString catches both the parse error and the wrong-kind error.
			return "HostIPAddress: " + getValue();
		} catch (AvpDataException e) {
			return "HostIPAddress: (value could not be fetched)";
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
		return "Host-IP-Address";	
	}
}
