package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.ArrayList;
import java.util.List;

/**
 * The Experimental-Result AVP (AVP Code 297) is of type Grouped, and indicates whether a 
 * particular vendor-specific request was completed successfully or whether an error occurred. 
 * It is recommended that answer messages that include a Result-Code or Experimental-Result AVP
 * be sent with the "P" bit [DIAMBASE] cleared.
 * AVP Format
 * Experimental-Result ::= < AVP Header: 297 >
 * { Vendor-Id }
 * { Experimental-Result-Code }
 * * [ AVP ] 
 */
public class ExperimentalResultAvp extends Grouped {

	/**
	 * UID
	 */
	private static final long serialVersionUID = -7429545459154295518L;

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 297;
	
	/**
	 * Creates an empty ExperimentalResult AVP instance.
	 */
	public ExperimentalResultAvp() {
		super(AVP_CODE);
		
		myAvpType = 7;
	}

	/**
	 * Creates an ExperimentalResult AVP instance.
	 * 
	 * @param vendorId the vendor id value.
	 * @param errorMessage the experimental result code value.
	 */
	public ExperimentalResultAvp(VendorIdAvp vendorId, ExperimentalResultCodeAvp errorMessage) {
		super(AVP_CODE);
		
		myAvpType = 7;
		
		// Vendor-Id is added first and the result code second; both are required by the grouped
		// format.
		List<Avp> newAvps = new ArrayList<Avp>(2);		
		newAvps.add(vendorId);
		newAvps.add(errorMessage);
		
		// setData replaces the whole group, so any sub-AVPs present before are dropped.
		setData(newAvps);
	}

	/**
	 * Creates an ExperimentalResult AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ExperimentalResultAvp(Avp avp) {
		super(avp);
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param vendorId the vendor id value.
	 * @param errorMessage the experimental result code value.
	 */
	public void setValue(VendorIdAvp vendorId, ExperimentalResultCodeAvp errorMessage) {
		List<Avp> newAvps = new ArrayList<Avp>(2);		
		newAvps.add(vendorId);
		newAvps.add(errorMessage);
		
		// This replaces all current sub-AVPs with just these two, in the same order as the
		// constructor.
		setData(newAvps);		
	}
	
	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * 
	 * @return the value (a List&lt;Avp&gt;).
	 * @throws AvpDataException
	 */
	public List<Avp> getValue() throws AvpDataException {
		// The sub-AVPs are parsed in wire order; nothing checks that Vendor-Id and the result code
		// are present.
		return getDataAsGroup();
	}

	@Override
	public String toString() {
		try {
			// The label printed here is the text "VendorSpecificApplicationId", not this AVP's own
			// name.
			return "VendorSpecificApplicationId: " + getValue();
		} catch (AvpDataException e) {
			return "VendorSpecificApplicationId: (value could not be fetched)";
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
		return "Experimental-Result";	
	}
}
