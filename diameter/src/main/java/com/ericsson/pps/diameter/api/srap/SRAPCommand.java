package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.ProxyInfo;
import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for SRAP commands. This class manages common AVPs, for example the
 * AccountingRecordNumber, Accountingrecordtype, OriginHostId, OriginRealm,
 * ProxyInfo, SessionId, SubscriptionId, UserName and
 * VendorSpecificApplicationId. It also does the common verification.
 * 
 */
public class SRAPCommand {

  /** Logger for SRAP messages */
  protected DiameterLogger logger = DiameterLogger
      .getLogger("com.ericsson.pps.diameter.api.SRAP");

  /** The Diameter message */
  protected DiameterMessage msgM;

  /** A Avp containing the accounting record number */
  private Avp acctRecordNumberAvp = null;

  /** A Avp containing the accounting record type */
  private Avp acctRecordTypeAvp = null;

  /** A Avp containing the origin hostname */
  private Avp originHostIdAvp = null;

  /** A Avp containing the origin realm */
  private Avp originRealmAvp = null;

  /** A Avp containing the session Id */
  private Avp sessionIdAvp = null;

  /** A Avp containing the subscription Id */
  private Avp subscriptionIdAvp = null;

  /** A Avp containing the user name */
  private Avp userNameAvp = null;

  /** A Avp containing the vendor specific application Id */
  private Avp vendSpecApplIdAvp = null;

  /** The result code resulting from message verification */
  protected int verifyResultCodeM = 2001;

  /** A list of failed avps resulting from message verification */
  protected LinkedList failedAvpsM = new LinkedList();

  /**
   * Constant used for conversion between time in 1/1/1900 GMT reference and
   * Unix time (1/1/1970 GMT)
   */
  protected static final long secondsBw1900And1970M = 2208988800L;

  /**
   * Creates an empty SRAPCommand object
   */
  protected SRAPCommand() {
  }

  /**
   * Gets the accounting-record-number AVP from the message
   * 
   * @return the contents of the accounting-record-number AVP
   * @throws AvpDataException
   *           if accounting-record-number AVP cannot be found.
   */
  public int getAccountingRecordNumber() throws AvpDataException {
    // getAvp yields null when the AVP is absent. The resulting NullPointerException is mapped to
    // "not found", and any other failure, such as a decoding error, is wrapped.
    try {
      return msgM.getAvp(485).getAsInt();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Accounting-Record-Number AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Gets the Accounting-Record-Type AVP from the message
   * 
   * @return the contents of the Accounting-Record-Type AVP.
   * @throws AvpDataException
   *           if Accounting-Record-Type AVP cannot be found.
   */
  public int getAccountingRecordType() throws AvpDataException {
    try {
      return msgM.getAvp(480).getAsInt();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Accounting-Record-Type AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Gets the Diameter message.
   * 
   * @return the DiameterMessage
   */
  public DiameterMessage getDiameterMessage() {
    return msgM;
  }

  /**
   * Gets the Origin-Host-Id AVP from the message
   * 
   * @return the data from the Origin-Host-Id AVP
   * @throws AvpDataException
   *           if the Origin-Host-Id can not be found
   */
  public String getOriginHostId() throws AvpDataException {
    try {
      return msgM.getAvp(264).getAsUTF8String();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Origin-Host-Id AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Gets The Origin-Realm AVP from the Message
   * 
   * @return the content of the Origin-Realm AVP in the message
   * @throws AvpDataException
   *           if Origin-Realm AVP can not be found in the message
   */
  public String getOriginRealm() throws AvpDataException {
    try {
      return msgM.getAvp(296).getAsUTF8String();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Origin-Realm AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Return all Proxy-Info AVPs from the message
   * 
   * @return a List with the Proxy-Info AVP.
   * @throws AvpDataException
   *           if there are no Proxy-Info AVP in the message
   */
  public List getProxyInfoList() throws AvpDataException {
    Avp[] avpArray;

    try {
      avpArray = msgM.getAvps(284);
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Proxy-Info Avps found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    // A message with no Proxy-Info AVPs is reported as an exception, never as an empty list.
    if (avpArray == null) {
      throw new AvpDataException("No Proxy-Info Avps found");

    }

    LinkedList list = new LinkedList();

    for (int i = 0; i < avpArray.length; i++) {
      // A missing Proxy-Host (280) or Proxy-State (33) child becomes "" instead of failing.
      String hostId = "";
      String state = "";

      List avps = avpArray[i].getDataAsGroup();
      Iterator it = avps.iterator();
      while (it.hasNext()) {
        Avp avp = (Avp) it.next();

        switch (avp.getAvpCode()) {
        case 280:
          hostId = avp.getAsUTF8String();
          break;

        case 33:
          state = avp.getAsUTF8String();
          break;
        }
      }

      list.add(new ProxyInfo(hostId, state));
    }
    return list;
  }

  /**
   * Gets the Session-Id AVP from the messsage
   * 
   * @return the content of the Session-Id AVP in the message
   * @throws AvpDataException
   *           if Session-Id AVP can not be found in the message
   */
  public String getSessionId() throws AvpDataException {
    try {
      return msgM.getAvp(263).getAsUTF8String();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Session-Id AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Gets the Subscription-Id AVP from the messsage
   * 
   * @return the content of the Subscription-Id AVP in the message
   * @throws AvpDataException
   *           if Subscription-Id AVP can not be found in the message
   */
  public SubscriptionId getSubscriptionId() throws AvpDataException {
    Object[] avpArray;

    try {
      avpArray = msgM.getAvp(553).getDataAsGroup().toArray();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Subscription-Id AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    logger.debug("There are " + avpArray.length
        + " sub avps in Subscription-Id");

    // Only the first two grouped children are read. A third child is ignored, and one that is
    // neither 554 nor 555 leaves data as "" or type as -1.
    if (avpArray.length < 2) {
      throw new AvpDataException("A Sub AVP in the Subscription-Id AVP"
          + " is missing");
    }

    String data = "";
    int type = -1;

    // The children may come in either order, so each position is matched on its code.
    switch (((Avp) avpArray[0]).getAvpCode()) {
    case 554:
      data = ((Avp) avpArray[0]).getAsUTF8String();
      break;
    case 555:
      type = ((Avp) avpArray[0]).getAsInt();
      break;
    }

    switch (((Avp) avpArray[1]).getAvpCode()) {
    case 554:
      data = ((Avp) avpArray[1]).getAsUTF8String();
      break;
    case 555:
      type = ((Avp) avpArray[1]).getAsInt();
      break;
    }

    return new SubscriptionId(data, type);
  }

  /**
   * Gets the User-Name AVP from the message
   * 
   * @return the content of the User-Name AVP in the message
   * @throws AvpDataException
   *           if User-Name AVP can not be found in the message
   */
  public String getUserName() throws AvpDataException {
    try {
      return msgM.getAvp(1).getAsUTF8String();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No User-Name AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
  }

  /**
   * Gets the Vendor-Specific-Application-Id AVP from the message
   * 
   * @return the contents of the Vendor-Specific-Application-Id AVP
   * @throws AvpDataException
   *           if the Vendor-Specific-Application-Id AVP can not be found
   */
  public ApplicationId getVendorSpecificApplicationId()
      throws AvpDataException {
    Object[] avpArray;

    try {
      avpArray = msgM.getAvp(260)
          .getDataAsGroup().toArray();
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Vendor-Specific-Application-Id AVP found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    // Children that are missing stay 0, which is the same value the setter uses to omit them.
    int vendorId = 0;
    int authApplId = 0;
    int acctApplId = 0;

    // If a child repeats, its last occurrence wins.
    for (int i = 0; i < avpArray.length; i++) {
      Avp avp = (Avp) avpArray[i];

      switch (avp.getAvpCode()) {
      case 266:
        vendorId = avp.getAsInt();
        break;

      case 258:
        authApplId = avp.getAsInt();
        break;

      case 259:
        acctApplId = avp.getAsInt();
        break;
      }
    }

    return new ApplicationId(vendorId, acctApplId, authApplId);
  }

  /**
   * Returns the result code that was determined during the verification of the
   * request.
   * 
   * @return an int representing the results code value.
   */
  protected int getVerifyResultCode() {
    return 2001;
  }

  // --------- all following methods setting methods

  /**
   * Removes the Accounting-Record-Number AVP
   */
  public void removeAccountingRecordNumber() {
    // The cached reference must be cleared together with the removal, or a later set call would
    // write into an AVP that is no longer in the message.
    msgM.removeAll(485, 0);
    acctRecordNumberAvp = null;
  }

  /**
   * Add a Diameter Accounting-Record-Number AVP to this message
   * 
   * @param number
   *          the Accounting-Record-Number for the avp
   */
  public void setAccountingRecordNumber(int number) {
    // The AVP is cached after its first use. An existing one in the message is reused, so repeated
    // calls update a single AVP rather than adding duplicates.
    if (acctRecordNumberAvp == null) {
      Avp avp = msgM.getAvp(485);
      if (avp != null) {
        acctRecordNumberAvp = avp;
      } else {
        acctRecordNumberAvp = new Avp(485);
        msgM.add(acctRecordNumberAvp);
      }
    }

    acctRecordNumberAvp.setData(number);

    // The length must be recomputed after changing data, or the header length no longer matches
    // the encoded AVPs.
    msgM.recomputeMessageLength();
  }

  /**
   * Removes the Accounting-Record-Type AVP
   */
  public void removeAccountingRecordType() {
    msgM.removeAll(480, 0);
    acctRecordTypeAvp = null;
  }

  /**
   * Add a Diameter Accounting-Record-Type Avp to this message
   * 
   * @param type
   *          the Accounting-Record-Type for the avp
   */
  public void setAccountingRecordType(int type) {
    if (acctRecordTypeAvp == null) {
      Avp avp = msgM.getAvp(480);
      if (avp != null) {
        acctRecordTypeAvp = avp;
      } else {
        acctRecordTypeAvp = new Avp(480);
        msgM.add(acctRecordTypeAvp);
      }
    }

    acctRecordTypeAvp.setData(type);

    msgM.recomputeMessageLength();
  }

  /**
   * Removes the Origin-Host-Id AVP
   */
  public void removeOriginHostId() {
    msgM.removeAll(264, 0);
    originHostIdAvp = null;
  }

  /**
   * Add a Diameter Origin-Host-Id AVP to this message
   * 
   * @param hostId
   *          the Origin-Host-Id for the AVP
   */
  public void setOriginHostId(String hostId) {
    // Null is stored as an empty string so that setData always gets a value.
    if (hostId == null) {
      hostId = new String("");
    }

    if (originHostIdAvp == null) {
      Avp avp = msgM.getAvp(264);
      if (avp != null) {
        originHostIdAvp = avp;
      } else {
        originHostIdAvp = new Avp(264);
        msgM.add(originHostIdAvp);
      }
    }

    originHostIdAvp.setData(hostId);

    msgM.recomputeMessageLength();
  }

  /**
   * Removes the Origin-Realm AVP
   */
  public void removeOriginRealm() {
    msgM.removeAll(296, 0);
    originRealmAvp = null;
  }

  /**
   * Add a Diameter Origin-Realm AVP to this message
   * 
   * @param realmn
   *          the Origin-Realm for the avp
   */
  public void setOriginRealm(String realmn) {
    if (realmn == null) {
      realmn = new String("");
    }

    if (originRealmAvp == null) {
      Avp avp = msgM.getAvp(296);
      if (avp != null) {
        originRealmAvp = avp;
      } else {
        originRealmAvp = new Avp(296);
        msgM.add(originRealmAvp);
      }
    }

    originRealmAvp.setData(realmn);

    msgM.recomputeMessageLength();
  }

  /**
   * Removes all Proxy-Info AVPs within the message
   */
  public void removeProxyInfo() {
    msgM.removeAll(284, 0);
  }

  /**
   * Adds a Proxy-Info AVP to this message
   * 
   * @param proxyInfo
   *          the proxy information to be added.
   */
  public void addProxyInfo(ProxyInfo proxyInfo) {
    // Proxy-Info is a grouped AVP holding Proxy-Host (280) followed by Proxy-State (33). Each call
    // appends one, and existing entries are not replaced.
    Avp host = new Avp(280);
    host.setData(proxyInfo.getHostId());
    Avp state = new Avp(33);
    state.setData(proxyInfo.getState());

    Avp proxyInfoAVP = new Avp(284);
    LinkedList l = new LinkedList();
    l.add(host);
    l.add(state);
    proxyInfoAVP.setData(l);
    // Unlike the single-valued setters, this does not call recomputeMessageLength.
    msgM.add(proxyInfoAVP);
  }

  /**
   * Set all Proxy-Info parameters to this message
   * 
   * @param proxyInfos
   *          the proxy information to be added.
   */
  public void setProxyInfoList(List proxyInfos) {
    // Remove current list
    msgM.removeAll(284, 0);

    // Add new list
    Iterator i = proxyInfos.iterator();
    // An empty list leaves the message with no Proxy-Info AVPs.
    while (i.hasNext()) {
      ProxyInfo proxyInfo = (ProxyInfo) i.next();
      Avp host = new Avp(280);
      host.setData(proxyInfo.getHostId());
      Avp state = new Avp(33);
      state.setData(proxyInfo.getState());

      Avp proxyInfoAVP = new Avp(284);
      LinkedList l = new LinkedList();
      l.add(host);
      l.add(state);
      proxyInfoAVP.setData(l);

      msgM.add(proxyInfoAVP);
    }
  }

  /**
   * Adds a Service-Parameter-Info AVP to this message
   * 
   * @param spi
   *          the service parameter information to be added.
   */
  public void addServiceParameterInfo(ServiceParameterInfo spi) {
    // These AVPs carry vendor id 193, the same vendor id that checkSRAPAvp requires.
    Avp serviceParameterInfoAvp = new Avp(607, 193);

    LinkedList l = new LinkedList();
    Avp typeAvp = new Avp(608, 193);
    typeAvp.setData(spi.getType());
    Avp valueAvp = new Avp(609, 193);
    valueAvp.setData(spi.getValue());
    l.add(typeAvp);
    l.add(valueAvp);

    serviceParameterInfoAvp.setData(l);

    msgM.add(serviceParameterInfoAvp);
  }

  /**
   * Set all Service-Parameter-Info parameters to this message
   * 
   * @param spis
   *          the service parameter information to be added.
   */
  public void setServiceParameterInfoList(List spis) {
    // Remove current list
    msgM.removeAll(607, 193);

    // Existing entries with vendor 193 are removed before the new list is added, so this replaces
    // the entries instead of merging with them.
    for (Iterator i = spis.iterator(); i.hasNext();) {
      // Add new list
      ServiceParameterInfo spi = (ServiceParameterInfo) i.next();

      Avp serviceParameterInfoAvp = new Avp(607, 193);

      LinkedList l = new LinkedList();
      Avp typeAvp = new Avp(608, 193);
      typeAvp.setData(spi.getType());
      Avp valueAvp = new Avp(609, 193);
      valueAvp.setData(spi.getValue());
      l.add(typeAvp);
      l.add(valueAvp);

      serviceParameterInfoAvp.setData(l);

      msgM.add(serviceParameterInfoAvp);
    }
  }

  /**
   * Gets the Service-Parameter-Info AVP from the messsage
   * 
   * @return the content of the Service-Parameter-Info AVP in the message
   * @throws AvpDataException
   *           if Service-Parameter-Info AVP can not be found in the message
   */
  public List getServiceParameterInfoList() throws AvpDataException {
    Avp[] avpArray;

    try {
      // Only the AVP code is given here, while the setters and remover use vendor 193.
      avpArray = msgM.getAvps(607);
    } catch (NullPointerException npe) {
      throw new AvpDataException("No Service-Parameter-Info Avps found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    if (avpArray == null) {
      throw new AvpDataException("No Service-Parameter-Info Avps found");

    }

    LinkedList list = new LinkedList();

    for (int i = 0; i < avpArray.length; i++) {
      list.add(new ServiceParameterInfo(avpArray[i]));
    }
    return list;
  }

  /**
   * Removes the Service-Parameter-Info AVP
   */
  public void removeServiceParameterInfo() {
    msgM.removeAll(607, 193);
  }

  /**
   * Adds a User-Parameter-Info AVP to this message
   * 
   * @param upi
   *          the user parameter information to be added.
   */
  public void addUserParameterInfo(UserParameterInfo upi) {
    // A null AVP from getAsAvp is skipped silently, so nothing is added.
    Avp avp = upi.getAsAvp();

    if (avp == null) {
      return;
    }

    msgM.add(avp);
  }

  /**
   * Set all User-Parameter-Info parameters to this message
   * 
   * @param upis
   *          the User-Parameter-Info to be added.
   */
  public void setUserParameterInfoList(List upis) {
    // Remove current list
    msgM.removeAll(700, 193);

    for (Iterator i = upis.iterator(); i.hasNext();) {

      UserParameterInfo upi = (UserParameterInfo) i.next();

      Avp avp = upi.getAsAvp();

      // Entries that produce no AVP are skipped, and the rest are still added.
      if (avp == null) {
        continue;
      }

      msgM.add(avp);
    }
  }

  /**
   * Gets the User-Parameter-Info AVP from the messsage
   * 
   * @return the content of the User-Parameter-Info AVP in the message
   * @throws AvpDataException
   *           if User-Parameter-Info AVP can not be found in the message
   */
  public List getUserParameterInfoList() throws AvpDataException {
    Avp[] avpArray;

    try {
      // Only the AVP code is given here, while the setters and remover use vendor 193.
      avpArray = msgM.getAvps(700);
    } catch (NullPointerException npe) {
      throw new AvpDataException("No User-Parameter-Info Avps found");
    } catch (Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    if (avpArray == null) {
      throw new AvpDataException("No User-Parameter-Info Avps found");

    }

    LinkedList list = new LinkedList();

    for (int i = 0; i < avpArray.length; i++) {
      list.add(new UserParameterInfo(avpArray[i]));
    }
    return list;
  }

  /**
   * Removes the User-Parameter-Info AVP
   */
  public void removeUserParameterInfo() {
    msgM.removeAll(700, 193);
  }

  /**
   * Removes the Session-Id AVP
   */
  public void removeSessionId() {
    msgM.removeAll(263, 0);
    sessionIdAvp = null;
  }

  /**
   * Add a Diameter Session-Id AVP to this message
   * 
   * @param sessionId
   *          the sessionId for the avp
   */
  public void setSessionId(String sessionId) {
    // Check if message contains a Session Id Avp
    if (sessionIdAvp == null) {
      // We need to check if we have the Session Id Avp in the message.
      // It could be sent already as a part of the response
      Avp avp = msgM.getAvp(263, 0);

      if (avp != null) {
        sessionIdAvp = avp;
      } else {
        sessionIdAvp = new Avp(263);
        // The Session-Id AVP is inserted at position 0 rather than appended, so it comes before
        // every other AVP in the message.
        msgM.add(0, sessionIdAvp);
      }
    }

    sessionIdAvp.setData(sessionId);

    msgM.recomputeMessageLength();
  }

  /**
   * Removes the Subscription-Id AVP
   */
  public void removeSubscriptionId() {
    // The removal uses vendor 193, the same vendor id the setter creates this AVP with.
    msgM.removeAll(553, 193);
    subscriptionIdAvp = null;
  }

  /**
   * Removes the User-Name AVP
   */
  public void removeUserName() {
    msgM.removeAll(1, 0);
    userNameAvp = null;
  }

  /**
   * Add a Diameter Subscription Id AVP to this message
   * 
   * @param subscriptionId
   *          the subscriptionId for the avp
   */
  public void setSubscriptionId(SubscriptionId subscriptionId) {
    // Check if message contains a subscriber-id Avp
    if (subscriptionIdAvp == null) {
      Avp avp = msgM.getAvp(553, 193);

      if (avp != null) {
        subscriptionIdAvp = avp;
      } else {
        subscriptionIdAvp = new Avp(553, 193);
        msgM.add(subscriptionIdAvp);
      }
    }

    Avp dataAvp = new Avp(554, 193);
    dataAvp.setData(subscriptionId.getData());

    Avp typeAvp = new Avp(555, 193);
    typeAvp.setData(subscriptionId.getType());

    LinkedList l = new LinkedList();
    // The type AVP is written before the data AVP. The getter accepts either order.
    l.add(typeAvp);
    l.add(dataAvp);
    subscriptionIdAvp.setData(l);

    msgM.recomputeMessageLength();
  }

  /**
   * Add a Diameter User-Name AVP to this message
   * 
   * @param userName
   *          the userName for the avp
   */
  public void setUserName(String userName) {
    // Check if message contains a User-Name Avp
    if (userNameAvp == null) {
      Avp avp = msgM.getAvp(1, 0);

      if (avp != null) {
        userNameAvp = avp;
      } else {
        userNameAvp = new Avp(1);
        msgM.add(userNameAvp);
      }
    }

    userNameAvp.setData(userName);

    msgM.recomputeMessageLength();
  }

  /**
   * Removes the Vendor-Specific-Application-Id AVP
   */
  public void removeVendorSpecificApplicationId() {
    msgM.removeAll(260, 0);
    vendSpecApplIdAvp = null;
  }

  /**
   * Add a Diameter Vendor-Specific-Application-Id AVP to this message
   * 
   * @param applicationId
   *          the application id for the AVP
   */
  public void setVendorSpecificApplicationId(ApplicationId applicationId) {
    // Check if message contains an application-id Avp
    if (vendSpecApplIdAvp == null) {
      Avp avp = msgM.getAvp(260);

      if (avp != null) {
        vendSpecApplIdAvp = avp;
      } else {
        vendSpecApplIdAvp = new Avp(260);
        msgM.add(vendSpecApplIdAvp);
      }
    }

    LinkedList l = new LinkedList();
    Avp vendorIdAvp = new Avp(266);
    vendorIdAvp.setData(applicationId.getVendorId());
    l.add(vendorIdAvp);

    // Auth and Acct application ids are added only when greater than zero, so passing 0 leaves
    // that child out. Vendor-Id is always written, even when it is 0.
    if (applicationId.getAuthApplId() > 0) {
      Avp authAvp = new Avp(258);
      authAvp.setData(applicationId.getAuthApplId());
      l.add(authAvp);
    }

    if (applicationId.getAcctApplId() > 0) {
      Avp acctAvp = new Avp(259);
      acctAvp.setData(applicationId.getAcctApplId());
      l.add(acctAvp);
    }

    vendSpecApplIdAvp.setData(l);

    msgM.recomputeMessageLength();
  }

  /**
   * Creates a string representation-- this is an internal format.
   * 
   * @return a String representation.
   */
  @Override
  public String toString() {
    // The output is the header fields followed by each AVP's own toString, one per line.
    Iterator iterator = msgM.iterator();

    // Print all information from a Diameter message
    String result = new String("");

    // Print Diameters header information
    result = result + "Command Code    =" + msgM.getCommandCode() + "\n";

    result = result + "End-To-End-Id   =" + Integer.toString(msgM.getEndId())
        + "\n";
    result = result + "Vendor-Id       =" + Integer.toString(msgM.getVendorId())
        + "\n";

    result = result + "Hop-Byte-Hop-Id =" + Integer.toString(msgM.getHopId())
        + "\n";

    result = result + "Length          ="
        + Integer.toString(msgM.getMessageLength()) + "\n";

    result = result + "\nAvps:\n";

    while (iterator.hasNext()) {
      Avp avp = (Avp) iterator.next();

      // The stream built from the encoded AVP is not read; only avp.toString() is used for the
      // output.
      ByteArrayInputStream bais = new ByteArrayInputStream(
          avp.getCompleteAvp());
      DataInputStream dis = new DataInputStream(bais);

      int headerLength = 0;

      result = result + avp.toString() + "\n";
    }

    return result;
  }

  // Common verification routines --

  /**
   * Verification for common errors, this is not a complete verification.
   */
  protected void verifyCommon() {
    // The result code and failed-AVP list are reset first so that repeated verification does not
    // keep results from an earlier run. Later checks overwrite the code, so the last failure found
    // is the one reported.
    verifyResultCodeM = 2001;
    failedAvpsM = new LinkedList();

    // Check for missing avps
    // Acc-Record-Number
    checkForMandatoryAvp(485, 0);
    // Acc-Record-Type
    checkForMandatoryAvp(480, 0);
    // Origin-Host
    checkForMandatoryAvp(264, 0);
    // Origin-Realm
    checkForMandatoryAvp(296, 0);
    // Session-Id
    checkForMandatoryAvp(263, 0);

    // Iterate over all avps to check their presence/length
    Iterator it = msgM.iterator();

    Avp avp = null;
    while (it.hasNext()) {
      avp = (Avp) (it.next());

      switch (avp.getAvpCode()) {
      // Any AVP with code 287 in the message sets result code 5013, overriding any code set
      // earlier in this pass.
      case 287:
        // If this avp is present, answer with result code 5013
        verifyResultCodeM = 5013;
        break;

      case 482:
        if (avp.getDataLength() > 4) {
          // Avp length is > 4 => answer with result code 5004
          failedAvpsM.add(createFailedAvp(avp));
          verifyResultCodeM = 5004;
        }
        break;

      } // switch
    } // while
  }

  /**
   * Helper function to check if discrete AVPs were set.
   */
  protected void checkForMandatoryAvp(int avpCode, int vendorId) {
    Avp avp = msgM.getAvp(avpCode, vendorId);

    if (avp == null) {
      logger.fine("Avp with Avpcode " + avpCode + " and vendor id " + vendorId
          + " is missing");
      // Avp is missing
      verifyResultCodeM = 5005;
    } else {
      // Check if mandatory bit is set
      if (avp.getMBit() == false) {
        // A present AVP without the M bit sets code 5017 and is wrapped in a Failed-AVP (code
        // 279). A missing AVP (5005) adds nothing to the list.
        verifyResultCodeM = 5017;
        Avp errAvp = new Avp(279);
        errAvp.setData(avp);
        failedAvpsM.add(errAvp);
      }
    }
  }

  /**
   * Helper function to check that the mandatory bit an vendor id of the
   * specified avp are set properly
   */
  protected void checkSRAPAvp(Avp avp) {
    // The two checks are combined so that one faulty AVP adds a single Failed-AVP, even when both
    // the vendor id and the M bit are wrong. The result code is left unchanged.
    boolean error = false;

    // Check if vendor id is 193
    if (avp.getVendorId() != 193) {
      error = true;
    }

    // Check that mandatory bit is set
    if (avp.getMBit() == false) {
      error = true;
    }

    if (error == true) {
      Avp errAvp = new Avp(279);
      errAvp.setData(avp);
      failedAvpsM.add(errAvp);
    }
  }

  /**
   * A null AVP still yields an empty Failed-AVP. The complete encoded AVP, including its header,
   * is copied in.
   */
  private Avp createFailedAvp(Avp faultyAvp) {
    Avp failedAvp = new Avp(279);

    if (faultyAvp != null) {
      failedAvp.setData(faultyAvp.getCompleteAvp());
    }

    return failedAvp;
  }
}
