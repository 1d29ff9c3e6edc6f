package com.ericsson.pps.diameter.api.srap;

/**
 * This class is used for storing information about the Subscription-Id grouped
 * information element.
 */
public class SubscriptionId {

	/* Subscription-Id-Type */
    public static final int END_USER_MSISDN  = 0;
    public static final int END_USER_IMSI    = 1;
    public static final int END_USER_SIP_URL = 2;
    public static final int END_USER_NAI     = 3;
    public static final int END_USER_PRIVATE = 4;
    
	/**
	 * This method creates an instance of SubscriptionId with the specified data
	 * and type.
	 * 
	 * @param subscriptionIdData
	 *            the Subscription-Id-Data data.
	 * @param subscriptionIdType
	 *            the Subscription-Id-Type type.
	 */
	public SubscriptionId(String subscriptionIdData, int subscriptionIdType) {

		this.subscriptionIdData = subscriptionIdData;
		this.subscriptionIdType = subscriptionIdType;

	}

	/**
	 * This method tests if the specified {@link SubscriptionId} contains the
	 * same values as this.
	 * 
	 * @param otherSubscriptionId
	 *            the subscription id the should be compared to this.
	 * @return true if the contents is equal, otherwise false.
	 */
	public boolean equals(SubscriptionId otherSubscriptionId) {

		// This overloads rather than overrides Object.equals.
		if (otherSubscriptionId == null)
			return false;
		// Throws NullPointerException if this data was set to null.
		if (subscriptionIdData.equals(otherSubscriptionId.subscriptionIdData)
				&& subscriptionIdType == otherSubscriptionId.subscriptionIdType)
			return true;
		return false;

	}

	/**
	 * This method returns the Subscription-Id-Data data.
	 * 
	 * @return the Subscription-Id-Data data.
	 */
	public String getData() {

		return subscriptionIdData;

	}

	/**
	 * This method sets the Subscription-Id-Data data.
	 * 
	 * @param subscriptionIdData
	 *            the Subscription-Id-Data data.
	 */
	public void setData(String subscriptionIdData) {

		this.subscriptionIdData = subscriptionIdData;

	}

	/**
	 * This method returns the Subscription-Id-Type type.
	 * 
	 * @return the Subscription-Id-Type type.
	 */
	public int getType() {

		return subscriptionIdType;

	}

	/**
	 * This method sets the Subscription-Id-Type type.
	 * 
	 * @param subscriptionIdType
	 *            the Subscription-Id-Type type.
	 */
	public void setType(int subscriptionIdType) {

		this.subscriptionIdType = subscriptionIdType;

	}

	/**
	 * This method returns a string that describes the Subscription Id.
	 * 
	 * @return string that describes Subscription Id.
	 */
	public String toString() {

		String str = new String();

		str += "\n" + "Subscription-Id-Data = " + subscriptionIdData + "\n";
		str += "Subscription-Id-Type = " + subscriptionIdType + "\n";

		return str;
	}

	/**
	 * Defaults to MSISDN type 0 with empty data.
	 */
	private String subscriptionIdData = "";

	private int subscriptionIdType = 0;
}
