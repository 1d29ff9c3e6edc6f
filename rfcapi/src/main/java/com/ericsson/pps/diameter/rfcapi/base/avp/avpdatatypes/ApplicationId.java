package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Class representing the <code>Application-Id</code> avp in diameter messages.
 */

public class ApplicationId {

	/**
	 * The Diameter Common Messages application.
	 */
	public static final int DIAMETER_COMMON_MESSAGES = 0;
	/**
	 * The NASREQ application.
	 */
	public static final int NASREQ = 1;
	/**
	 * The Mobile IPv4 application.
	 */
	public static final int MOBILE_IP = 2;
	/**
	 * The Diameter Base Accounting application.
	 */
	public static final int DIAMETER_BASE_ACCOUNTING = 3;
	/**
	 * Value 0xffffffff in the field the Application ID allows for vendor
	 * specific applications to advertise support for new capabilities defined
	 * within their commands and/or may advertise support for the
	 * vendor-specific Diameter applications without requiring Diameter
	 * application designers to register a new application identifier with IANA.
	 */
	public static final long RELAY = 0xFFFFFFFFL;

	private final long authApplicationId;
	private final long acctApplicationId;
	private final long vendorId;

	/**
	 * Constructor.
	 * 
	 * @param vendorId
	 *            the Vendor-Id.
	 * @param acctApplicationId
	 *            the Acct-Application-Id.
	 * @param authApplicationId
	 *            the Auth-Application-Id.
	 */
	public ApplicationId(final int vendorId, final int acctApplicationId, final int authApplicationId) {
		// Masking reads the int as unsigned 32-bit, e.g. -1 becomes 0xFFFFFFFF (4294967295, equal
		// to RELAY).
		this.authApplicationId = authApplicationId & 0xFFFFFFFFL;
		this.acctApplicationId = acctApplicationId & 0xFFFFFFFFL;
		this.vendorId = vendorId & 0xFFFFFFFFL;
	}

	/**
	 * Constructor.
	 * 
	 * @param vendorId
	 *            the Vendor-Id.
	 * @param acctApplicationId
	 *            the Acct-Application-Id.
	 * @param authApplicationId
	 *            the Auth-Application-Id.
	 */
	public ApplicationId(final long vendorId, final long acctApplicationId, final long authApplicationId) {
		// Values are stored as given, without masking. Callers must pass values already in the
		// unsigned 32-bit range to get matching equals results.
		this.authApplicationId = authApplicationId;
		this.acctApplicationId = acctApplicationId;
		this.vendorId = vendorId;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object object) {
		if (!(object instanceof ApplicationId)) {
			return false;
		}
		// instanceof has already excluded null, so the typed overload is only reached with a real
		// instance.
		return equals((ApplicationId) object);
	}

	/**
	 * Checks if the given object is equal to this.
	 * 
	 * @param object
	 *            the object to check.
	 * @return <code>true</code> if the given object is equal to this, otherwise
	 *         <code>false</code>.
	 */
	public boolean equals(final ApplicationId object) {
		return authApplicationId == object.authApplicationId && acctApplicationId == object.acctApplicationId && vendorId == object.vendorId;
	}

	/**
	 * Gets the Auth-Application-Id value.
	 * 
	 * @return the Auth-Application-Id.
	 */
	public long getAuthApplId() {
		return authApplicationId;
	}

	/**
	 * Gets the Acct-Application-Id value.
	 * 
	 * @return the Acct-Application-Id.
	 */
	public long getAcctApplId() {
		return acctApplicationId;
	}

	/**
	 * Gets the Vendor-Id value.
	 * 
	 * @return the Vendor-Id.
	 */
	public long getVendorId() {
		return vendorId;
	}

	/**
	 * Returns which of the either Acct- or Auth-ApplicaationId to use, based on
	 * the values. Returns Auth if its non-zero, et vice versa.
	 * 
	 * @return the actually applicationId.
	 */
	public long getApplicationId() {
		// A zero Auth id counts as absent, so Auth takes precedence. If both ids are zero, the
		// result is 0.
		if (0L == authApplicationId) {
			return acctApplicationId;
		}
		return authApplicationId;
	}

	/**
	 * @return generate a hash code for this object.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same three fields as equals, so equal objects hash equally.
		result = prime * result + (int) (acctApplicationId ^ (acctApplicationId >>> 32));
		result = prime * result + (int) (authApplicationId ^ (authApplicationId >>> 32));
		result = prime * result + (int) (vendorId ^ (vendorId >>> 32));
		return result;
	}

	/**
	 * @return the Diameter string representation of this object
	 */
	@Override
	public String toString() {
		String str = "{ Auth-Application-Id : " + authApplicationId;
		str += ", Acct-Application-Id : " + acctApplicationId;
		str += ", Vendor-Id : " + vendorId;
		str += " }";
		return str;
	}

	/**
	 * Gets the value of the <code>Application-Id</code> avp from a received
	 * message.
	 * 
	 * @param msg
	 *            the received diameter message.
	 * @return the <code>Application-Id</code> avp in the form of an
	 *         {@link ApplicationId}.
	 * @throws AvpDataException
	 *             if something went wrong when fetching the avp.
	 */
	public static ApplicationId getApplicationId(final DiameterMessage msg) throws AvpDataException {
		// The lookup order is Acct, then Auth, then Vendor-Specific, and the first one found wins.
		// A message holding both Acct and Auth yields only the Acct id, with Vendor-Id 0.
		Avp avp = msg.getAvp(new AcctApplicationIdAvp());
		if (avp != null) {
			return new ApplicationId(0L, avp.getAsUint(), 0L);
		}

		avp = msg.getAvp(new AuthApplicationIdAvp());
		if (avp != null) {
			return new ApplicationId(0L, 0L, avp.getAsUint());
		}

		final VendorSpecificApplicationIdAvp vendorSpecificAvp = new VendorSpecificApplicationIdAvp();
		// The value is read from the instance passed to the lookup, not from the object it
		// returns.
		if (msg.getAvp(vendorSpecificAvp) != null) {
			return vendorSpecificAvp.getValue();
		}

		// The result is null when none of the three avps is present.
		return null;
	}
}
