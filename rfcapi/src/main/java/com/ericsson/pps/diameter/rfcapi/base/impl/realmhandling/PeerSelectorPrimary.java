package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.PeerStateMachine;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.PeerStateException;

import java.io.IOException;
import java.util.Iterator;

/**
 * Implements the Failover type where requests are sent to a primary peer and
 * a secondary peer takes over when its connection state is better.
 */
public class PeerSelectorPrimary extends PeerSelector implements
        StateChangeListener
{

    /**
     * Both roles may be null until peers are added. Only the primary is used by getPeer.
     */
    PeerInfo myPrimaryPeer = null;
    PeerInfo mySecondaryPeer = null;

    /**
     * Toggled each time primary and secondary are switched.
     */
    private boolean switched = false;

    public PeerSelectorPrimary(DiameterStack myDiameterStack,
            RealmHandler realm)
    {
        super(myDiameterStack, realm);
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // PeerManager methods
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * This method will add the peer as either primary or secondary peer.
     * 
     * @param addedPeer
     */
    public void peerAdded(PeerInfo addedPeer) {
        // The first peer added becomes primary and the second becomes secondary. Later peers get a
        // role only through state changes or removals.
        if ((myPrimaryPeer == null)) {
            myPrimaryPeer = addedPeer;
        } else if (mySecondaryPeer == null) {
            mySecondaryPeer = addedPeer;
        }
        // Always register
        addedPeer.addStateChangeListener(this);
    }

    /**
     * This method is called upon remove. Handle this scenario by replacing or
     * possibly removing the switch.
     * 
     * @param removedPeer the removed peer
     */
    public void peerRemoved(PeerInfo removedPeer) {
        removedPeer.removeStateChangeListener(this);
        if (removedPeer == myPrimaryPeer) {
            // Removing the primary promotes the secondary. If there is no secondary, the primary
            // role is left empty.
            switchPrimarySecondary();
            if (myPrimaryPeer == removedPeer) {
                myPrimaryPeer = null;
            }
        }
        if (removedPeer == mySecondaryPeer) {
            mySecondaryPeer = null;

            // Picks the remaining peer with the highest state weight. Ties keep the first peer
            // found in map order.
            for (Iterator i = myRealmHandler.getPeers().values().iterator(); i
                    .hasNext();) {
                PeerInfo pi = (PeerInfo) i.next();
                if (pi != myPrimaryPeer && pi != removedPeer) {
                    if (mySecondaryPeer == null) {
                        mySecondaryPeer = pi;
                    } else {
                        // We may add
                        if (PeerStateMachine
                                .getStateWeight(pi.getPeer().getCurrentState()) > PeerStateMachine
                                .getStateWeight(mySecondaryPeer.getPeer()
                                        .getCurrentState())) {
                            mySecondaryPeer = pi;
                        }
                    }
                }
            }
        }
    }

    /**
     * Always inquires the current Primary peer.
     * 
     * @return PeerInfo
     * @throws PeerStateException
     * @throws NoRouteException
     * @throws IOException 
     */
    public PeerInfo getPeer() throws PeerStateException, NoRouteException,
            IOException {
        // checkPeerState may throw for a missing or non-working primary before the peer is
        // returned.
        checkPeerState(myPrimaryPeer == null ? null : myPrimaryPeer.getPeer());
        return myPrimaryPeer;
    }

    /**
     * This class was registered as a changestate listener. A state change has
     * occured for a peer in the managed realm.
     * 
     * @param oldState
     * @param newState
     * @param directPeerHostName The Direct Connected Peer host name
     */
    public synchronized void stateChanged(final int oldState,
            final int newState, final String directPeerHostName)
    {
        // If the host name is not a valid URI, peerUri is null and the map lookups below may not
        // find the peer.
        DiameterUri peerUri = createDiameterUri(directPeerHostName);
        stateChanged(oldState, newState, peerUri);
    }

    // ////////////////////////////////////
    //
    // Primary / Secondary updating methods
    //
    // ////////////////////////////////////

    /**
     * Implements primary / Secondary checks for state change.
     * 
     * @param oldState
     * @param newState
     * @param peerUri
     */
    protected synchronized void stateChanged(int oldState, int newState,
            DiameterUri peerUri)
    {
        // Check primary
        checkPrimary(oldState, newState, peerUri);
        // The secondary is checked after the primary, because checkPrimary may already have
        // swapped the roles.
        checkSecondary(oldState, newState, peerUri);
    }

    private DiameterUri createDiameterUri(String hostName) {
        DiameterUri uri = null;
        try {
            uri = new DiameterUri(hostName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Implements checks on if a Primary switch is needed
     * 
     * @param oldState
     * @param newState
     * @param peerUri
     */
    private synchronized void checkPrimary(int oldState, int newState,
            DiameterUri peerUri)
    {
        // For the primary's own change, a secondary with higher weight than the new state takes
        // over.
        if (myPrimaryPeer == myRealmHandler.getPeers().get(peerUri)) {

            // Check if secondary is better
            // in that case just do the switch
            if (mySecondaryPeer != null
                    && PeerStateMachine.getStateWeight(mySecondaryPeer
                            .getPeer().getCurrentState()) > PeerStateMachine
                            .getStateWeight(newState)) {
                // Switch
                switchPrimarySecondary();
            } else {
                // Check if woken up then re-send pending messages
                if ((newState == 1 || newState == 2)
                        && oldState != newState)
                {
                    // Source and target are the same peer, so its pending requests are resent on
                    // the connection that just came back.
                    resendPendingRequests(this.myPrimaryPeer, myPrimaryPeer);
                }
            }
        } else if (myPrimaryPeer == null) {
            // With no primary, the changing peer fills the role. If it was the secondary, it moves
            // up through a switch.
            PeerInfo pi = myRealmHandler.getPeers().get(peerUri);
            if (mySecondaryPeer == pi) {
                switchPrimarySecondary();
            } else {
                myPrimaryPeer = pi;
            }
        } else if (PeerStateMachine.getStateWeight(newState) > PeerStateMachine
                .getStateWeight(myPrimaryPeer.getPeer().getCurrentState()))
        {
            PeerInfo pi = myRealmHandler.getPeers().get(peerUri);
            // We have a new primary peer
            // It's higher priority
            if (pi == mySecondaryPeer) {
                switchPrimarySecondary();
            } else {
                // Resend pending message etc.
                resendPendingRequests(myPrimaryPeer, pi);
                // Switch peer
                myPrimaryPeer = pi;
            }
        }
    }

    /**
     * Implements checks on state-change for secondary.
     * 
     * @param oldState
     * @param newState
     * @param peerUri
     */
    private synchronized void checkSecondary(int oldState, int newState,
            DiameterUri peerUri)
    {
        PeerInfo pi = myRealmHandler.getPeers().get(peerUri);
        // The primary has already been handled in checkPrimary.
        if (pi == myPrimaryPeer) {
            // Primary update in last step
            return;
        }

        // With no secondary, the changing peer takes the role, whatever its state.
        if (mySecondaryPeer == null) {
            mySecondaryPeer = pi;
            return;
        }

        if (mySecondaryPeer == pi) {
            // Keep the secondary while its connection works
            if (newState == 1
                    || newState == 2)
            {
                return;
            }
            // Try to find the Secondary with highest possible weight
            for (Iterator i = myRealmHandler.getPeers().values().iterator(); i
                    .hasNext();) {
                pi = (PeerInfo) i.next();
                if (pi != myPrimaryPeer) {
                    if (mySecondaryPeer == null) {
                        mySecondaryPeer = pi;
                    } else {
                        if (PeerStateMachine.getStateWeight(pi.getPeer()
                                .getCurrentState()) > PeerStateMachine
                                .getStateWeight(mySecondaryPeer.getPeer()
                                        .getCurrentState()))
                        {
                            // Found a better Secondary peer
                            mySecondaryPeer = pi;
                        }
                    }
                }
            }
        } else {
            // See if we have a better peer
            if (PeerStateMachine.getStateWeight(newState) > PeerStateMachine
                    .getStateWeight(mySecondaryPeer.getPeer().getCurrentState()))
            {
                // The other peer is more important than the current secondary
                mySecondaryPeer = pi;
            }
        }
    }

    /**
     * Switch the position of the primary and secondary peers.
     */
    protected synchronized void switchPrimarySecondary() {

        // Do not switch if there is no secondary
        if (mySecondaryPeer == null) {
            return;
        }

        // Resend pending message etc.
        resendPendingRequests(myPrimaryPeer, mySecondaryPeer);

        // Record that primary and secondary have been swapped
        switched = !this.switched;

        // Switch peer
        myPrimaryPeer = mySecondaryPeer;
        // Find a new secondary
        mySecondaryPeer = null;

        // The old primary goes back into the pool of candidates and can become secondary again.
        for (Iterator i = myRealmHandler.getPeers().values().iterator(); i
                .hasNext();) {
            PeerInfo pi = (PeerInfo) i.next();
            if (pi != myPrimaryPeer) {
                if (mySecondaryPeer == null) {
                    mySecondaryPeer = pi;
                } else {
                    // We may add
                    if (PeerStateMachine.getStateWeight(pi.getPeer()
                            .getCurrentState()) > PeerStateMachine
                            .getStateWeight(mySecondaryPeer.getPeer()
                                    .getCurrentState())) {
                        mySecondaryPeer = pi;
                    }
                }
            }
        }
    }

    /**
     * Is the selector in a switched state.
     * 
     * @return primary as secondary and secondary as primary.
     */
    protected boolean isSwitched() {
        // The result is true after an odd number of switches.
        return this.switched;
    }

}
