package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.ProxyInfo;
import com.ericsson.pps.diameter.util.DiameterLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class gives you access to the content of a Diameter SCAP command. It can be used to read the avp information sent as well as modify the information.
 * 
 */
public class SCAPCommand {

	/**
	 * All log output of this class and its subclasses goes under the scap package logger name.
	 */
	protected DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.scap");
	
	/**
	 * The wrapped message; every getter, setter and remove method reads or changes it, so a
	 * subclass has to assign it before any of them is called.
	 */
	protected DiameterMessage msgM;
	
	//Internal variables
	private Avp acctInterimIntervalAvp = null;
	/**
	 * Each of these cached AVPs is looked up or created on the first set call and then written in
	 * place; the matching remove method clears it so the next set call looks again.
	 */
	private Avp acctMultiSessionIdAvp = null;
	private Avp acctRadiusSessionIdAvp = null;
	private Avp acctRecordNumberAvp = null;
	private Avp acctRecordTypeAvp = null;
	private Avp acctSubSessionIdAvp = null;
	private Avp originHostIdAvp = null;
	private Avp originRealmAvp = null;
	private Avp originStateIdAvp = null;
	private Avp sessionIdAvp = null;
	private Avp subscriptionIdAvp = null;
	private Avp userNameAvp = null;
	private Avp vendSpecApplIdAvp = null; 

	// Externally visible member variables
	/** Result code to be return if the received message cannot be handled. Default value is 2001 (DIAMETER_SUCCESS) */
	protected int verifyResultCodeM = 2001;
	/** List with all faulty AVPs to be returned if the received message cannot be handled. Default value is empty list. */
	protected LinkedList failedAvpsM = new LinkedList();

	
	/**
	 * Only subclasses may create a command.
	 */
	protected SCAPCommand () {
	};

	/**
	 * @return the Accounting-Interim-Interval value
	 * @throws AvpDataException 
	 */
	public int getAccountingInterimInterval() throws AvpDataException {
		try {
			// A missing AVP makes getAvp return null and the call on it throws
			// NullPointerException, which becomes the "not found" message below; any other failure
			// is wrapped with its text.
			return (msgM.getAvp(482).getAsInt());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-Interim-Interval AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Accounting-MultiSession-Id value
	 * @throws AvpDataException 
	 */
	public String getAccountingMultiSessionId() throws AvpDataException {
		try {
			return (msgM.getAvp(50).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-MultiSession-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Accounting-RADIUS-Session-Id value
	 * @throws AvpDataException 
	 */
	public String getAccountingRADIUSSessionId() throws AvpDataException {
		try {
			return (msgM.getAvp(44).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-RADIUS-Session-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Accounting-Record-Number value
	 * @throws AvpDataException 
	 */
	public int getAccountingRecordNumber() throws AvpDataException {
		try {
			return (msgM.getAvp(485).getAsInt());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-Record-Number AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}


	/**
	 * @return the Accounting-Record-Type value
	 * @throws AvpDataException 
	 */
	public int getAccountingRecordType() throws AvpDataException {
		try {
			return (msgM.getAvp(480).getAsInt());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-Record-Type AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Accounting-Subsession-Id value
	 * @throws AvpDataException 
	 */
	public long getAccountingSubSessionId() throws AvpDataException {
		try {
			return (msgM.getAvp(287).getAsLong());
		} catch (NullPointerException e){
			throw new AvpDataException("No Accounting-Subsession-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the whole diameter message as {@link DiameterMessage}.
	 */
	public DiameterMessage getDiameterMessage() {
		return msgM;
	}

	/**
	 * @return the Origin-Host-Id value
	 * @throws AvpDataException 
	 */
	public String getOriginHostId() throws AvpDataException {
		try {
			return (msgM.getAvp(264).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No Origin-Host-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Origin-Realm value
	 * @throws AvpDataException 
	 */
	public String getOriginRealm() throws AvpDataException {
		try {
			return (msgM.getAvp(296).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No Origin-Realm AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return the Origin-State-Id value
	 * @throws AvpDataException 
	 */
	public int getOriginStateId() throws AvpDataException {
		try {
			return(msgM.getAvp(278).getAsInt());
		} catch (NullPointerException e){
			throw new AvpDataException("No Origin-State-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * 
	 * Multiple Proxy-Info AVPs can be found in the message and all of them will be return in the List as an instance of ProxyInfo.
	 * 
	 * @return LinkedList with objects of type ProxyInfo
	 * @throws AvpDataException 
	 */
	public List getProxyInfoList() throws AvpDataException {
		Avp[] avpsL;
		try {
			// A NullPointerException here can only come from a null message, since a missing AVP
			// is reported by the null check below.
			avpsL = msgM.getAvps(284);
		} catch (NullPointerException e){
			throw new AvpDataException("No Proxy-Info Avps found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
		if (null == avpsL) {
			throw new AvpDataException("No Proxy-Info Avps found");
		}
		// Only Proxy-Host and Proxy-State sub avps are read
		LinkedList proxiesL = new LinkedList();
		// Every Proxy-Info AVP gives one entry in message order; a missing Proxy-Host or
		// Proxy-State sub AVP is returned as an empty string and a repeated one keeps the last
		// value.
		for (int i = 0; i < avpsL.length; i++) {
			String hostIdL = "";
			String stateL = "";
			List subAvpsL = avpsL[i].getDataAsGroup();
			for (Iterator iter = subAvpsL.iterator(); iter.hasNext();) {
				Avp subavpL = (Avp) iter.next();
				switch (subavpL.getAvpCode()) {
				case 280:
					hostIdL = subavpL.getAsUTF8String();
					break;
				case 33:
					stateL = subavpL.getAsUTF8String();
					break;
				default:
					break;
				}
			}
			proxiesL.add(new ProxyInfo(hostIdL, stateL));
		}
		return proxiesL;
	}

	/**
	 * @return the Session-Id value
	 * @throws AvpDataException 
	 */
	public String getSessionId() throws AvpDataException {
		try {
			return(msgM.getAvp(263).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No Session-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}


	/**
	 * 
	 * @return Get an object of class SubscriptionID.
	 * @throws AvpDataException 
	 */
	public SubscriptionId getSubscriptionId() throws AvpDataException {
		Object[] avps;
		try {
			// The sub AVPs are taken in their order inside the group; a missing Subscription-Id
			// AVP gives the "not found" message.
			avps = msgM.getAvp(553).getDataAsGroup().toArray();
		} catch (NullPointerException e){
			throw new AvpDataException("No Subscription-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
		logger.debug("There are "+avps.length+" sub avps in Subscription-Id");
		// Only the first two sub AVPs are read, so fewer than two cannot give both data and type.
		if (avps.length < 2) {
			throw new AvpDataException("A Sub AVP in the Subscription-Id AVP is missing");
		}
		// Data and type are matched by code, not position, so either order works, as with the
		// type-then-data order written by setSubscriptionId. A sub AVP with another code leaves
		// its default: empty data or type -1.
		String data = "";
		int type = -1;
		switch (((Avp) avps[0]).getAvpCode()) {
		case 554:
			data = ((Avp) avps[0]).getAsUTF8String();
			break;
		case 555:
			type = ((Avp) avps[0]).getAsInt();
			break;
		default:
			break;
		}
		switch (((Avp) avps[1]).getAvpCode()) {
		case 554:
			data = ((Avp) avps[1]).getAsUTF8String();
			break;
		case 555:
			type = ((Avp) avps[1]).getAsInt();
			break;
		default:
			break;
		}
		return new SubscriptionId(data, type);
	}

	/**
	 * 
	 * @return the User-Name value
	 * @throws AvpDataException 
	 */
	public String getUserName() throws AvpDataException {
		try {
			return (msgM.getAvp(1).getAsUTF8String());
		} catch (NullPointerException e){
			throw new AvpDataException("No User-Name AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
	}

	/**
	 * @return ApplicationId object
	 * @throws AvpDataException 
	 */
	public ApplicationId getVendorSpecificApplicationId() throws AvpDataException {
		Object[] avpsL;
		try {
			avpsL = msgM.getAvp(260).getDataAsGroup().toArray();
		} catch (NullPointerException e){
			throw new AvpDataException("No Vendor-Specific-Application-Id AVP found");
		} catch (Exception e) {
			throw new AvpDataException("Exception caught: "+e);
		}
		int authL = 0;
		int acctL = 0;
		int vendorIdL = 0;
		// At most the first three sub AVPs are read; any code not found stays 0, which
		// setVendorSpecificApplicationId then leaves out for the auth and acct ids.
		for (int i = 0; i < 3 && i < avpsL.length; i++) {
			Avp avpToBeRetrievedL = (Avp)avpsL[i];
			switch (avpToBeRetrievedL.getAvpCode()) {
			case 258:
				authL = avpToBeRetrievedL.getAsInt();
				break;
			case 259:
				acctL = avpToBeRetrievedL.getAsInt();
				break;
			case 266:
				vendorIdL = avpToBeRetrievedL.getAsInt();
				break;
			default:
				break;
			}
		}
		return new ApplicationId(vendorIdL, acctL, authL);
	}


	/**
	 * @return the verification result code, always 2001 (DIAMETER_SUCCESS)
	 */
	protected int getVerifyResultCode() {
		// This returns the constant, not verifyResultCodeM, so the outcome of verifyCommon is not
		// seen through this method.
		return 2001;
	}
	
	/**
	 * Removes all Accounting-Interim-Interval AVPs present in the command.
	 * 
	 */
	public void removeAccountingInterimInterval() {
		// Clearing the cached AVP is needed, because otherwise a later set call would write into
		// an AVP that is no longer in the message.
		msgM.removeAll(482, 0);
		acctInterimIntervalAvp = null;
	}

	/**
	 * @param value the Accounting-Interim-Interval value to set
	 */ 
	public void setAccountingInterimInterval(int value) {
		// Only the first matching AVP is reused; any further duplicates in the message stay as
		// they were.
		if (acctInterimIntervalAvp == null) {
			Avp avpL = msgM.getAvp(482);
			if (avpL != null) {
				acctInterimIntervalAvp = avpL;
			} else {
				acctInterimIntervalAvp = new Avp(482);
				msgM.add(acctInterimIntervalAvp);
			}
		}
		acctInterimIntervalAvp.setData(value);
		// The length is recomputed after each change so the header length matches the new AVP
		// data.
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Accounting-MultiSession-Id AVPs present in the command.
	 */
	public void removeAccountingMultiSessionId() {
		msgM.removeAll(50, 0);
		acctMultiSessionIdAvp = null;
	}

	/**
	 * @param value the Accounting-MultiSession-Id value to set
	 */
	public void setAccountingMultiSessionId(String value) {
		if (acctMultiSessionIdAvp == null) {
			Avp avpL = msgM.getAvp(50);
			if (avpL != null) {
				acctMultiSessionIdAvp = avpL;
			} else {
				acctMultiSessionIdAvp = new Avp(50);
				msgM.add(acctMultiSessionIdAvp);
			}
		}
		acctMultiSessionIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Accounting-RADIUS-Session-Id AVPs present in the command.
	 */
	public void removeAccountingRADIUSSessionId() {
		msgM.removeAll(44, 0);
		acctRadiusSessionIdAvp = null;
	}

	/**
	 * @param value the Accounting-RADIUS-Session-Id value to set
	 */
	public void setAccountingRADIUSSessionId(String value) {
		if (acctRadiusSessionIdAvp == null) {
			Avp avpL = msgM.getAvp(44);
			if (avpL != null) {
				acctRadiusSessionIdAvp = avpL;
			} else {
				acctRadiusSessionIdAvp = new Avp(44);
				msgM.add(acctRadiusSessionIdAvp);
			}
		}
		acctRadiusSessionIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Accounting-Record-Number AVPs present in the command.
	 */
	public void removeAccountingRecordNumber() {
		msgM.removeAll(485, 0);
		acctRecordNumberAvp = null;
	}

	/**
	 * @param value the Accounting-Record-Number value to set
	 */
	public void setAccountingRecordNumber(int value) {
		if (acctRecordNumberAvp == null) {
			Avp avpL = msgM.getAvp(485);
			if (avpL != null) {
				acctRecordNumberAvp = avpL;
			} else {
				acctRecordNumberAvp = new Avp(485);
				msgM.add(acctRecordNumberAvp);
			}
		}
		acctRecordNumberAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Accounting-Record-Type AVPs present in the command.
	 */
	public void removeAccountingRecordType() {
		msgM.removeAll(480, 0);
		acctRecordTypeAvp = null;
	}

	/**
	 * @param value the Accounting-Record-Type value to set
	 */
	public void setAccountingRecordType(int value) {
		if (acctRecordTypeAvp == null) {
			Avp avpL = msgM.getAvp(480);
			if (avpL != null) {
				acctRecordTypeAvp = avpL;
			} else {
				acctRecordTypeAvp = new Avp(480);
				msgM.add(acctRecordTypeAvp);
			}
		}
		acctRecordTypeAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Accounting-Subsession-Id AVPs present in the command.
	 */
	public void removeAccountingSubSessionId() {
		msgM.removeAll(287, 0);
		acctSubSessionIdAvp = null;
	}

	/**
	 * @param value the Accounting-Subsession-Id value to set
	 */
	public void setAccountingSubSessionId(long value) {
		if (acctSubSessionIdAvp == null) {
			Avp avpL = msgM.getAvp(287);
			if (avpL != null) {
				acctSubSessionIdAvp = avpL;
			} else {
				acctSubSessionIdAvp = new Avp(287);
				msgM.add(acctSubSessionIdAvp);
			}
		}
		acctSubSessionIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Origin-Host-Id AVPs present in the command.
	 */
	public void removeOriginHostId() {
		msgM.removeAll(264, 0);
		originHostIdAvp = null;
	}

	/**
	 * Change the content of the Origin-Host-Id. A null value is stored as an empty string.
	 * 
	 * @param value the Origin-Host-Id value to set
	 */
	public void setOriginHostId(String value) {
		if (value == null) {
			// Null becomes an empty string, so the AVP is always written with string data.
			value = new String("");
		}
		if (originHostIdAvp == null) {
			Avp avpL = msgM.getAvp(264);
			if (avpL != null) {
				originHostIdAvp = avpL;
			} else {
				originHostIdAvp = new Avp(264);
				msgM.add(originHostIdAvp);
			}
		}
		originHostIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Origin-Realm AVPs present in the command.
	 */
	public void removeOriginRealm() {
		msgM.removeAll(296, 0);
		originRealmAvp = null;
	}

	/**
	 * Change the content of the Origin-Realm. A null value is stored as an empty string.
	 * 
	 * @param value the Origin-Realm value to set
	 */
	public void setOriginRealm(String value) {
		if (value == null) {
			value = new String("");
		}
		if (originRealmAvp == null) {
			Avp avpL = msgM.getAvp(296);
			if (avpL != null) {
				originRealmAvp = avpL;
			} else {
				originRealmAvp = new Avp(296);
				msgM.add(originRealmAvp);
			}
		}
		originRealmAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Origin-State-Id AVPs present in the command.
	 */
	public void removeOriginStateId() {
		msgM.removeAll(278, 0);
		originStateIdAvp = null;
	}

	/**
	 * Values that are not a valid integer are ignored.
	 * 
	 * @param value the Origin-State-Id value to set
	 */
	public void setOriginStateId(String value) {
		try {
			// A non-numeric or null value makes parseInt throw NumberFormatException, which is
			// swallowed, so the message is left unchanged.
			setOriginStateId(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
		}

	}

	/**
	 * @param value the Origin-State-Id value to set
	 */
	public void setOriginStateId(int value) {
		if (originStateIdAvp == null) {
			Avp avpL = msgM.getAvp(278);
			if (avpL != null) {
				originStateIdAvp = avpL;
			} else {
				originStateIdAvp = new Avp(278);
				msgM.add(originStateIdAvp);
			}
		}
		originStateIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Remove all Proxy-Info AVPs in the message. Use this method if you want to modify the ProxyInfo list.
	 * 
	 */
	public void removeProxyInfo() {
		// No cached AVP is kept for Proxy-Info, so only the message needs clearing.
		msgM.removeAll(284, 0);
	}
	
	/**
	 * Add a Proxy-Info to the message. Multiple Proxy-Info AVPs can be added to a command.
	 * 
	 * @param pinfo is an object of class ProxyInfo
	 * @see #setProxyInfoList(List)
	 */
	public void addProxyInfo(ProxyInfo pinfo) {
		// Each Proxy-Info is built with Proxy-Host first and then Proxy-State, the two sub AVPs
		// getProxyInfoList reads. The message length is not recomputed here.
		Avp proxyHostL = new Avp(280);
		proxyHostL.setData(pinfo.getHostId());
		Avp proxyStateL = new Avp(33);
		proxyStateL.setData(pinfo.getState());
		Avp proxyInfoL = new Avp(284);
		LinkedList subAvpsL = new LinkedList();
		subAvpsL.add(proxyHostL);
		subAvpsL.add(proxyStateL);
		proxyInfoL.setData(subAvpsL);
		msgM.add(proxyInfoL);
	}

	/**
	 * Replace all Proxy-Info AVPs in the message with one Proxy-Info AVP per entry of the given list.
	 * 
	 * @param pinfos is a List with objects of class ProxyInfo
	 * @see #addProxyInfo(ProxyInfo)
	 */
	public void setProxyInfoList(List pinfos) {
		// Existing Proxy-Info AVPs are removed first so that the list replaces them instead of
		// adding to them; an empty list leaves no Proxy-Info at all.
		msgM.removeAll(284, 0);
		for (Iterator iter = pinfos.iterator(); iter.hasNext();) {
			ProxyInfo tmp = (ProxyInfo) iter.next();
			Avp proxyHostL = new Avp(280);
			proxyHostL.setData(tmp.getHostId());
			Avp proxyStateL = new Avp(33);
			proxyStateL.setData(tmp.getState());
			Avp proxyInfoL = new Avp(284);
			LinkedList subAvpsL = new LinkedList();
			subAvpsL.add(proxyHostL);
			subAvpsL.add(proxyStateL);
			proxyInfoL.setData(subAvpsL);
			msgM.add(proxyInfoL);
		}
	}

	/**
	 * Removes all Session-Id AVPs present in the command.
	 */
	public void removeSessionId() {
		msgM.removeAll(263, 0);
		sessionIdAvp = null;
	}

	/**
	 * A new Session-Id AVP is inserted as the first AVP of the message.
	 *
	 * @param value the Session-Id value to set
	 */
	public void setSessionId(String value) {
		if (sessionIdAvp == null) {
			// A new Session-Id is added at index 0 so it comes before every other AVP in the
			// message.
			Avp avpL = msgM.getAvp(263, 0);
			if (avpL != null) {
				sessionIdAvp = avpL;
			} else {
				sessionIdAvp = new Avp(263);
				msgM.add(0, sessionIdAvp);
			}
		}
		sessionIdAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Subscription-Id AVPs present in the command.<br>
	 * Please note that in this method it is non-3GPP Subscription-Id AVPs which are handled.
	 * 
	 */
	public void removeSubscriptionId() {
		// Only Subscription-Id AVPs with vendor id 193 are removed or set here, while
		// getSubscriptionId looks the AVP up by code alone.
		msgM.removeAll(553, 193);
		subscriptionIdAvp = null;
	}

	/**
	 * Set the Subscription-Id of the message, replacing the sub AVPs of an existing Subscription-Id AVP.
	 * 
	 * @param input is an object of class SubscriptionId
	 */
	public void setSubscriptionId(SubscriptionId input) {
		if (subscriptionIdAvp == null) {
			Avp tmpAvp = msgM.getAvp(553, 193);
			if (tmpAvp != null) {
				subscriptionIdAvp = tmpAvp;
			} else {
				subscriptionIdAvp = new Avp(553, 193);
				msgM.add(subscriptionIdAvp);
			}
		}
		// The old sub AVPs are replaced as a whole, with type placed before data.
		Avp subTypeAvp = new Avp(554, 193);
		subTypeAvp.setData(input.getData());
		Avp subTypeAvp2 = new Avp(555, 193);
		subTypeAvp2.setData(input.getType());
		LinkedList lll = new LinkedList();
		lll.add(subTypeAvp2);
		lll.add(subTypeAvp);
		subscriptionIdAvp.setData(lll);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all User-Name AVPs present in the command.
	 */
	public void removeUserName() {
		msgM.removeAll(1, 0);
		userNameAvp = null;
	}

	/**
	 * @param value the User-Name value to set
	 */
	public void setUserName(String value) {
		if (userNameAvp == null) {
			Avp avpL = msgM.getAvp(1);
			if (avpL != null) {
				userNameAvp = avpL;
			} else {
				userNameAvp = new Avp(1);
				msgM.add(userNameAvp);
			}
		}
		userNameAvp.setData(value);
		msgM.recomputeMessageLength();
	}

	/**
	 * Removes all Vendor-Specific-Application-Id AVPs present in the command.
	 */
	public void removeVendorSpecificApplicationId() {
		msgM.removeAll(260, 0);
		vendSpecApplIdAvp = null;
	}

	/**
	 * Set the Vendor-Specific-Application-Id of the command. The Auth- and Acct-Application-Id sub AVPs are only
	 * included if they are greater than zero.
	 * 
	 * @param vendApplId is an object of class ApplicationId
	 */

	public void setVendorSpecificApplicationId(ApplicationId vendApplId) {
		if (vendSpecApplIdAvp == null) {
			Avp avpL = msgM.getAvp(260);
			if (avpL != null) {
				vendSpecApplIdAvp = avpL;
			} else {
				vendSpecApplIdAvp = new Avp(260);
				msgM.add(vendSpecApplIdAvp);
			}
		}
		// Vendor-Id is always written, even when it is 0; the auth and acct ids are left out when
		// zero or negative.
		LinkedList sum = new LinkedList();
		Avp vendorid = new Avp(266);
		vendorid.setData(vendApplId.getVendorId());
		sum.add(vendorid);
		if (vendApplId.getAuthApplId() > 0) {
			Avp auth = new Avp(258);
			auth.setData(vendApplId.getAuthApplId());
			sum.add(auth);
		}
		if (vendApplId.getAcctApplId() > 0) {
			Avp acct = new Avp(259);
			acct.setData(vendApplId.getAcctApplId());
			sum.add(acct);
		}
		vendSpecApplIdAvp.setData(sum);
		msgM.recomputeMessageLength();
	}

	/**
	 * print method for debugging
	 * 
	 * @return string representation of the content of the object
	 */
	public String toString() {
		Iterator iterAvpsL = msgM.iterator();
		Avp temp_previousAvpL;
		String retL = new String("");
		retL = retL + ("Command Code    =" + msgM.getCommandCode() + "\n");
		retL = retL + ("End-To-End-Id   =" + Integer.toString(msgM.getEndId()) + "\n"); 
		retL = retL + ("Vendor-Id       =" + Integer.toString(msgM.getVendorId()) + "\n"); 
		retL = retL + ("Hop-Byte-Hop-Id =" + Integer.toString(msgM.getHopId()) + "\n"); 
		retL = retL + ("Length          =" + Integer.toString(msgM.getMessageLength()) + "\n"); 
		retL = retL + ("\nAvps:\n");
		while (iterAvpsL.hasNext()) {
			temp_previousAvpL = (Avp) iterAvpsL.next();
			retL = retL + (temp_previousAvpL.toString() + "\n");
		}
		return retL;
	}

	/**
	 * Perform command specific verification of the commands message content.<br>
	 * This method is used by the system and normally should not be called from applications.
	 */
	protected void verifyCommon() {
		// The result is reset on each call so that a reused command does not carry an earlier
		// failure over.
		verifyResultCodeM = 2001;
		failedAvpsM = new LinkedList();

		// Each missing mandatory AVP sets 5005, but a later check or the loop below can overwrite
		// it, so only the last failure found decides the code.
		checkForMandatoryAvp(485, 0);
		checkForMandatoryAvp(480, 0);
		checkForMandatoryAvp(264, 0);
		checkForMandatoryAvp(296, 0);
		checkForMandatoryAvp(263, 0);

		Iterator iter = msgM.iterator();
		while (iter.hasNext()) {
			Avp a = (Avp) iter.next();

			switch (a.getAvpCode()) {

			// Accounting-Interim-Interval longer than 4 bytes
			case 482:
				// Length above 4 bytes gives 5004, and the complete raw AVP is stored in a
				// Failed-AVP (279).
				if (a.getDataLength() > 4)
				{
					failedAvpsM.add(createFailedAvp(a));
					verifyResultCodeM = 5004;
				}
				break;

			// Accounting-Subsession-Id
			case 287:
				// The mere presence of Accounting-Subsession-Id sets 5013, and no Failed-AVP is
				// added for it.
				verifyResultCodeM = 5013;
				break;

			default:
				break;
			}
		}
		return;
	}

	/**
	 * Check if an avp is present in the message and set the result code if it is absent. If it is present without
	 * the M-bit, the result code is set and the avp is added to the failed AVPs list.
	 * 
	 * @param avpCode is the AVP number
	 * @param vendorId is the vendor id of the AVP
	 */
	protected void checkForMandatoryAvp(int avpCode, int vendorId) {
		Avp tempAvp = msgM.getAvp(avpCode,vendorId);
		if (tempAvp == null) {
			logger.fine("Avp with Avpcode "+avpCode+" and vendor id "+vendorId+" is missing");
			verifyResultCodeM = 5005;
		} else if (!tempAvp.getMBit()) {
			// The AVP is present but its M-bit is clear: 5017 is set and the AVP is wrapped in a
			// Failed-AVP (279).
			verifyResultCodeM = 5017;
			Avp failedAvp = new Avp(279);
			failedAvp.setData(tempAvp);
			failedAvpsM.add(failedAvp);
		}
	}

	/**
	 * Check if an extension avp is following the enforced rules.
	 * 
	 * @param avpP is the AVP to check
	 */
	protected void checkSCAPAvp(Avp avpP) {
		boolean erronous = false;
		// Any vendor id other than 193, or a clear M-bit, puts the AVP in the failed list; the
		// result code is left unchanged here.
		if (avpP.getVendorId() != 193) {
			erronous = true;
		}
		if (!avpP.getMBit()) {
			erronous = true;
		}
		if (erronous) {
			Avp failedAvp = new Avp(279);
			failedAvp.setData(avpP);
			failedAvpsM.add(failedAvp);
		}
	}

	private Avp createFailedAvp(Avp failedAvtp) {
		Avp failedAvp = new Avp(279);
		// A null argument still gives a Failed-AVP (279), only without data.
		if (failedAvtp!=null)
		  failedAvp.setData(failedAvtp.getCompleteAvp());
		return failedAvp;
	}

}
