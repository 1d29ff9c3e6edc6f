/*
 * Wraps the grouped Vendor-Specific-Application-Id AVP (code 260) and converts between an
 * ApplicationId and a list of sub-AVPs. setValue writes a Vendor-Id sub-AVP plus Auth- and
 * Acct-Application-Id sub-AVPs for ids that are not zero. The instance and static getValue both
 * walk the group and rebuild an ApplicationId by matching each sub-AVP's code. Any exception
 * during decoding is rethrown as AvpDataException.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Wrapper for the Vendor-Specific-Application-Id AVP.
 */
public class VendorSpecificApplicationIdAvp extends Grouped {
	
    private static final long serialVersionUID = 7883468991773180996L;
    
    public static final int AVP_CODE = 260;
	
    public VendorSpecificApplicationIdAvp(){
    	super(AVP_CODE);
    	myAvpType = 7;
    }

	public VendorSpecificApplicationIdAvp(final Avp a) {
		super(a);
		// Unlike the other Avp-copy constructors shown, this one forces the type to 7 after
		// super(a).
		myAvpType = 7;
	}
	
    public VendorSpecificApplicationIdAvp(ApplicationId appId){
    	super(AVP_CODE);
    	myAvpType = 7;
    	setValue(appId);
    }
	
    /**
     * The vendor id is always written, but an auth or acct id of 0 is treated as absent and left
     * out. Example: vendor 5, auth 4, acct 0 yields two sub-AVPs, and getValue reads acct back as
     * 0, so zero ids survive the round trip.
     */
    public void setValue(ApplicationId appId) {
    	LinkedList<Avp> ll = new LinkedList<Avp>();
		ll.add( new VendorIdAvp( appId.getVendorId() ) );
		if (appId.getAuthApplId() != 0)
			ll.add(new AuthApplicationIdAvp(appId.getAuthApplId()));
		if (appId.getAcctApplId() != 0)
			ll.add(new AcctApplicationIdAvp(appId.getAcctApplId()));
		setData(ll);
    }
    
	public ApplicationId getValue() throws AvpDataException {
		try {
			long vendorId = 0;
			long authApplId = 0;
			long acctApplId = 0;
			// Sub-AVPs with other codes are skipped. A repeated code overwrites the earlier value,
			// so the last one wins, and a missing one leaves its id at 0.
			for (Iterator<Avp> i = getDataAsGroup().iterator(); i.hasNext();) {
			    Avp subAvp = i.next();
			    switch(subAvp.getAvpCode()) {
			    case VendorIdAvp.AVP_CODE : {
			        vendorId = subAvp.getAsUint();
			        break;
			    }
			    case 259 : {
			        authApplId = subAvp.getAsUint();
			        break;
			    }
			    case 258 : {
			        acctApplId = subAvp.getAsUint();
			        break;
			    }
			    }
			}
			return new ApplicationId(vendorId, authApplId, acctApplId);
		}catch(NullPointerException npe) {
        	throw new AvpDataException("No Vendor-Specific-Application-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
	}
	
	/**
	 * Static form of getValue for raw grouped bytes, with the same code mapping and error
	 * handling, so an ApplicationId can be read without building this wrapper.
	 */
	public static ApplicationId getValue(byte[] data) throws AvpDataException {
		try {
			long vendorId = 0;
			long authApplId = 0;
			long acctApplId = 0;
			for (Iterator<Avp> i = Avp.getDataAsGroup(data).iterator(); i
					.hasNext();) {
				Avp subAvp = i.next();
				switch (subAvp.getAvpCode()) {
				case VendorIdAvp.AVP_CODE: {
					vendorId = subAvp.getAsUint();
					break;
				}
				case 259: {
					authApplId = subAvp.getAsUint();
					break;
				}
				case 258: {
					acctApplId = subAvp.getAsUint();
					break;
				}
				}
			}
			return new ApplicationId(vendorId, authApplId, acctApplId);
		}catch(NullPointerException npe) {
        	throw new AvpDataException("No Vendor-Specific-Application-Id AVP found");
        } catch (Exception e) {
            throw new AvpDataException("Exception caught: " + e);
        }
	}
    
	public String toString() {
		try {
			// Prints the ApplicationId returned by getValue, or a placeholder if decoding fails.
			return "VendorSpecificApplicationId: " + getValue();
		} catch (AvpDataException e1) {
			return "VendorSpecificApplicationId: (value could not be fetched)";
		}
	}

    @Override
    public String getName() {
        return "Vendor-Specific-Application-Id";
    }
	
}
