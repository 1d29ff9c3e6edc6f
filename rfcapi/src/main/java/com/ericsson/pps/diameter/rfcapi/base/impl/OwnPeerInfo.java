package com.ericsson.pps.diameter.rfcapi.base.impl;

import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterResultCodes;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.Draft8ResultCodes;
import com.ericsson.pps.diameter.rfcapi.base.ResultCodes;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.config.Configurable;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * The implementation class of a Diameter equipment: Contains information of the equipment itself, such as IP address, FQDN, supported applications
 * and bound ports.
 * </p>
 * <p>
 * There is currently no default vendor identifier, hence the "magic number" 0. 
 * </p>
 *
 */
public class OwnPeerInfo implements Configurable {

    /**
     * The default vendor id which is 0.
     * 
     */
    public final static int DEFAULT_VENDOR_ID = 0;

    private final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

    private DiameterUri myDiameterUri = null;

    private String myFqdn = null;
    private byte[] myFqdnByteArray = null;
    private String myRealm = null;
    private byte[] myRealmByteArray = null;
    private final List<InetAddress> myIpAddresses = new ArrayList<InetAddress>();
    private int myVendorId = DEFAULT_VENDOR_ID;
    private String myProductName = null;
    private int myFirmwareRevision = -1;
    private final List<ApplicationId> supportedApplications = new LinkedList<ApplicationId>();
    private final List<Long> supportedVendors = new LinkedList<Long>();
    boolean relayActive = false;

    private int sctpNumOutStreams = 32;
    private int sctpMaxInStreams = 32;
    private int sctpMaxInitAttempts = 8;
    private int sctpMaxInitTimeout = 60000;
    private int sctpRtoInitial = 3000;
    private int sctpRtoMax = 60000;
    private int sctpRtoMin = 1000;
    private int sctpAsocMaxRxt = 10;
    private int sctpValidCookieLife = 60000;
    private int sctpHbInterval = 30000;
    private int sctpPathMaxRxt = 5;
    private int sctpReceiveBufferSize = -1;
    private int sctpSendBufferSize = -1;
    private final DiameterConfig diameterConfig;

    /**
     * Port used for incoming SCTP connections (if available).
     */
    private int mySctpPort = -1;
    /**
     * Port used for incoming TCP connections (if available).
     */
    private int myTcpPort = -1;
    
    private boolean isUsingDiameterUri = false;
    
    private int myNumberOfThreadsThatHandlesReceivedRequests = 10;
    private boolean useNanoSecondResolution = false;
    private boolean isDraft8 = false;
    private ResultCodes resultCodes = new DiameterResultCodes();

    /**
     * The own Diameter node data object constructor.
     * 
     * @param stack
     *            the Diameter stack that will be configured
     */
    public OwnPeerInfo(final DiameterStack stack) {
        diameterConfig = stack.diameterConfig;
        stack.diameterConfig.addConfigurableValue("OwnDiameterURI", this);
        stack.diameterConfig.addConfigurableValue("OwnRealm", this);
        stack.diameterConfig.addConfigurableValue("OwnIPAddress", this);
        stack.diameterConfig.addConfigurableValue("OwnVendorID", this);
        stack.diameterConfig.addConfigurableValue("OwnProductName", this);
        stack.diameterConfig.addConfigurableValue("OwnFirmwareRevision", this);
        stack.diameterConfig.addConfigurableValue("RelayAgentActive", this);
        
        stack.diameterConfig.addConfigurableValue("TlsKeystoreFile", this);
        stack.diameterConfig.addConfigurableValue("TlsKeystorePassword", this);
        stack.diameterConfig.addConfigurableValue("TlsTruststoreFile", this);
        stack.diameterConfig.addConfigurableValue("TlsTruststorePassword", this);

        stack.diameterConfig.addConfigurableValue("SctpMaxInstreams", this);
        stack.diameterConfig.addConfigurableValue("SctpNumOutstreams", this);
        stack.diameterConfig.addConfigurableValue("SctpMaxInitTimeout", this);
        stack.diameterConfig.addConfigurableValue("SctpMaxInitAttempts", this);
        stack.diameterConfig.addConfigurableValue("SctpAsocMaxRxt", this);
        stack.diameterConfig.addConfigurableValue("SctpHbInterval", this);
        stack.diameterConfig.addConfigurableValue("SctpPathMaxRxt", this);
        stack.diameterConfig.addConfigurableValue("SctpRtoInitial", this);
        stack.diameterConfig.addConfigurableValue("SctpRtoMax", this);
        stack.diameterConfig.addConfigurableValue("SctpRtoMin", this);
        stack.diameterConfig.addConfigurableValue("SctpValidCookieLife", this);
        stack.diameterConfig.addConfigurableValue("SctpSendBufferSize", this);
        stack.diameterConfig.addConfigurableValue("SctpReceiveBufferSize", this);
        
        stack.diameterConfig.addConfigurableValue("OwnFQDN", this);
        stack.diameterConfig.addConfigurableValue("OwnTCPPort", this);
        stack.diameterConfig.addConfigurableValue("OwnSCTPPort", this);
        
        stack.diameterConfig.addConfigurableValue("NumberOfThreadsThatHandlesReceivedRequests", this);
        
        stack.diameterConfig.addConfigurableValue("DiameterTimeStampUnit", this);
        stack.diameterConfig.addConfigurableValue("Draft8CompatibilityMode", this);
    }

    /**
     * Gets this Diameter equipment's URI.
     * 
     * @return the {@link DiameterUri}, or <code>null</code> if it could not be created from the configured FQDN and ports
     */
    public DiameterUri getDiameterUri() {
        // Unless a URI was set explicitly, it is built from the current FQDN and ports on every
        // call and not cached, so later changes through setFqdn, setSctpPort or setTcpPort take
        // effect. A failed build returns null.
        if (myDiameterUri == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("aaa://");
            sb.append(myFqdn);
            if (mySctpPort >= 0) {
                if (mySctpPort != 0) {
                    sb.append(":");
                    sb.append(mySctpPort);
                }
                sb.append(";transport=sctp");
            } else if (myTcpPort >= 0) {
                if (myTcpPort != 0) {
                    sb.append(":");
                    sb.append(myTcpPort);
                }
                sb.append(";transport=tcp");
            }
            try {
                return new DiameterUri(sb.toString());
            } catch (UnknownServiceException e) {
                logger.error("Failed to create a DiameterURI based on the configured FQDN and ports.");
                return null;
            } catch (URISyntaxException e) {
                logger.error("Failed to create a DiameterURI based on the configured FQDN and ports.");
                return null;
            }
        } else {
            return myDiameterUri;
        }
    }

    /**
     * Sets this Diameter equipment's URI. Also sets the IP address.
     * 
     * @param diameterUri
     *            the node's URI
     */
    public void setDiameterUri(final DiameterUri diameterUri) {
        // The host replaces the FQDN and the address list is cleared before resolving, so a failed
        // lookup in setIpAddress(DiameterUri) leaves no IP address and checkConfig will then fail.
        myFqdn = diameterUri.getHost();
        myIpAddresses.clear();
        myDiameterUri = diameterUri;
        // Must follow the assignment of myDiameterUri and myFqdn, since the byte form is derived
        // from them.
        updateFqdnByteArray();
        setIpAddress(myDiameterUri);
        isUsingDiameterUri = true;
    }

    /**
     * Returns true if the own Diameter URI has been set explicitly.
     * @return
     */
    public boolean isUsingDiameterUri() {
        return isUsingDiameterUri;
    }
    
    /**
     * Sets this Diameter equipment's FQDN. Also sets the IP address.
     * @param fqdn
     *            the fully qualified domain name
     */
    private void setFqdn(final String fqdn) {
        // Once a Diameter URI has been set explicitly, a configured FQDN is silently ignored and
        // the URI's host stays the identity.
        if (myDiameterUri == null) {
            try {
                // The URI is built only to validate the FQDN and is thrown away; on failure the
                // previous FQDN and IP addresses are left untouched.
                new DiameterUri("aaa://" + fqdn);
            } catch (UnknownServiceException e) {
                logger.error("The configured FQDN is faulty: " + e.getMessage());
                return;
            } catch (URISyntaxException e) {
                logger.error("The configured FQDN is faulty" + e.getMessage());
                return;
            }
            myFqdn = fqdn;
            updateFqdnByteArray();
 
            try {
                InetAddress ip = InetAddress.getByName(myFqdn);
                // The list is cleared only after the lookup succeeds, so an unresolvable FQDN
                // keeps any previously configured addresses.
                myIpAddresses.clear();
                myIpAddresses.add(ip);
            } catch (UnknownHostException e) {
                logger.error("Could not resolve IP address from supplied DiameterURI");
            }
        }
    }

    /**
     * Sets this Diameter equipment's SCTP port.
     * @param sctpPort
     *            the port number
     */
    private void setSctpPort(String sctpPort) {
        setSctpPort(Integer.parseInt(sctpPort));
    }

    /**
     * Sets this Diameter equipment's SCTP port.
     * @param sctpPort
     *            the port number
     */
    private void setSctpPort(final int sctpPort) {
        // Ports are ignored once a Diameter URI is set, because the port then comes from the URI
        // itself; see getSctpPort and getTcpPort.
        if (myDiameterUri == null) {
            mySctpPort = sctpPort;
        }
    }
    
    /**
     * Returns the configured SCTP port.
     * @return
     */
    public int getSctpPort() {
        // With a URI set, the port is taken from it only when its transport matches; otherwise the
        // separately configured value, -1 by default, is returned.
        if (myDiameterUri != null && "SCTP".equalsIgnoreCase(myDiameterUri.getTransport())) {
            return myDiameterUri.getPort();
        } else {
            return mySctpPort;
        }
    }

    /**
     * Sets this Diameter equipment's TCP port.
     * @param tcpPort
     *            the port number
     */
   private void setTcpPort(String tcpPort) {
        setTcpPort(Integer.parseInt(tcpPort));
    }

    /**
     * Sets this Diameter equipment's TCP port.
     * @param tcpPort
     *            the port number
     */
    private void setTcpPort(final int tcpPort) {
        if (myDiameterUri == null) {
            myTcpPort = tcpPort;
        }
    }

    public int getTcpPort() {
        if (myDiameterUri != null && "TCP".equalsIgnoreCase(myDiameterUri.getTransport())) {
            return myDiameterUri.getPort();
        } else {
            return myTcpPort;
        }
    }

    /**
     * Get this Diameter equipment's Diameter Identity. In draft 8 compatible mode this is the Diameter URI as a string.
     * 
     * @return the fqdn
     */
    public String getDiameterIdentity() {
        // In draft 8 mode this dereferences getDiameterUri(), which returns null when the URI
        // cannot be built.
        return isDraft8 ? getDiameterUri().getUriAsString() : myFqdn;
    }

    /**
     * Get this Diameter equipment's Diameter Identity in binary format
     * 
     * @return the fqdn
     */
    public byte[] getDiameterIdentityAsByteArray() {
        // Holds the value computed by updateFqdnByteArray when the FQDN or URI was last set;
        // switching draft 8 mode later does not recompute it, so it can disagree with
        // getDiameterIdentity().
        return myFqdnByteArray;
    }

    /**
     * Call after FQDN and DiamterURI is set
     */
    private void updateFqdnByteArray() {
        try {
            // In draft 8 mode this calls getDiameterUri(), which builds a URI from whatever
            // ports are set at this moment, so the order in which the FQDN, ports and draft 8 mode
            // are configured decides the identity stored here.
            myFqdnByteArray = (isDraft8 ? getDiameterUri().getUriAsString() : myFqdn).getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            // It is not really possible to run on a machine without UTF-8 support
        }
    }

    /**
     * Sets this Diameter equipment's realm.
     * 
     * @param realm
     *            the realm
     */
    public void setRealm(final String realm) {
        myRealm = realm;
        updateRealmByteArray();
    }

    /**
     * Gets this Diameter equipment's realm.
     * 
     * @return the realm
     */
    public String getRealm() {
        return myRealm;
    }

    /**
     * Get this Diameter equipment's realm in binary format
     * 
     * @return the realm
     */
    public byte[] getRealmAsByteArray() {
        return myRealmByteArray;
    }

    /**
     * Call after realm is set
     */
    private void updateRealmByteArray() {
        try {
            // Throws NullPointerException when the realm is null.
            myRealmByteArray = myRealm.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            // It is not really possible to run on a machine without UTF-8 support
        }
    }

    /**
     * Sets this Diameter equipment's IP address.
     * 
     * @param ipAddress
     *            the IP address
     */
    public void setIpAddress(final InetAddress ipAddress) {
        // Appends rather than replaces, so repeated calls accumulate addresses, duplicates
        // included.
        myIpAddresses.add(ipAddress);
    }
    
    private void setIpAddress(DiameterUri uri) {
        try {
            InetAddress ip = InetAddress.getByName(uri.getHost());
            myIpAddresses.clear();
            myIpAddresses.add(ip);
        } catch (UnknownHostException e) {
            logger.error("Could not resolve IP address from supplied DiameterURI");
        }
    }

    /**
     * Get the first IP address in the list returned by {@link #getIpAddresses()}.
     * 
     * @return the IP address, or <code>null</code> if none is configured
     */
    public InetAddress getIpAddress() {
        if (myIpAddresses.size() > 0) {
            return myIpAddresses.get(0);
        } else {
            return null;
        }
    }

    public List<InetAddress> getIpAddresses() {
        // The live internal list is returned; callers that modify it change this node's
        // configuration.
        return myIpAddresses;
    }

    /**
     * Sets this Diameter equipment's vendor id.
     * 
     * @param vendorId
     *            the vendor id
     */
    public void setVendorId(final int vendorId) {
        myVendorId = vendorId;
    }

    /**
     * Gets this Diameter equipment's vendor id.
     * 
     * @return the vendor id
     */
    public int getVendorId() {
        return myVendorId;
    }

    /**
     * Sets this Diameter equipment's product name.
     * 
     * @param productName
     *            the product name
     */
    public void setProductName(final String productName) {
        myProductName = productName;
    }

    /**
     * Gets this Diameter equipment's product name.
     * 
     * @return the product name
     */
    public String getProductName() {
        return myProductName;
    }

    /**
     * Sets this Diameter equipment's firmware revision.
     * 
     * @param firmwareRevision
     *            the revision
     */
    public void setFirmwareRevision(final int firmwareRevision) {
        myFirmwareRevision = firmwareRevision;
    }

    /**
     * Gets this Diameter equipment's firmware revision.
     * 
     * @return the firmware revision
     */
    public int getFirmwareRevision() {
        return myFirmwareRevision;
    }

    /**
     * Adds a supported application for this Diameter equipment. Also added the application's vendorId to the list of supported vendors.
     * 
     * @param application
     *            the application
     */
    public void addApplication(final ApplicationId application) {
        // Applications are kept without duplicates as judged by ApplicationId.equals, but the
        // vendor is recorded every time.
        if (!supportedApplications.contains(application)) {
            supportedApplications.add(application);
        }
        addSupportedVendor(application.getVendorId());
    }

    /**
     * Removes a supported application for this Diameter equipment. Doesn't remove the application's vendorId from the list of supported vendors.
     * 
     * @param application
     *            the application
     */
    public void removeApplication(final ApplicationId application) {
        supportedApplications.remove(application);
    }

    /**
     * Adds a supported application for this Diameter equipment.
     * 
     * @param authApplicationId
     *            the authentication application id
     * @param acctApplicationId
     *            the accounting application id
     * @param vendorId
     *            the vendor id
     */
    public void addApplication(final int authApplicationId, final int acctApplicationId, final int vendorId) {
        addApplication(new ApplicationId(vendorId, acctApplicationId, authApplicationId));
    }

    /**
     * Gets this Diameter equipment's added applications.
     * 
     * @return the applications
     */
    public List<ApplicationId> getApplications() {
        return supportedApplications;
    }

    /**
     * Add a vendor which the peer should handle E bit for.
     * 
     * @param vendor
     *            vendorid of the vendor.
     */
    public void addSupportedVendor(final long vendor) {
        Long v = vendor;
        // Vendor 0 is never recorded as a supported vendor, and each vendor appears at most once.
        if (vendor != DEFAULT_VENDOR_ID && !supportedVendors.contains(v)) {
            supportedVendors.add(v);
        }
    }

    /**
     * Removed a vendor which the peer should handle E bit for.
     * 
     * @param vendor
     *            vendorid of the vendor.
     */
    public void removeSupportedVendor(final long vendor) {
        supportedVendors.remove(Long.valueOf(vendor));
    }

    /**
     * Gets this Diameter equipment's supported vendors, including vendorIds specified for application support not using addSupportedVendor.
     * 
     * @return the vendors
     */
    public long[] getSupportedVendors() {
        long[] ret = new long[supportedVendors.size()];
        for (int i = 0; i < supportedVendors.size(); i++) {
            ret[i] = supportedVendors.get(i);
        }
        return ret;
    }

    /**
     * Makes sure that the configuration is correct.
     * 
     * @throws DiameterConfigException
     */
    public void checkConfig() throws DiameterConfigException {
        // The first check can only fire when the FQDN is also null, so together with the next
        // check an unset identity always fails here first.
        if ((myDiameterUri == null) && (myFqdn == null)) {
            throw new DiameterConfigException("The own DiameterURI is not set");
        }
        if (myFqdn == null) {
            throw new DiameterConfigException("The own FQDN is not set");
        }
        if (myRealm == null) {
            throw new DiameterConfigException("The own Realm is not set");
        }
        if (myIpAddresses.size() == 0) {
            throw new DiameterConfigException("The own IP address is not set");
        }
        if (myProductName == null) {
            throw new DiameterConfigException("The Product Name is not set");
        }
    }

    private void activateRelayAgent() {
        // The relay application is identified by vendor 0 with -1 for both the accounting and
        // authentication ids. If it is already present this returns early without setting
        // relayActive.
        ApplicationId relayApplicationId = new ApplicationId(0, -1, -1);
        for (ApplicationId a : supportedApplications) {
            if (relayApplicationId.equals(a)) {
                return;
            }
        }
        addApplication(relayApplicationId);
        relayActive = true;
    }

    private void deactivateRelayAgent() {
        ApplicationId relayApplicationId = new ApplicationId(0, -1, -1);
        // The iterator's remove is used so that matching entries can be dropped while traversing
        // without a ConcurrentModificationException.
        for (Iterator<ApplicationId> iterator = supportedApplications.iterator(); iterator.hasNext();) {
            ApplicationId a = iterator.next();
            if (relayApplicationId.equals(a)) {
                iterator.remove();
            }
        }
        relayActive = false;
    }

    /**
     * @return true if the relay agent functionality is active, otherwise false.
     */
    public boolean isRelayActive() {
        return relayActive;
    }

    /**
     * @see Configurable#setValue(String, long)
     */
    @Override
    public boolean setValue(String arg0, long arg1) {
        // Long values are never accepted for any key.
        return false;
    }

    /**
     * @see Configurable#setValue(String, String)
     */
    @Override
    public boolean setValue(String val, String arg1) {
        if (val.equals("OwnDiameterURI")) {
            try {
                setDiameterUri(new DiameterUri(arg1));
            } catch (URISyntaxException e) {
                logger.error("Could not set own Diameter URI: " + e);
                return false;
            } catch (UnknownServiceException e) {
                logger.error("Could not set own Diameter URI: " + e);
                return false;
            }
            return true;
        }
        if (val.equals("OwnFQDN")) {
            setFqdn(arg1);
            return true;
        }
        if (val.equals("OwnTCPPort")) {
            setTcpPort(arg1);
            return true;
        }
        if (val.equals("OwnSCTPPort")) {
            setSctpPort(arg1);
            return true;
        }
        if (val.equals("OwnRealm")) {
            setRealm(arg1);
            return true;
        }
        if (val.equals("OwnIPAddress")) {
            try {
                // The old addresses are cleared first, so a lookup failure partway through the
                // comma separated list leaves only the addresses resolved before it.
                myIpAddresses.clear();
                for (String address : arg1.split(",")) {
                    setIpAddress(InetAddress.getByName(address.trim()));
                }
            } catch (UnknownHostException e) {
                logger.error("Could not set own IP address: " + e);
                return false;
            }
            return true;
        }
        if (val.equals("OwnProductName")) {
            setProductName(arg1);
            return true;
        }
        if (val.equals("TlsKeystoreFile")) {
            logger.debug("Setting 'javax.net.ssl.keyStore' to " + arg1);
            // These are JVM wide system properties, so they affect every TLS user in the process,
            // not only this stack.
            System.setProperty("javax.net.ssl.keyStore", arg1);

            return true;
        }
        if (val.equals("TlsKeystorePassword")) {
            logger.debug("Setting 'javax.net.ssl.keyStorePassword'");
            System.setProperty("javax.net.ssl.keyStorePassword", arg1);
            return true;
        }
        if (val.equals("TlsTruststoreFile")) {
            logger.debug("Setting 'javax.net.ssl.trustStore' to " + arg1);
            System.setProperty("javax.net.ssl.trustStore", arg1);
            return true;
        }
        if (val.equals("TlsTruststorePassword")) {
            logger.debug("Setting 'javax.net.ssl.trustStorePassword'");
            System.setProperty("javax.net.ssl.trustStorePassword", arg1);
            return true;
        }
        if (val.equals("RelayAgentActive")) {
            // Boolean and numeric keys are parsed here and forwarded to the typed overloads;
            // Integer.parseInt throws NumberFormatException on malformed input instead of
            // returning false.
            return setValue(val, diameterConfig.getStringAsBoolean(arg1));
        }
        if (val.equals("Draft8CompatibilityMode")) {
            return setValue(val, diameterConfig.getStringAsBoolean(arg1));
        }
        if (val.equals("OwnVendorID")) {
            setVendorId(Integer.parseInt(arg1));
            return true;
        }
        if (val.equals("OwnFirmwareRevision")) {
            setFirmwareRevision(Integer.parseInt(arg1));
            return true;
        }
        if (val.equals("SctpNumOutstreams")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpMaxInstreams")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpMaxInitAttempts")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpMaxInitTimeout")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpRtoInitial")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpRtoMax")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpRtoMin")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpAsocMaxRxt")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpValidCookieLife")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpHbInterval")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpPathMaxRxt")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpSendBufferSize")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("SctpReceiveBufferSize")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("NumberOfThreadsThatHandlesReceivedRequests")) {
            return setValue(val, Integer.parseInt(arg1));
        }
        if (val.equals("DiameterTimeStampUnit")) {
            setDiameterTimeStampUnit(arg1);
            return true;
        }
        
        return false;
    }

    @Override
    public boolean setValue(String val, int arg1) {
        if (val.equals("OwnVendorID")) {
            setVendorId(arg1);
            return true;
        }
        if (val.equals("OwnTCPPort")) {
            setTcpPort(arg1);
            return true;
        }
        if (val.equals("OwnSCTPPort")) {
            setSctpPort(arg1);
            return true;
        }
        if (val.equals("OwnFirmwareRevision")) {
            setFirmwareRevision(arg1);
            return true;
        }
        if (val.equals("SctpNumOutstreams")) {
            setSctpNumOutStreams(arg1);
            return true;
        }
        if (val.equals("SctpMaxInstreams")) {
            setSctpMaxInStreams(arg1);
            return true;
        }
        if (val.equals("SctpMaxInitAttempts")) {
            setSctpMaxInitAttempts(arg1);
            return true;
        }
        if (val.equals("SctpMaxInitTimeout")) {
            setSctpMaxInitTimeout(arg1);
            return true;
        }
        if (val.equals("SctpRtoInitial")) {
            setSctpRtoInitial(arg1);
            return true;
        }
        if (val.equals("SctpRtoMax")) {
            setSctpRtoMax(arg1);
            return true;
        }
        if (val.equals("SctpRtoMin")) {
            setSctpRtoMin(arg1);
            return true;
        }
        if (val.equals("SctpAsocMaxRxt")) {
            setSctpAsocMaxRxt(arg1);
            return true;
        }
        if (val.equals("SctpValidCookieLife")) {
            setSctpValidCookieLife(arg1);
            return true;
        }

        if (val.equals("SctpHbInterval")) {
            setSctpHbInterval(arg1);
            return true;
        }
        if (val.equals("SctpPathMaxRxt")) {
            setSctpPathMaxRxt(arg1);
            return true;
        }
        if (val.equals("SctpSendBufferSize")) {
            setSctpSendBufferSize(arg1);
            return true;
        }
        if (val.equals("SctpReceiveBufferSize")) {
            setSctpReceiveBufferSize(arg1);
            return true;
        }
        if (val.equals("NumberOfThreadsThatHandlesReceivedRequests")) {
            setNumberOfThreadsThatHandlesReceivedRequests(arg1);
            return true;
        }
        if (val.equals("DiameterTimeStampUnit")) {
            setDiameterTimeStampUnit(arg1);
            return true;
        }
        return false;
    }

    @Override
    public boolean setValue(String s, boolean b) {
        if (s.equals("RelayAgentActive")) {
            if (b) {
                activateRelayAgent();
            } else {
                deactivateRelayAgent();
            }
            return true;
        }
        if (s.equals("Draft8CompatibilityMode")) {
            // The result code set is swapped together with the flag; setDraft8CompatibleMode
            // also goes through here.
            isDraft8 = b;
            if (!isDraft8) {
                resultCodes = new DiameterResultCodes();
            } else {
                resultCodes = new Draft8ResultCodes();
            }
            // Returns the new mode rather than success, so turning draft 8 mode off reports false
            // even though it was applied.
            return isDraft8;
        }
        return false;
    }

    /**
     * Set the number of outgoing streams
     * 
     * @param value
     */
    public void setSctpNumOutStreams(int value) {
        sctpNumOutStreams = value;
    }

    /**
     * Returns the number of outgoing streams
     * 
     * @return
     */
    public int getSctpNumOutStreams() {
        return sctpNumOutStreams;
    }

    /**
     * Set the number of max incoming streams
     * 
     * @param value
     */
    public void setSctpMaxInStreams(int value) {
        sctpMaxInStreams = value;
    }

    /**
     * Returns the number of max incoming streams
     * 
     * @return
     */
    public int getSctpMaxInStreams() {
        return sctpMaxInStreams;
    }

    /**
     * Returns the number of max initialization attempts
     * 
     * @return
     */
    public int getSctpMaxInitAttempts() {
        return sctpMaxInitAttempts;
    }

    /**
     * Set the number of max initialization attempts
     * 
     * @param value
     */
    public void setSctpMaxInitAttempts(int value) {
        sctpMaxInitAttempts = value;
    }

    /**
     * Returns the number of maximum milliseconds to wait to recieve the INIT ACK
     * 
     * @return
     */
    public int getSctpMaxInitTimeout() {
        return sctpMaxInitTimeout;
    }

    /**
     * Set the max value to wait to receive the INIT ACK (in milliseconds)
     * 
     * @param value
     */
    public void setSctpMaxInitTimeout(int value) {
        sctpMaxInitTimeout = value;
    }

    /**
     * Returns the number of maximum transmission attempts
     * 
     * @return
     */
    public int getSctpAsocMaxRxt() {
        return sctpAsocMaxRxt;
    }

    /**
     * Set the max transmission attempts
     * 
     * @param value
     */
    public void setSctpAsocMaxRxt(int value) {
        sctpAsocMaxRxt = value;
    }

    /**
     * Returns the heart beat interval (in milliseconds)
     * 
     * @return
     */
    public int getSctpHbInterval() {
        return sctpHbInterval;
    }

    /**
     * Set the heart beat interval (in milliseconds)
     * 
     * @param value
     */
    public void setSctpHbInterval(int value) {
        sctpHbInterval = value;
    }

    /**
     * Returns the maximum number of retransmissions on a path
     * 
     * @return
     */
    public int getSctpPathMaxRxt() {
        return sctpPathMaxRxt;
    }

    /**
     * Set the maximum number of retransmissions on a path
     * 
     * @param value
     */
    public void setSctpPathMaxRxt(int value) {
        sctpPathMaxRxt = value;
    }

    /**
     * Set the receive buffer size
     * 
     * @param value
     */
    private void setSctpReceiveBufferSize(int value) {
        sctpReceiveBufferSize = value;
    }

    /**
     * Set the send buffer size
     * 
     * @param value
     */
    private void setSctpSendBufferSize(int value) {
        sctpSendBufferSize = value;
    }

    /**
     * Returns the configured send buffer size
     * 
     * @return
     */
    public int getSctpSendBufferSize() {
        return sctpSendBufferSize;
    }

    /**
     * Returns the configured receive buffer size
     * 
     * @return
     */
    public int getSctpReceiveBufferSize() {
        return sctpReceiveBufferSize;
    }

    /**
     * Get the initial RTO. (in milliseconds)
     * 
     * @return
     */
    public int getSctpRtoInitial() {
        return sctpRtoInitial;
    }

    /**
     * Set the initial RTO. (in milliseconds)
     * 
     * @param value
     */
    public void setSctpRtoInitial(int value) {
        sctpRtoInitial = value;
    }

    /**
     * Get the configured maximum RTO. (in milliseconds)
     * 
     * @return
     */
    public int getSctpRtoMax() {
        return sctpRtoMax;
    }

    /**
     * Set the maximum RTO. (in milliseconds)
     * 
     * @param value
     */
    public void setSctpRtoMax(int value) {
        sctpRtoMax = value;
    }

    /**
     * Get the minimum RTO. (in milliseconds)
     * 
     * @return
     */
    public int getSctpRtoMin() {
        return sctpRtoMin;
    }

    /**
     * Set the minimum RTO. (in milliseconds)
     * 
     * @param value
     */
    public void setSctpRtoMin(int value) {
        sctpRtoMin = value;
    }

    /**
     * Get the Default Cookie Lifetime. (in milliseconds)
     * 
     * @return
     */
    public int getSctpValidCookieLife() {
        return sctpValidCookieLife;
    }

    /**
     * Set the Default Cookie Lifetime. (in milliseconds)
     * 
     * @param value
     */
    public void setSctpValidCookieLife(int value) {
        sctpValidCookieLife = value;
    }   
    
    /**
     * The number of threads that handles received requests. By default this property is set to 10 threads.
     * 
     * @return
     */
    public int getNumberOfThreadsThatHandlesReceivedRequests() {
        return myNumberOfThreadsThatHandlesReceivedRequests;
    }

    private void setNumberOfThreadsThatHandlesReceivedRequests(int numberOfThreads) {
        this.myNumberOfThreadsThatHandlesReceivedRequests = numberOfThreads;
    }
    
    /**
     * If this equipment runs with namo second resolution.
     * 
     * @return true if runs with nano second resolution otherwise false will be returned.
     */
    public boolean useNanoSecondResolution() {
        return useNanoSecondResolution;
    }

    /**
     * Set the Diameter time stamp unit. 1 represents nano seconds, any other value milliseconds.
     * 
     * @param tsUnit timestamp unit given as an integer.
     */
    private void setDiameterTimeStampUnit(int tsUnit) {
        // Only 1 selects nanoseconds; any other value, including 0, selects milliseconds.
        useNanoSecondResolution = tsUnit == 1;
    }

    /**
     * Set the Diameter time stamp unit. "nano" (any case) selects nano seconds, any other value milliseconds.
     * 
     * @param tsUnitStr String that represent the required TS unit.
     */
    private void setDiameterTimeStampUnit(String tsUnitStr) {
        /* Anything other than "nano" gives milliseconds */
        useNanoSecondResolution = tsUnitStr.equalsIgnoreCase("nano");
    }
    
    /**
     * @see Object#toString()
     */
    public String toString() {
        // Calling this builds the URI from the current FQDN and ports when none was set explicitly.
        return "[" + getDiameterUri() + "]";
    }

    @Override
    public Object getValue(String val) {
        if (val.equals("OwnVendorID")) {
            return getVendorId();
        }
        if (val.equals("OwnTCPPort")) {
            return getTcpPort();
        }
        if (val.equals("OwnSCTPPort")) {
            return getSctpPort();
        }
        if (val.equals("OwnFirmwareRevision")) {
            return getFirmwareRevision();
        }
        if (val.equals("SctpNumOutstreams")) {
            return getSctpNumOutStreams();
        }
        if (val.equals("SctpMaxInstreams")) {
            return getSctpMaxInStreams();
        }
        if (val.equals("SctpMaxInitAttempts")) {
            return getSctpMaxInitAttempts();
        }
        if (val.equals("SctpMaxInitTimeout")) {
            return getSctpMaxInitTimeout();
        }
        if (val.equals("SctpRtoInitial")) {
            return getSctpRtoInitial();
        }
        if (val.equals("SctpRtoMax")) {
            return getSctpRtoMax();
        }
        if (val.equals("SctpRtoMin")) {
            return getSctpRtoMin();
        }
        if (val.equals("SctpAsocMaxRxt")) {
            return getSctpAsocMaxRxt();
        }
        if (val.equals("SctpValidCookieLife")) {
            return getSctpValidCookieLife();
        }
        if (val.equals("SctpHbInterval")) {
            return getSctpHbInterval();
        }
        if (val.equals("SctpPathMaxRxt")) {
            return getSctpPathMaxRxt();
        }
        if (val.equals("SctpSendBufferSize")) {
            return getSctpSendBufferSize();
        }
        if (val.equals("SctpReceiveBufferSize")) {
            return getSctpReceiveBufferSize();
        }
        if (val.equals("NumberOfThreadsThatHandlesReceivedRequests")) {
            return getNumberOfThreadsThatHandlesReceivedRequests();
        }
        if (val.equals("DiameterTimeStampUnit")) {
            return useNanoSecondResolution ? 1 : 0;
        }
        if (val.equals("RelayAgentActive")) {
            return relayActive;
        }
        if (val.equals("OwnDiameterURI")) {
            return getDiameterUri();
        }
        if (val.equals("OwnFQDN")) {
            // In draft 8 mode this reports the URI string rather than the configured FQDN.
            return getDiameterIdentity();
        }
        // These keys are already handled above, so these branches are never reached.
        if (val.equals("OwnTCPPort")) {
            return getTcpPort();
        }
        if (val.equals("OwnSCTPPort")) {
            return getSctpPort();
        }
        if (val.equals("OwnRealm")) {
            return getRealm();
        }
        if (val.equals("OwnIPAddress")) {
            int i = 0;
            StringBuilder retBuilder = new StringBuilder();
            for (InetAddress ipAddress : getIpAddresses()) {
                if (i++ > 0) retBuilder.append(", ");
                retBuilder.append(ipAddress);
            }
            return retBuilder.toString();
        }
        if (val.equals("OwnProductName")) {
            return getProductName();
        }
        if (val.equals("TlsKeystoreFile")) {
            return System.getProperty("javax.net.ssl.keyStore");
        }
        if (val.equals("TlsKeystorePassword")) {
            // Passwords are never read back through the configuration interface.
            return null;
        }
        if (val.equals("TlsTruststoreFile")) {
            return System.getProperty("javax.net.ssl.trustStore");
        }
        if (val.equals("TlsTruststorePassword")) {
            return null;
        }
        return null;
    }

    /**
     * If draft8 support mode is on
     * @return
     */
    public boolean isDraft8CompatibleMode() {
        return isDraft8;
    }
    
    /**
     * Turn on/off the Draft 8 compatible mode.
     * 
     * @param useDraft8 if we should configure the the Diameter stack according to the draft 8 specification.
     */
    public void setDraft8CompatibleMode(boolean useDraft8) {
        setValue("Draft8CompatibilityMode", useDraft8);
    }

    /**
     * Resultcodes used in the Diameter stack. Based on it the stack will support both draft 8 and the current specification.
     * 
     * @return
     */
    public ResultCodes getResultCodes() {
        return resultCodes;
    }

}
