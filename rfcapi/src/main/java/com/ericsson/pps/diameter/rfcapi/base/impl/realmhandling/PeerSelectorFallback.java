package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;

/**
 * Implements a Failover fallback selector where a Peer promoted from Secondary
 * position to a Primary after failover is returned to the Secondary position if
 * the Original Primary Peer reconnects within the specified time.
 */
public class PeerSelectorFallback extends PeerSelectorPrimary {

    /**
     * The delay in milliseconds before switching back, read once when the selector is created.
     */
    private long primaryReconnectTime;

    /**
     * The last state reported for the current secondary peer.
     */
    private int secondaryPeerState;

    public PeerSelectorFallback(DiameterStack myDiameterStack,
            RealmHandler realm)
    {
        super(myDiameterStack, realm);
        this.primaryReconnectTime = myDiameterStack.peerManager.primaryFallbackTimer;
    }

    /**
     * A new thread is started for each qualifying state change, so several timers can run at once.
     * Each one calls doFallbackSwitch.
     */
    class PrimaryFallbackTimeout extends Thread
    {

        @Override
        public void run() {
            try {
                // An interrupt ends the wait early but still performs the switch-back.
                Thread.sleep(primaryReconnectTime);
            } catch (InterruptedException e) {
                // Do nothing OK to continue here
            } finally {
                // Do not care that it may be an OK state
                // just perform switch back
                doFallbackSwitch();

            }
        }
    }

    protected synchronized void stateChanged(int oldState, int newState,
            DiameterUri peerUri)
    {
        // The base primary/secondary update runs first, so the fallback check sees the roles after
        // any switch it made.
        super.stateChanged(oldState, newState, peerUri);
        checkFallback(oldState, newState, peerUri);
    }

    private void checkFallback(int oldState, int newState, DiameterUri peerUri)
    {
        if (mySecondaryPeer == myRealmHandler.getPeers().get(peerUri)) {
            secondaryPeerState = newState;
            // A timer starts only when the original primary, which is now the secondary, reaches
            // state 1 or 2 while the selector is switched.
            if (isSwitched() && (newState == 1 || newState == 2))
            {
                new PrimaryFallbackTimeout().start();
            }
        }
    }

    /**
     * isSwitched is checked again after the wait, because another switch in the meantime may
     * already have restored the original order.
     */
    private synchronized void doFallbackSwitch() {
        if (isSwitched() && (secondaryPeerState == 1 || secondaryPeerState == 2)) {
            switchPrimarySecondary();
        }
    }
}
