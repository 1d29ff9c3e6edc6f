package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.Avp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ServiceParameterInfo {

	/* Service-Parameter-Type */
    public static final int SERVICE_PROVIDER_ID = 0;
    public static final int EXTENSION_NUMBER_1  = 1;
    public static final int EXTENSION_NUMBER_2  = 2;
    public static final int EXTENSION_NUMBER_3  = 3;
    public static final int EXTENSION_NUMBER_4  = 4;
    public static final int EXTENSION_TEXT      = 5;
    public static final int GPRS_QUALITY_OF_SERVICE   = 6;
    public static final int REDIRECTING_PARTY_NUMBER  = 7;
    public static final int ORIGINATING_LOCATION_INFORMATION = 8;
    public static final int TERMINATING_LOCATION_INFORMATION = 9;
    public static final int REGION_CHARGING_ORIGIN   = 10;
    public static final int SUBSCRIPTION_TYPE        = 11;
    public static final int SMS_DELIVERY_STATUS      = 12;
    public static final int TIMEZONE                 = 13;
    public static final int TRAFFIC_CASE             = 14;
    public static final int DEDICATED_ACCOUNT_ID     = 15;
    public static final int CALLING_PARTY_NUMBER     = 16;
    public static final int CALLED_PARTY_NUMBER      = 17;
    public static final int TELE_SERVICE_CODE        = 18;
    public static final int SERVICE_KEY              = 19;
	

	/**
	 * Reads type and value from a grouped AVP. Unknown sub-AVPs are skipped, and any exception,
	 * including a null avp or a non-Avp element, is swallowed, so the fields may be left at -1 and
	 * null.
	 */
	public ServiceParameterInfo (Avp avp) {

		try {
			
			List serviceParameterinfos = avp.getDataAsGroup();

			Object nextInfo;
			Iterator iterator = serviceParameterinfos.iterator();
			while (iterator.hasNext()) {
				nextInfo = iterator.next();
				
				Avp nextAvp = (Avp)nextInfo;
				
				switch (nextAvp.getAvpCode()) {
				case SRAPStack.SERVICE_PARAMETER_TYPE:
					// If a code appears more than once, the last occurrence wins.
					serviceParameterTypeM = nextAvp.getAsInt();
					break;
				case SRAPStack.SERVICE_PARAMETER_VALUE:
					serviceParameterValueM = nextAvp.getData();
					break;
				default:
					// Here nothing should happen
				}

				
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Creates an instance where the Service-Parameter-Type and ServiceParameterValue
	 * must be specified.
	 * 
	 * @param serviceParameterType
	 *            the Service-Parameter-Type
	 * @param serviceParameterValue
	 *            the Service-Parameter-Value
	 */
	public ServiceParameterInfo(int serviceParameterType,
			String serviceParameterValue) {

		serviceParameterTypeM = serviceParameterType;
		// A null string leaves the value null, so getAsAvp leaves the value sub-AVP out.
		this.setValue(serviceParameterValue);

	}

	/**
	 * Creates an instance where the Service-Parameter-Type and ServiceParameterValue
	 * must be specified.
	 * 
	 * @param serviceParameterType
	 *            the Service-Parameter-Type
	 * @param serviceParameterValue
	 *            the Service-Parameter-Value
	 */
	public ServiceParameterInfo(int serviceParameterType,
			byte[] serviceParameterValue) {
		serviceParameterTypeM = serviceParameterType;
		this.setValue(serviceParameterValue);

	}

	/**
	 * This method tests if the specified ServiceParameterInfo contains the same
	 * values as this.
	 * 
	 * @param otherServiceParameterInfo
	 *            the Service-Parameter-Info the should be compared to this.
	 * return true if the contents is equal, otherwise false.
	 */
	public boolean equals(ServiceParameterInfo otherServiceParameterInfo) {
		if (otherServiceParameterInfo == null)
			return false;
		// Values are compared by content; two null values count as equal.
		if ((otherServiceParameterInfo.serviceParameterTypeM == serviceParameterTypeM)
				&& Arrays.equals(otherServiceParameterInfo.serviceParameterValueM,
						serviceParameterValueM))
			return true;

		return false;
	}

	/**
	 * This method creates an avp of this instance.
	 * 
	 * @return the this instance as an avp.
	 */
	public Avp getAsAvp() {

		Avp newAvp = new Avp(SRAPStack.SERVICE_PARAMETER_INFO, SRAPStack.VENDOR_ID);

		// Create the grouped avp and add the sub-avps to the list
		LinkedList tmpList = new LinkedList();

		// The type sub-AVP is left out while the type is -1, the unset default.
		if (serviceParameterTypeM > -1) {
			Avp avpServiceParameterType = new Avp(SRAPStack.SERVICE_PARAMETER_TYPE, SRAPStack.VENDOR_ID);
			avpServiceParameterType.setData(serviceParameterTypeM);
			tmpList.add(avpServiceParameterType);
		}

		if (serviceParameterValueM != null) {
			Avp avpServiceParameterValue = new Avp(SRAPStack.SERVICE_PARAMETER_VALUE, SRAPStack.VENDOR_ID);
			avpServiceParameterValue.setData(serviceParameterValueM);
			tmpList.add(avpServiceParameterValue);
		}

		// The grouped AVP is always returned, even when it has no sub-AVPs.
		newAvp.setData(tmpList);

		return newAvp;
	}

	/**
	 * This method returns the Service-Parameter-Type value.
	 * 
	 * @return the Service-Parameter-Type value. -1 if not set.
	 */
	public int getType() {

		return serviceParameterTypeM;

	}

	/**
	 * This method sets the Service-Parameter-Type value.
	 * 
	 * @param serviceParameterType
	 *            the Service-Parameter-Type value.
	 */
	public void setType(int serviceParameterType) {

		serviceParameterTypeM = serviceParameterType;

	}

	/**
	 * This method returns the Service-Parameter-Value value.
	 * 
	 * @return the Service-Parameter-Value value.
	 */
	public String getValueAsString() {
		String value = null;
		try {
			// Throws NullPointerException when no value is set.
			value = new String(serviceParameterValueM, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback only; every Java platform must support UTF-8.
			value = "";
		}
		return value;
	}

	/**
	 * This method sets the Service-Parameter-Value value.
	 * 
	 * @param serviceParameterValue
	 *            the Service-Parameter-Value value.
	 */
	public void setValue(byte[] serviceParameterValue) {

		serviceParameterValueM = serviceParameterValue;

	}

	/**
	 * This method returns the Service-Parameter-Value value.
	 * 
	 * @return the Service-Parameter-Value value.
	 */
	public byte[] getValue() {

		return serviceParameterValueM;

	}

	/**
	 * This method sets the Service-Parameter-Value value.
	 * 
	 * @param serviceParameterValue
	 *            the Service-Parameter-Value value.
	 */
	public void setValue(String serviceParameterValue) {
		if (serviceParameterValue == null) {
			serviceParameterValueM = null;
			return;
		}
		try {
			serviceParameterValueM = serviceParameterValue.getBytes("UTF-8");

		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected in practice.
			throw new RuntimeException("UTF-8 encoding not supported");
		}
	}

	/**
	 * -1 marks an unset type and keeps the sub-AVP out of getAsAvp.
	 */
	private int serviceParameterTypeM = -1;

	private byte[] serviceParameterValueM = null;
}
