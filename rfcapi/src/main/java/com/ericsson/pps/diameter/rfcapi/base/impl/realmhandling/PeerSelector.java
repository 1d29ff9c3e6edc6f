package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.PeerStateException;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;

/**
 * Base class for the strategies that select the peer handling the messages of
 * a realm.
 */
public abstract class PeerSelector {

    /**
     * All selectors log under the shared base logger name.
     */
    protected final DiameterLogger logger = DiameterLogger
            .getLogger("com.ericsson.pps.diameter.rfcapi.base");
    protected final RealmHandler myRealmHandler;
    protected final DiameterStack myDiameterStack;

    /**
     * Creates PeerSelector object.
     * 
     * @param myDiameterStack
     * @param realm contains the peers.
     */
    protected PeerSelector(DiameterStack myDiameterStack, RealmHandler realm) {
        this.myDiameterStack = myDiameterStack;
        this.myRealmHandler = realm;
    }

    /**
     * Factory method for creating specified type.
     * 
     * @param type type of PeerSelector.
     * @return PeerSelector
     */
    public static PeerSelector createSelector(DiameterStack myDiameterStack,
            RoutingStrategy type, RealmHandler r) {
        // Any strategy without a case here gives null, so the caller must handle a missing
        // selector.
        switch (type) {
        case ROUND_ROBIN:
            return new RoundRobinSelector(myDiameterStack, r);
        case FAILOVER:
            return new PeerSelectorPrimary(myDiameterStack, r);
        case FAILOVER_FALLBACK:
            return new PeerSelectorFallback(myDiameterStack, r);
        default:
            return null;
        }
    }

    /**
     * This method provides the algorithm for getting the main peer of the realm
     * handler.
     * 
     * @return PeerInfo
     * @throws NoRouteException
     * @throws IOException 
     */
    public abstract PeerInfo getPeer() throws NoRouteException, IOException;

    /**
     * This method is called after a new peer has been added.
     * 
     * @param addedPeer
     */
    public abstract void peerAdded(PeerInfo addedPeer);

    /**
     * This method is called upon remove.
     * 
     * @param removedPeer the removed peer
     */
    public abstract void peerRemoved(PeerInfo removedPeer);
    
    /**
     * Moves the pending requests of one peer to another and resends them.
     */
    protected void resendPendingRequests(PeerInfo from,
            PeerInfo to)
    {
        // Pending requests are taken per realm handler, so only this realm's requests move to the
        // other peer.
        to.resendRequests(from.getPendingRequests(myRealmHandler));
    } 

    /**
     * Checks handling Peer state and decides to throw exception or not.
     * 
     * @param realmPeer
     * @throws PeerStateException
     * @throws NoRouteException
     */
    public void checkPeerState(Peer realmPeer) throws PeerStateException, NoRouteException {
        // A null peer means the realm has no peer assigned, which always fails, whatever the
        // configuration.
        if (realmPeer == null) {
            logger.error("Failed to send message. No Peer defined to "
                    + "handle realm " + myRealmHandler.getRealm());
            throw new NoRouteException("No working connection available for realm : " + myRealmHandler.getRealm());
        }

        // States 0, 3 and 4 block sending only when onlySendWhenConnectionWorking is set.
        // Otherwise they fall through to default and the message is sent anyway.
        switch (realmPeer.getCurrentState()) {
        case 0:
        case 3:
        case 4:
            if (myDiameterStack.peerManager.onlySendWhenConnectionWorking()) {
                logger
                        .error("Message rejected as no working connection was found for realm "
                                + myRealmHandler.getRealm());
                throw new PeerStateException(
                        "No peer with a working connection is available for realm "
                                + myRealmHandler.getRealm());
            }

        default:
            // Do nothing
        }
    }
}
