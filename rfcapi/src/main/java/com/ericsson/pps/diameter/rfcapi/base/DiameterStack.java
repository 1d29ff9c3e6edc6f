package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.OwnPeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.OwnPeer;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.HostHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.stack.PeerManager;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;

/**
 * This is the API for the diameter stack. It is the central point of any
 * application since it contains the central instance with configuration and
 * other common classes.
 * <p>
 * 
 */
public class DiameterStack {
    
    /** The static loggger handler for the diameter base stack. */
    public static final String BASE_LOG = "com.ericsson.pps.diameter.rfcapi.base";

    /** The actual configuration of the diameter stack. */
    public final DiameterConfig diameterConfig;

    /** The internal management of all peers. */
    public final PeerManager peerManager;

    /** The own peer information. */
    public final OwnPeerInfo ownPeerInfo;

    /** The physical instance of the current diameter peer. */
    public final OwnPeer ownPeer;

    /** The handler of all diameter hosts. */
    public final HostHandler hostHandler;

    // A counter for generating unique session id on this stack.
    private long uniqueSessionIdCounter = 0;

    // An internal boolean indicating if the stack has started or not.
    private boolean myStartedFlag = false;

    // An instance of the diameter.. logger.
    private final DiameterLogger myLogger;

    /**
     * Constructs the internal components of the stack. There are circular
     * references between the classes which requires an ordering when objects
     * are created.
     */
    public DiameterStack() {
        // The logger is created first so it exists for the rest of setup.
        myLogger = DiameterLogger.getLogger(BASE_LOG);
        // The order matters: each component gets this partly built stack, so it may only use
        // fields assigned before it.
        diameterConfig = new DiameterConfig(this);
        peerManager = new PeerManager(this);
        ownPeerInfo = new OwnPeerInfo(this);
        ownPeer = new OwnPeer(this);
        hostHandler = new HostHandler(this);

        // Seeded from the clock in tenths of a second so counters from different restarts do not
        // overlap.
        uniqueSessionIdCounter = System.currentTimeMillis() / 100;
        // Keeps the low 32 bits of the seed, since a tenth-second count from the clock is wider
        // than 32 bits.
        uniqueSessionIdCounter &= 0xFFFFFFFFL;
        // The seed goes into the high word and the low word starts at 0. For example, a seed of 5
        // gives 5 << 32 = 21474836480.
        uniqueSessionIdCounter <<= 32;
    }

    /**
     * Returns the Diameter Config for this stack.
     * 
     * @return The diameter config.
     */
    public DiameterConfig getDiameterConfig() {
        return diameterConfig;
    }

    /**
     * Creating / fetching the result code handler for this stack.
     * 
     * @return ResultCode handler.
     */
    public ResultCodes getResultCodes() {
        return ownPeerInfo.getResultCodes();
    }

    /**
     * Creates a diameter request based on an application id and a command code.
     * 
     * @param applicationId The application id to set in the request.
     * @param commandCode The command code to set in the request.
     * @return A new diameter request based on the provided parameters.
     */
    public DiameterRequest createDiameterRequest(int applicationId,
            int commandCode) {
        return new DiameterRequest(this, commandCode, applicationId);
    }

    /**
     * Constructs a new unique session id.
     * 
     * @return A new and unique session id.
     */
    public synchronized String generateSessionId() {
        // Synchronized, so two concurrent calls never get the same counter value.
        long curNr = uniqueSessionIdCounter++;
        String diameterIdentity = ownPeerInfo.getDiameterIdentity();
        // Format "identity;high;low". The high part is the seed, and the low part counts up from
        // 0; after 2^32 ids it carries into the high part.
        return diameterIdentity + ";"
                + ((curNr & ~0xFFFFFFFFL) >> 32) + ";"
                + (curNr & 0xFFFFFFFFL);
    }

    /**
     * Starts up the diameter stack, returns true if everything was successful.
     * 
     * @return True if everything could be invoked correctly.
     * @throws IOException
     * @throws DiameterConfigException
     */
    public boolean start() throws IOException, DiameterConfigException {
        // If this throws, the started flag stays false.
        peerManager.startPeerHandling();
        // Set only after peer handling starts without an exception.
        myStartedFlag = true;
        return myStartedFlag;
    }

    /**
     * Enquiry method for checking if the stack has started or not.
     * 
     * @return <code>true<code> if the stack has started.
     */
    public boolean isStarted() {
        return myStartedFlag;
    }

    /**
     * Invokes a stop of the stack using reset mode 2.
     * 
     * @see DiameterStack#stop(int)
     */
    public void stop() {
        // With no argument, the stack always stops using reset mode 2.
        stop(2);
    }

    /**
     * Stops all pending communication over the diameter host. This call
     * uses <code>resetMode</code> to define how closing the stack
     * is done.
     * @param resetMode decides how the peers should be closed.
     */
    public void stop(int resetMode) {
        myLogger.debug("Stopping Diameter Stack for reason: " + resetMode);
        // The flag is cleared before the peers close, so isStarted() is already false while they
        // shut down.
        myStartedFlag = false;
        peerManager.close(resetMode, true);
    }

    /**
     * Adds a new PeerConnectionListener.
     * 
     * @param listener the listener to add.
     */
    public void addPeerConnectionListener(PeerConnectionListener listener) {
        peerManager.addPeerConnectionListener(listener);
    }

    /**
     * Removes a PeerConnectionListener from the stack.
     * 
     * @param listener the listener to remove.
     */
    public void removePeerConnectionListener(PeerConnectionListener listener) {
        myLogger.debug("Removing peer connection listener: "
                + listener);
        peerManager.removePeerConnectionListener(listener);
    }

    /**
     * Used to explicitly setup a connection to a peer using the current configuration.
     * @param peerName The diameter uri's representation of the peer.
     * @throws URISyntaxException if the <code>peerName</code> parameter is not correctly parsed.
     * @throws UnknownServiceException if the host named by <code>peerName</code>
     *         could not be resolved.
     */
    public void reinitiateConnection(String peerName) throws URISyntaxException,
            UnknownServiceException {
        myLogger.debug("Reinitiating connection: " + peerName);
        peerManager.reinitiateConnection(new DiameterUri(peerName));
    }
    
    /**
     * Disconnects a currently connected peer. 
     *
     * @param peerName the URI identifying the peer to be disconnected.
     * @param resetMode the ResetMode describes which sanity measures to be used
     *        to ensure request safety.
     * @throws UnknownServiceException if the peer with uri specified by <code>peerName</code>
     *         could not be resolved.
     * @throws URISyntaxException if <code>peerName</code> is not a well formed URI representation.     		        
     * 
     */
    public void disconnect(String peerName,int resetMode) throws URISyntaxException, UnknownServiceException {
        myLogger.debug("Disconnecting diameter URI \"" + peerName + "\" for reason: " + resetMode);
        peerManager.disconnect(new DiameterUri(peerName),resetMode);
    }
    
    /**
     * Disconnects a currently connected peer.
     *
     * @param peerName the URI identifying the peer to be disconnected.
     * @param resetMode the ResetMode describes which sanity measures to be used
     *        to ensure request safety.
     * @param connBlock only logged; the peer is disconnected as by
     *        {@link #disconnect(String, int)}.
     * @throws UnknownServiceException if the peer with uri specified by <code>peerName</code>
     *         could not be resolved.
     * @throws URISyntaxException if <code>peerName</code> is not a well formed URI representation.     		        
     * 
     */
    public void disconnect(String peerName,int resetMode,boolean connBlock) throws URISyntaxException, UnknownServiceException {
        myLogger.debug("Disconnecting diameter URI \"" + peerName + "\" for reason \""+resetMode+"\" with connBlock: "+connBlock);
        // connBlock is not passed on; the disconnect is the same as in the two-argument overload.
        peerManager.disconnect(new DiameterUri(peerName),resetMode);
    }

    /**
     * Method to get the Diameter Base API Version.
     * 
     * @return The Diameter Base API Version.
     */
    public static String getDiameterBaseVersion() {
        return Version.getDiameterBaseAPIVersion();
    }
    
    /**
     * Returns the version of the implementation package.
     * @return The Current Diameter SDK Version.
     */
    public static String getSDKVersion() {
    	return Version.getCSDKPackageVersion();
    }
}
