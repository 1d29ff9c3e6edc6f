/*
 * Selects peers in rotation from a list kept in step with the realm handler through peerAdded and
 * peerRemoved. A shared counter advances on each pick and is reduced modulo the list size. getPeer
 * skips peers that are not in an open state.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.PeerStateException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RoundRobinSelector extends PeerSelector {

    private final List<PeerInfo> activePeers = new LinkedList<PeerInfo>();

    private final AtomicInteger index = new AtomicInteger(0);

    protected RoundRobinSelector(DiameterStack diameterStack,
            RealmHandler realmHandler) {
        super(diameterStack, realmHandler);
    }

    @Override
    public PeerInfo getPeer() throws PeerStateException, NoRouteException, IOException {

            // get the next peer
            PeerInfo peerInfo = getNextPeer();
            if (isOpen(peerInfo)) {
                return peerInfo;
            }

            // try the remaining peers for an open one
            for (int i = 1; i < activePeers.size(); i++) {
                peerInfo = getNextPeer();
                if (isOpen(peerInfo)) {
                    return peerInfo;
                }
            }

            // No open peer was found; checkPeerState gets the last tried peer's Peer, or null for
            // an empty list, and if it returns, that last peer is returned anyway.
            checkPeerState(peerInfo == null ? null : peerInfo.getPeer());

            return peerInfo;
        

    }

    private synchronized PeerInfo getNextPeer() {
        // floorMod keeps the index valid after the counter wraps to negative; for example, -7 mod
        // 3 gives 2. An empty list gives null.
        if (activePeers.isEmpty()) {
            return null;
        }
        return activePeers.get(Math.floorMod(index.incrementAndGet(), activePeers.size()));
    }

    // States 1 and 2 count as open
    private boolean isOpen(PeerInfo peerInfo) {
        return peerInfo != null && (peerInfo.getPeer().getCurrentState() == 1
                || peerInfo.getPeer().getCurrentState() == 2);
    }

    @Override
    public synchronized void peerAdded(PeerInfo peerInfo) {
        activePeers.add(peerInfo);
    }

    @Override
    public synchronized void peerRemoved(PeerInfo peerInfo) {
        activePeers.remove(peerInfo);
    }

}
