package com.ericsson.pps.diameter.rfcapi.base.impl.basemessages;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AcctApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AuthApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.FirmwareRevisionAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.HostIPAddressAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.InbandSecurityIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginStateIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ProductNameAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.SupportedVendorIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.IPAddress;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Capabilities-Exchange-Request wrapper; also the base for Cea, and used for both building
 * outgoing messages and reading incoming ones.
 */
public class Cer {

    final DiameterMessage myMessage;

    protected final DiameterStack myDiameterStack;

    final DiameterLogger logger = DiameterLogger
            .getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * Set only by processCer: true after a successful exchange, false on any rejection or error.
     */
    protected boolean myIsOk = false;

    protected boolean sendCommon;

    /**
     * Cache filled on the first getApplicationIds call; AVPs added after that are not seen.
     */
    private ApplicationId[] myApplicationIds = null;

    /**
     * Constructor for outgoing CER
     * <p>
     * Creates an outgoing CER with application identifiers from the DiameterStack.
     * Use {@code cer.send(connection));} to send the CER.
     * @param theStack The DiameterStack
     */
    public Cer(DiameterStack theStack) {

        // Command code 257 is Capabilities-Exchange; the shared constructor only stores fields, so
        // the stack and request bit are set here.
        this(theStack, new DiameterMessage(257));
        this.myMessage.setDiameterStack(this.myDiameterStack);
        this.myMessage.setRequestBit(true);

        addAvps();

        // Advertises every application configured for this stack, not a negotiated subset.
        addApplications(this.myDiameterStack.ownPeerInfo.getApplications()
                .toArray(new ApplicationId[0]));
    }

    /**
     * Incoming constructor - Constructs a Cer from the supplied DiameterMessage
     * <p>
     * Note that this method doesn't check the sanity of the supplied structure.
     * 
     * @param message
     * @throws BadMessageException
     *             if the message is not an CER
     */
    public Cer(DiameterMessage message) throws BadMessageException {
        this(message.getDiameterStack(), message);

        // Only a request with command code 257 passes; a CEA carrying the same code is rejected.
        if (!(message.isRequest() && message.getCommandCode() == 257)) {
            throw new BadMessageException(message,
                    "Not a Capabilities Exchange Request");
        }
    }

    /*
     * Common constructor for incoming and outgoing Cea and Cer.
     */
    protected Cer(DiameterStack theStack, DiameterMessage msg) {
        // Performs no checks or AVP additions; callers choose whether to validate or populate the
        // message.
        this.myDiameterStack = theStack;
        this.myMessage = msg;
    }

    public boolean proceed() {
        return this.myIsOk;
    }

    /**
     * Processes the contents of the Cer and fills up a PeerInfo.
     * 
     * @return the CEA to send in reply, with a success result code if the
     *         capabilities are fine, else with an error result code
     */
    public Cea processCer(PeerInfo peer) {

        try {
            // Sort out common set of application ids
            ApplicationId[] common = getCommonApplicationIds();
            // The peer gets the common set before any check, so it holds even when the exchange is
            // rejected.
            peer.setCommonApplications(common);

            // With no shared application the answer is DIAMETER_NO_COMMON_APPLICATION and the
            // connection is not to proceed.
            if (common.length == 0) {
                this.myIsOk = false;
                logger.fine("No common applications\n"
                        + peerAppIdComparison(peer));
                return new Cea(this.myDiameterStack, this,
                        this.myDiameterStack.getResultCodes()
                                .DIAMETER_NO_COMMON_APPLICATION(), null, null);
            }
            
            // Check if peer has enabled TLS and the CER request in use TLS
            long inbandSecurityId = this.getInbandSecurityId();
            // TLS is set both when it is configured for the peer and requested with security id 1;
            // a mismatch either way is rejected.
            if (peer.useTLS() != (inbandSecurityId == 1L)) {
                this.myIsOk = false;
                logger.fine("No common security\nPeer configured to use TLS:"
                        + peer.useTLS() + ", TLS requested in CER: "
                        + (inbandSecurityId == 1L));
                return new Cea(this.myDiameterStack, this,
                        this.myDiameterStack.getResultCodes()
                                .DIAMETER_NO_COMMON_SECURITY(), null, null);
            }

            // It must be either no security (0) or TLS (1) here
            if (inbandSecurityId != 0L
                    && inbandSecurityId != 1L) {
                // Reached only when the peer does not use TLS and the id is neither 0 nor 1;
                // myIsOk is left as it was.
                logger.fine("No common security - Only TLS is supported");
                return new Cea(this.myDiameterStack, this,
                        this.myDiameterStack.getResultCodes()
                                .DIAMETER_NO_COMMON_SECURITY(), null, null);
            }

            // Fill up the peerinfo
            peer.setProductName(getProductName());
            // Any getter that throws for a missing mandatory AVP lands in the catch below and
            // yields UNABLE_TO_COMPLY.
            peer.setSupportedVendors(getSupportedVendorId());
            peer.setFirmwareRevision(getFirmwareRevision());
            peer.setHostName(getOriginHost());
            peer.setIpAddresses(getHostIpAddress());
            peer.setRealm(getOriginRealm());
            peer.setVendorId(getVendorId());
            // Set before the answer is built, so a later failure in the catch resets it to false.
            this.myIsOk = true;

            // This is the reply
            Cea cea = null;

            if (this.myDiameterStack.ownPeerInfo.isRelayActive()) {
                // This is a Relay. Send out an Wildcarded Application Id
                ApplicationId[] ans = new ApplicationId[1];
                // As a relay we advertise the all-ones wildcard id for accounting and auth,
                // meaning every application, instead of a list.
                ans[0] = new ApplicationId(0L, 4294967295L, 4294967295L);

                // Create an Cea that indicates we can relay
                cea = new Cea(this.myDiameterStack, this,
                        this.myDiameterStack.getResultCodes()
                                .DIAMETER_SUCCESS(), null, ans);
            } else {
                cea = new Cea(this.myDiameterStack, this,
                        this.myDiameterStack.getResultCodes()
                                .DIAMETER_SUCCESS(), null, common);
            }
            // if TLS is enabled and both peers use TLS as inband security
            if (peer.useTLS()) {
                // The answer only ever advertises TLS; for no security the default absent AVP
                // reads as 0.
                cea.setInbandSecurityId(1);
            }
            // otherwise leave default value (no inband security)
            return cea;
        } catch (Exception e) {
            logger.fine("An error occured when processing CER");
            this.myIsOk = false;
            return new Cea(this.myDiameterStack, this, this.myDiameterStack
                    .getResultCodes().DIAMETER_UNABLE_TO_COMPLY(), null, null);
        }
    }

    /**
     * Add common avps to this message
     */
    protected void addAvps() {
        Avp oh = new OriginHostAvp();
        oh.setData(this.myDiameterStack.ownPeerInfo.getDiameterIdentity());
        this.myMessage.add(oh);

        Avp or = new OriginRealmAvp();
        or.setData(this.myDiameterStack.ownPeerInfo.getRealm());
        this.myMessage.add(or);

        List<InetAddress> ipAddrs = this.myDiameterStack.ownPeerInfo
                .getIpAddresses();
        // An address that cannot be converted is logged and skipped, so the CER may carry fewer
        // Host-IP-Address AVPs.
        for (InetAddress ipAddr : ipAddrs) {
            try {
                this.myMessage.add(new HostIPAddressAvp(new IPAddress(ipAddr)));
            } catch (UnknownHostException e) {
                this.logger.exception(e.toString());
            }
        }

        Avp vid = new VendorIdAvp();
        vid.setData(this.myDiameterStack.ownPeerInfo.getVendorId());
        this.myMessage.add(vid);

        Avp pn = new ProductNameAvp();
        pn.setData(this.myDiameterStack.ownPeerInfo.getProductName());
        pn.setMBit(false); // Product-name must always have M-bit false!
        this.myMessage.add(pn);

        // Only _add_ firmware revision if set!
        if (this.myDiameterStack.ownPeerInfo.getFirmwareRevision() != -1) {
            Avp fw = new FirmwareRevisionAvp();
            fw.setData(this.myDiameterStack.ownPeerInfo.getFirmwareRevision());
            this.myMessage.add(fw);
        }

        setSupportedVendorId(this.myDiameterStack.ownPeerInfo
                .getSupportedVendors());
    }

    protected void addApplications(ApplicationId[] apps) {
        for (int index = 0; index < apps.length; index++) {
            ApplicationId appid = apps[index];
            // Vendor 0 apps are plain AVPs: an acct id of 0 means auth, else acct; any other
            // vendor needs the grouped AVP.
            if (appid.getVendorId() == 0) {

                if (appid.getAcctApplId() == 0) {
                    AuthApplicationIdAvp avp = new AuthApplicationIdAvp();
                    avp.setValue(appid.getAuthApplId());
                    this.myMessage.add(avp);
                } else {
                    AcctApplicationIdAvp avp = new AcctApplicationIdAvp();
                    avp.setValue(appid.getAcctApplId());
                    this.myMessage.add(avp);
                }
            } else {
                VendorSpecificApplicationIdAvp avp = new VendorSpecificApplicationIdAvp();
                avp.setValue(appid);
                this.myMessage.add(avp);
            }
        }
    }

    public DiameterMessage getMessage() {
        return this.myMessage;
    }

    /**
     * Constructs a CEA from this Cer
     * 
     * @return a CEA
     */
    public Cea createReply(int resultCode, String errorMessage,
            ApplicationId[] apps) {
        return new Cea(this.myDiameterStack, this, resultCode, errorMessage,
                apps);
    }

    /**
     * 
     * @return the Origin-Host AVP
     * @throws BadMessageException
     *             if Origin-Host is not found
     */
    public String getOriginHost() throws BadMessageException {
        Avp avp = this.myMessage.getAvp(new OriginHostAvp());
        if (avp == null) {
            throw new BadMessageException(this.myMessage,
                    "Origin-Host AVP not found.");
        }
        // Unused local.
        Object tmp = null;
        try {
            return avp.getAsUTF8String();
        } catch (AvpDataException e) {
            throw new BadMessageException(this.myMessage, e.getMessage());
        }
    }

    /**
     * Returns the Origin-Host as a Diameter URI, using the "aaas://" scheme
     * if inband security is requested, else "aaa://".
     * 
     * @return the Diameter URI of the peer
     * @throws URISyntaxException
     * @throws UnknownServiceException
     * @throws BadMessageException
     */
    public DiameterUri getOriginHostAsURI() throws URISyntaxException,
            UnknownServiceException, BadMessageException {
        String s = "";
        // Any non-zero security id, not just TLS, selects the aaas scheme.
        if (getInbandSecurityId() != 0) {
            s += "aaas://";
        } else {
            s += "aaa://";
        }
        s = s + getOriginHost();
        return new DiameterUri(s);
    }

    /**
     * 
     * @return the Origin-Realm AVP
     * @throws BadMessageException
     *             if Origin-Realm is not found
     */
    public String getOriginRealm() throws BadMessageException {
        Avp avp = this.myMessage.getAvp(new OriginRealmAvp());
        if (avp == null) {
            throw new BadMessageException(this.myMessage,
                    "Origin-Realm AVP not found.");
        }
        Object tmp = null;
        try {
            return avp.getAsUTF8String();
        } catch (AvpDataException e) {
            throw new BadMessageException(this.myMessage, e.getMessage());
        }
    }

    /**
     * Get Origin-State-Id AVP
     * 
     * @return The Origin-State-Id, or Integer.MAX_VALUE if it is missing or
     *         cannot be read
     */
    public int getOriginStateId() {
        Avp avp = this.myMessage.getAvp(new OriginStateIdAvp());
        if (avp == null) {
            // Integer.MAX_VALUE stands for absent or unreadable, so callers cannot tell it apart
            // from a real state id of that value.
            return Integer.MAX_VALUE;
        }
        int stateId = Integer.MAX_VALUE;
        try {
            stateId = avp.getAsInt();
        } catch (AvpDataException e) {
        }
        return stateId;
    }

    /**
     * Set Origin-State-Id AVP, adding it to the message if not present
     * 
     * @param stateId
     *            the Origin-State-Id
     */
    public void setOriginStateId(int stateId) {
        Avp avp = this.myMessage.getAvp(new OriginStateIdAvp());
        if (avp == null) {
            avp = new OriginStateIdAvp();
            this.myMessage.add(avp);
        }
        // An existing AVP is changed in place; the message length is not recomputed here.
        avp.setData(stateId);
    }

    /**
     * Gets the Host-IP-Address AVP(s).
     * 
     * @return IP address array
     */
    public IPAddress[] getHostIpAddress() {
        Avp[] avps = this.myMessage.getAvps(new HostIPAddressAvp());

        List<IPAddress> res = new LinkedList<IPAddress>();
        for (int index = 0; index < avps.length; index++) {

            HostIPAddressAvp avp = (HostIPAddressAvp) avps[index];
            try {
                // Unreadable addresses are silently dropped, so the result can be shorter than the
                // number of AVPs.
                res.add(avp.getValue());
            } catch (AvpDataException e) {
            }
        }
        return res.toArray(new IPAddress[res.size()]);
    }

    /**
     * Get the Vendor-Id
     * 
     * @return Vendor id
     * @throws BadMessageException
     *             If Vendor-Id isn't found
     */
    public int getVendorId() throws BadMessageException {
        Avp avp = this.myMessage.getAvp(new VendorIdAvp());
        if (avp == null) {
            throw new BadMessageException(this.myMessage, "Vendor-Id not found");
        }
        // Unused local; the value is returned straight from the AVP.
        int vendorId = 0;
        try {
            return avp.getAsInt();
        } catch (AvpDataException e) {
            throw new BadMessageException(this.myMessage, e.getMessage());
        }
    }

    /**
     * Get the Product-Name
     * 
     * @return The Product name
     */
    public String getProductName() {
        Avp avp = this.myMessage.getAvp(new ProductNameAvp());
        if (avp == null) {
            return null;
        }
        String pn = null;
        try {
            return avp.getAsUTF8String();
        } catch (AvpDataException e) {
            return null;
        }
    }

    /**
     * Get the supported vendor Id's
     * 
     * @return array of vendor id's
     */
    public long[] getSupportedVendorId() {
        Avp[] avps = this.myMessage.getAvps(new SupportedVendorIdAvp());
        if (avps == null) {
            return new long[0];
        } else {
            long[] vendors = new long[avps.length];
            for (int index = 0; index < avps.length; index++) {
                try {
                    vendors[index] = avps[index].getAsUint();
                } catch (AvpDataException e1) {
                    // An unreadable vendor id becomes 0, so the array keeps one slot per AVP.
                    vendors[index] = 0;
                }
            }
            return vendors;
        }
    }

    public void setSupportedVendorId(long[] vendors) {
        // Always appends, so calling this twice duplicates the Supported-Vendor-Id AVPs.
        for (int index = 0; index < vendors.length; index++) {
            SupportedVendorIdAvp avp = new SupportedVendorIdAvp();
            avp.setValue(vendors[index]);
            this.myMessage.add(avp);
        }
    }

    /**
     * Returns all supported or allowed applications for this peer.
     * 
     * @return Array of supported application ID's.
     */
    public ApplicationId[] getApplicationIds() {
        // Returns the cached array itself; callers that change it change the cache.
        if (this.myApplicationIds != null) {
            return this.myApplicationIds;
        }

        Avp[] authApps = this.myMessage.getAvps(new AuthApplicationIdAvp());
        Avp[] acctApps = this.myMessage.getAvps(new AcctApplicationIdAvp());
        Avp[] vsAvps = this.myMessage
                .getAvps(new VendorSpecificApplicationIdAvp());

        int authSize = 0;
        int acctSize = 0;
        int vsSize = 0;
        if (authApps != null) {
            authSize = authApps.length;
        }
        if (acctApps != null) {
            acctSize = acctApps.length;
        }
        if (vsAvps != null) {
            vsSize = vsAvps.length;
        }
        List<ApplicationId> appIds = new LinkedList<ApplicationId>();
        for (int i = 0; i < authSize; i++) {
            try {
                long appId = authApps[i].getAsUint();
                // An Auth-Application-Id becomes vendor 0, acct 0, with the id in the auth slot;
                // the acct loop puts it in the acct slot.
                appIds.add(new ApplicationId(0, 0, appId));
            } catch (AvpDataException e) {
            }
        }
        for (int i = 0; i < acctSize; i++) {
            try {
                long appId = acctApps[i].getAsUint();
                appIds.add(new ApplicationId(0, appId, 0));
            } catch (AvpDataException e) {
            }
        }
        for (int i = 0; i < vsSize; i++) {
            try {
                ApplicationId appId = ((VendorSpecificApplicationIdAvp) vsAvps[i])
                        .getValue();
                appIds.add(appId);
            } catch (AvpDataException e) {
            }
        }
        this.myApplicationIds = appIds.toArray(new ApplicationId[appIds.size()]);
        return this.myApplicationIds;
    }

    /**
     * Returns all supported or allowed <b>common</b> applications for this
     * peer and own stack
     * 
     * @return Array of supported application ID's.
     * @see ApplicationId
     */
    public ApplicationId[] getCommonApplicationIds() {
        // As a relay every application the peer advertises counts as common.
        if (this.myDiameterStack.ownPeerInfo.isRelayActive()) {
            return getApplicationIds();
        }
        ApplicationId[] myApplicationIds = getApplicationIds();

        // The all-ones wildcard from the peer means it supports everything, so our full list is
        // returned.
        for (int i = 0; i < myApplicationIds.length; i++) {
            // Check for wildcard!
            if (myApplicationIds[i].getAcctApplId() == 4294967295L
                    || myApplicationIds[i].getAuthApplId() == 4294967295L) {
                return this.myDiameterStack.ownPeerInfo.getApplications()
                        .toArray(new ApplicationId[0]);
            }
        }

        List<ApplicationId> common = new LinkedList<ApplicationId>();
        // Common apps keep our own configured order and appear once even if the peer lists them
        // twice.
        for (ApplicationId appid : this.myDiameterStack.ownPeerInfo
                .getApplications()) {
            for (int i = 0; i < myApplicationIds.length; i++) {
                if (appid.equals(myApplicationIds[i])) {
                    common.add(appid);
                    break;
                }
            }
        }

        return common.toArray(new ApplicationId[common.size()]);
    }

    private String peerAppIdComparison(PeerInfo peer) {

        StringBuilder sb = new StringBuilder();
        String p1 = String.valueOf(this.myDiameterStack.ownPeerInfo
                .getDiameterUri());
        String p2 = String.valueOf(peer.getDiameterUri());
        // Both names are padded to the longer one so the two application lists line up in the log.
        int space = Math.max(p1.length(), p2.length());
        sb.append(appsToString(p1, space,
                this.myDiameterStack.ownPeerInfo.getApplications()));
        sb.append('\n').append(
                appsToString(p2, space, Arrays.asList(getApplicationIds())));
        return sb.toString();
    }

    private String appsToString(String p1, int space, List<ApplicationId> list) {
        StringBuilder sb = new StringBuilder(p1);
        char[] chars = new char[space];
        Arrays.fill(chars, ' ');

        if (p1.length() < space) {
            sb.append(chars, 0, space - p1.length());
        }
        sb.append(": ");
        int size = 0;
        for (ApplicationId app : list) {
            sb.append(app);
            size++;
            if (size < list.size()) {
                // Wrapped lines are indented by the padding width plus two spaces, lining up under
                // the first entry.
                sb.append("\n  ").append(chars);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the Vendor's firmware revision.
     * 
     * @return the firmware revision as an integer. Returns -1 if unknown.
     */
    public long getFirmwareRevision() {
        Avp avp = this.myMessage.getAvp(new FirmwareRevisionAvp());
        if (avp == null) {
            return -1;
        }
        // An int is returned as long; an unreadable AVP reads as -1, the same as an absent one.
        int rev = -1;
        try {
            rev = avp.getAsInt();
        } catch (AvpDataException e) {
        }
        return rev;
    }

    /**
     * Returns the security ID.
     * <p>
     * If AVP does not exists 0 is returned. See defined constants for more
     * information.
     * 
     * @return the security ID.
     */
    public int getInbandSecurityId() {
        Avp avp = this.myMessage.getAvp(new InbandSecurityIdAvp());
        if (avp == null) {
            return 0;
        }
        try {
            // Any failure reading the AVP, not just AvpDataException, gives 0, same as no
            // security.
            return avp.getAsInt();
        } catch (Exception e) {
            // Do nothing
            return 0;
        }
    }

    /**
     * Sets the security ID.
     * 
     * @param inbandSecurityId
     *            The Security ID. See Defined constants for more information.
     */
    public void setInbandSecurityId(int inbandSecurityId) {
        InbandSecurityIdAvp avp = (InbandSecurityIdAvp) this.myMessage
                .getAvp(new InbandSecurityIdAvp());
        if (avp == null) {
            avp = new InbandSecurityIdAvp();
            // A new AVP is given its data before it is added, so no recompute is needed on this
            // path.
            avp.setData(inbandSecurityId);
            this.myMessage.add(avp);
        } else {
            avp.setData(inbandSecurityId);
            /*
             * Since the length of the AVP might have changed, the message
             * length must be recomputed
             */
            this.myMessage.recomputeMessageLength();
        }
    }

    /**
     * subclasses should override this if possible to give error response
     * for incoming messages. For outgoing messages, you cannot return an
     * error response.
     * @return an error response
     */
    public Cea verify() {
        // This is default that nothing is wrong
        return null;
    }

    /**
     * Send this message to the connected peer
     * @param connection
     * @return true if send was successfull, else false
     */
    public boolean send(Connection connection) {
        if (connection == null) {
            return false;
        }
        try {
            connection.sendMessage(this.myMessage);
        } catch (IOException e) {
            this.logger.error("Got IOException while sending CER or CEA "
                    + e.getMessage());
            return false;
        }
        return true;
    }
}
