package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.Collection;
import java.util.List;

/**
 * The Failed-AVP AVP (AVP Code 279) is of type Grouped, and provides debugging information in cases
 * where a request is rejected or not fully processed due to erroneous information in a specific AVP. 
 * The value of the Result-Code AVP will provide information on the reason for the Failed-AVP AVP.
 * AVP Format
 * Failed-AVP ::= < AVP Header: 279 >
 * 1* {AVP}
 */
public class FailedAvp extends Grouped {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 279;
	
	/**
	 * Creates an empty Failed AVP instance.
	 */
	public FailedAvp() {
		super(AVP_CODE);
		
		myAvpType = 7;
	}

	/**
	 * Creates a Failed AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public FailedAvp(Avp avp) {
		super(avp);
	}

	/**
	 * Set the sub-avp of this instance.
	 * 
	 * @param value the new value.
	 */
	public void setValue(Avp value) {
		// Each call adds one more sub-AVP; nothing already present is replaced.
		addSubAvp(value);
	}
	
	/**
	 * Set the sub-avp of this instance.
	 * 
	 * @param value the new value.
	 */
	public void setValue(Collection<Avp> value) {
		// Each element is appended in iteration order, after any sub-AVPs already present. An
		// empty collection adds nothing, so the group stays empty even though the format asks for
		// at least one.
		for(Avp a : value) {
			addSubAvp(a);
		}
	}
	
	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * 
	 * @return the value (a List&lt;Avp&gt;).
	 * @throws AvpDataException
	 */
	public List<Avp> getValue() throws AvpDataException {
		// Sub-AVPs are returned in wire order.
		return getDataAsGroup();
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
		return "Failed-AVP";	
	}

	@Override
	public String toString() {
		try {
			// The name and the parsed sub-AVP list are combined; a parse failure falls back to the
			// name alone.
			return getName() + ": " + getValue().toString();
		} catch (AvpDataException e) {
			return getName() + " (value could not be fetched)";
		}
	}
}
