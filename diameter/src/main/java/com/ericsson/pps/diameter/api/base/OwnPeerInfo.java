package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;

/**
 * Class that contains information about the local peer.
 */
public class OwnPeerInfo implements Configurable {
  /**
   * A reference to the logger for the diameter.base package.
   */
  DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
  
  /**
   * The one instance of this class.
   */
  static OwnPeerInfo myInstance = new OwnPeerInfo();

  /**
   * URI string for the Diameter identity of the local peer.
   */
  String myDiameterUri;

  /**
   * FQDN for the local peer.
   */
  String myFqdn;

  /**
   * Host realm for the local peer.
   */
  String myRealm;

  /**
   * IP Address for the local peer.
   */
  InetAddress myIpAddress;

  /**
   * Vendor ID for the local peer.
   */
  int myVendorId;

  /**
   * Product Name for the local peer.
   */
  String myProductName;

  /**
   * Firmware revision of the local peer.
   */
  int myFirmwareRevision;

  /**
   * Applications supported by the local peer.
   */
  LinkedList supportedApplications;
  
  /**
   * The default vendor ID used for this implementation.
   */
  public static final int DEFAULT_VENDOR_ID = 193;

  /**
   * Constructor - private as this is a singleton.
   */
  private OwnPeerInfo() {
    // Until configured, every string field and the IP address are null, so checkConfig fails until
    // they are set.
    myDiameterUri = null;
    myFqdn = null;
    myRealm = null;
    myIpAddress = null;
    // The vendor ID starts at DEFAULT_VENDOR_ID and the firmware revision at -1 when they are not
    // configured.
    myVendorId = DEFAULT_VENDOR_ID;
    myProductName = null;
    myFirmwareRevision = -1;
    supportedApplications = new LinkedList();
    // These registrations run from the static instance initialiser, so DiameterConfig must be
    // usable when this class loads.
    DiameterConfig.addConfigurableValue("OwnDiameterURI", this);
    DiameterConfig.addConfigurableValue("OwnRealm", this);
    DiameterConfig.addConfigurableValue("OwnIPAddress", this);
    DiameterConfig.addConfigurableValue("OwnVendorID", this);
    DiameterConfig.addConfigurableValue("OwnProductName", this);
    DiameterConfig.addConfigurableValue("OwnFirmwareRevision", this);
  }
  
  /**
   * Returns the singleton instance of this class.
   * @return The local peer info object.
   */
  public static OwnPeerInfo getInstance() {
    return myInstance;
  }

  /**
   * Returns the local Diameter URI that was set earlier.
   * @return The local peer's Diameter URI.
   */
  public String getDiameterUri() {
    return myDiameterUri;
  }

  /**
   * Sets the local Diameter URI and extracts appropriate FQDN and IP address.
   * @param diameterUri Diameter URI for the local peer.
   */
  public void setDiameterUri(String diameterUri) throws URISyntaxException, UnknownServiceException {
    // The address is cleared first, so a failed URI leaves no stale IP address behind.
    myIpAddress = null;

    // Validation comes before any field is assigned, so an invalid URI leaves the previous URI and
    // FQDN unchanged.
    URI u = Peer.getValidUri(diameterUri);

    myDiameterUri = diameterUri;
    
    myFqdn = u.getHost();
    
    // The IP address is resolved from the URI host; if resolution fails it stays null and
    // checkConfig later reports it.
    setIpAddress(diameterUri);
  }

  /**
   * Set the realm used by the local peer.
   * @param realm the realm to set
   */
  public void setRealm(String realm) {
    myRealm = realm;
  }

  /**
   * Return the Diameter FQDN as extracted from the Diameter URI.
   * @return The FQDN of the local peer as extracted from the Diameter URI.
   */
  public String getDiameterIdentity() {
    return myFqdn;
  }

  /**
   * Return the set realm.
   * @return the realm of the local peer.
   */
  public String getRealm() {
    return myRealm;
  }
  
  /**
   * Sets the IP address of the local peer.
   * @param ipAddress The IP address to set.
   */
  public void setIpAddress(InetAddress ipAddress) {
    myIpAddress = ipAddress;
  }

  /**
   * Sets the IP address of the local peer based on the given Diameter URI.
   * @param myDiameterUri The diameter URI to use.
   */
  private void setIpAddress(String myDiameterUri) {
    try {
      myIpAddress = null;
      // Any failure leaves myIpAddress null; only a host that cannot be resolved is logged,
      // because the URI was already validated by the caller.
      myIpAddress = InetAddress.getByName(
                    Peer.getValidUri(myDiameterUri).getHost());
    } catch (URISyntaxException ue) {
    } catch (UnknownServiceException e) {
    } catch (UnknownHostException ste) {
      logger.error("Could not resolve IP address from supplied DiameterURI");
    }
  }

  /**
   * Return the IP Address of the local peer.
   * @return the IP Address to the local peer.
   */
  public InetAddress getIpAddress() {
    return myIpAddress;
  }

  /**
   * Set the vendor ID of the local peer.
   * @param vendorId The vendor ID to set.
   */
  public void setVendorId(int vendorId) {
    myVendorId = vendorId;
  }

  /**
   * Return the Vendor ID of the local peer.
   * @return the vendor ID of the local peer.
   */
  public int getVendorId() {
    return myVendorId;
  }

  /**
   * Sets the product name of the local peer.
   * @param productName The product name to set.
   */
  public void setProductName(String productName) {
    myProductName = productName;
  }

  /**
   * Return the Product Name of the local peer.
   * @return The name of the product.
   */
  public String getProductName() {
    return myProductName;
  }

  /**
   * Set the firmware revision of the local peer.
   * @param firmwareRevision the firmware revision.
   */
  public void setFirmwareRevision(int firmwareRevision) {
    myFirmwareRevision = firmwareRevision;
  }

  /**
   * Return the Firmware Revision of the local peer.
   * @return the firmware revision of the local peer.
   */
  public int getFirmwareRevision() {
    return myFirmwareRevision;
  }

  /**
   * Adds an additional supported application to the local peer.
   * @param application The application to add, if not already present.
   */
  public void addApplication(ApplicationId application) {
    // Duplicates are detected with equals, so ApplicationId's equality decides what counts as
    // already present.
    if (!supportedApplications.contains(application))
      supportedApplications.add(application);
  }

  /**
   * Adds an additional supported application to the local peer.
   * @param applicationId The application ID.
   * @param authApplicationId The auth application ID.
   * @param vendorId The vendor ID.
   */
  public void addApplication(int applicationId, int authApplicationId, int vendorId) {
    // The constructor takes its arguments as vendor, auth and application ID, the reverse of this
    // method's order.
    addApplication(new ApplicationId(vendorId, authApplicationId, applicationId));
  }

  /**
   * Gets a list of supported application from the local peer.
   * The returned list is a {@code LinkedList} containing {@link ApplicationId} objects.
   * @return List of applications
   */
  public LinkedList getApplications() {
    // The live list is returned, so changes made by callers affect the supported applications
    // directly.
    return supportedApplications;
  }

  /**
   * Checks that the configuration is ok.
   * @return true if ok, false otherwise. If false is returned,
   *         an error message is printed in the log.
   *         (Also logs exactly what is wrong.)
   */
  public boolean checkConfig() {
    // The checks stop at the first missing value, so only one problem is logged per call.
    if (myDiameterUri == null) {
      logger.error("The own DiameterURI is not set");
      return false;
    }

    if (myFqdn == null) {
      logger.error("The own FQDN is not set");
      return false;
    }

    if (myRealm == null) {
      logger.error("The own Realm is not set");
      return false;
    }

    if (myIpAddress == null) {
      logger.error("The own IP address is not set");
      return false;
    }

    if (myProductName == null) {
      logger.error("The Product Name is not set");
      return false;
    }
    return true;
  }

  /**
   * Sets a long-value configuration parameter.
   * @param key The parameter's name.
   * @param value The parameter's value.
   * @return {@code true} if this object wants this particular value, {@code false} otherwise.
   */
  public boolean setValue(String key, long value) {
    // No long-valued keys are handled by this class.
    return false;
  }

  /**
   * Sets a String-value configuration parameter.
   * @param key The parameter's name.
   * @param value The parameter's value.
   * @return {@code true} if this object wants this particular value, {@code false} otherwise.
   */
  public boolean setValue(String key, String value) {
    // Keys are compared exactly, including case; any key not listed returns false.
    if (key.equals("OwnDiameterURI")) {
      try {
        setDiameterUri(value);
        return true;
      } catch (URISyntaxException e) {
        logger.error("Could not set own Diameter URI: " + e);
        return false;
      } catch (UnknownServiceException e) {
        logger.error("Could not set own Diameter URI: " + e);
        return false;
      }
    }
 
    if (key.equals("OwnRealm")) {
      setRealm(value);
      return true;
    }
    
    if (key.equals("OwnIPAddress")) {
      try {
        // Cleared first, so a host that cannot be resolved leaves the address null instead of
        // keeping the old one.
        myIpAddress = null;
        // getByName resolves host names as well as address literals, so lookup may block on name
        // resolution.
        setIpAddress(InetAddress.getByName(value));
        return true;
      } catch (UnknownHostException e) {
        logger.error("Could not set own IP address: " + e); 
        return false;
      }
    }

    if (key.equals("OwnProductName")) {
      setProductName(value);
      return true;
    }
    return false;
  }

  /**
   * Sets a int-value configuration parameter.
   * @param key The parameter's name.
   * @param value The parameter's value.
   * @return {@code true} if this object wants this particular value, {@code false} otherwise.
   */
  public boolean setValue(String key, int value) {
    // Both values are accepted without range checks.
    if (key.equals("OwnVendorID")) {
      setVendorId(value);
      return true;
    }
    
    if (key.equals("OwnFirmwareRevision")) {
      setFirmwareRevision(value);
      return true;
    }
    return false;
  }

  /**
   * Sets a boolean-value configuration parameter.
   * @param key The parameter's name.
   * @param value The parameter's value.
   * @return {@code true} if this object wants this particular value, {@code false} otherwise.
   */
  public boolean setValue(String key, boolean value) {
    return false;
  }
}
