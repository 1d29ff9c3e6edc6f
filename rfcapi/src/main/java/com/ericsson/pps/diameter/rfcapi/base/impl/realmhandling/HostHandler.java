package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.io.IOException;

/**
 * Routes requests that carry a Destination-Host directly to that peer, and listens to peer state
 * changes so it can resend its pending requests.
 */
public class HostHandler extends RealmHandler implements StateChangeListener {

    public HostHandler(DiameterStack diameterStack) {
        super(diameterStack);
    }

    /**
     * Only registers this handler as a state listener. The peer table itself is not changed here.
     */
    public void addPeer(PeerInfo peer) {
        peer.addStateChangeListener(this);
    }

    public void removePeer(PeerInfo peer) {
        peer.removeStateChangeListener(this);
    }

    /**
     * Tries to find the Destination-Host AVP in the supplied message and route
     * the message on this.
     * 
     * @param request
     *            a Diameter request
     * @return true if routing the message was possible false if not
     * @throws NoRouteException
     * @throws IOException
     */
    public synchronized boolean routeOnHost(DiameterMessage request)
            throws NoRouteException, IOException {
        // Each step below returns false rather than throwing, so the caller can fall back to realm
        // routing. Only a rejected or unsendable message throws.
        logger.debug("Trying to route directly to the Destination Host");
        DiameterRequest requestMessage;
        String destinationHost = null;

        // A message that cannot be built into a DiameterRequest cannot be routed on host.
        try {
            requestMessage = new DiameterRequest(request);
        } catch (Exception e) {
            logger.debug("Route on host not possible. " + e.getMessage());
            return false;
        }

        // Any failure while reading the AVP is ignored, so destinationHost stays null and the
        // method returns false below.
        try {
            destinationHost = requestMessage.getDestinationHost();
        } catch (Exception e) {
        }

        if (destinationHost == null) {
            logger.debug("Route on host not possible. No Destination-Host");
            return false;
        }

        // The Destination-Host must match a peer table entry exactly. An unknown host falls back
        // to realm routing rather than failing.
        PeerInfo pi = myDiameterStack.peerManager.getPeerTable()
                .getPeerInfo(destinationHost);
        if (pi == null) {
            logger.debug("Route on host not possible");
            return false;
        }

        // We check here if the parameter "only send when connection is working"
        // is set.
        if ((pi.getPeer().getCurrentState() != 1)
                && (pi.getPeer().getCurrentState() != 2)
                && myDiameterStack.peerManager.onlySendWhenConnectionWorking()) {
            // States 1 and 2 are the ones treated here as a working connection. Any other state is
            // rejected only when the stack is configured that way.
            logger
                    .error("Message rejected as connection is not working for peer: "
                            + destinationHost);
            throw new NoRouteException("No working connection available for host " + destinationHost);
        }

        // The hop id must be set before the request is stored and sent, so the answer can be
        // matched to this peer's pending request.
        request.setHopId(pi.getHopByHop());

        // Setup handling of received answers
        PendingRequestInfo pri = new PendingRequestInfo(this, request);
        // The request is stored before it is sent, so an answer or timeout that arrives quickly
        // still finds it.
        pi.addRequest(pri); // Store original request
        request.setTimeoutHandler(pri, null); // Store TimeoutHandler so that we

        // can be notified on timeouts
        if (!pi.getPeer().sendMessage(request)) {
            // Takes the stored request back out, so a request that was never sent is not resent
            // later.
            pi.getRequest(request);
            logger.error("Send queue limit reached");
            throw new IOException("Send queue limit reached");
        }

        return true;
    }

    /**
     * Resends this handler's pending requests when a peer enters state 1 or 2 from any other
     * state. A move between 1 and 2 does nothing.
     */
    public void stateChanged(final int oldstate, final int newstate,
            final String peerFqdn) {
        // Newly born or awakened
        if ((newstate == 1 || newstate == 2)
                && (oldstate != 1 && oldstate != 2)) {

            // The peer may already have left the table, so a null lookup is skipped.
            PeerInfo pi = myDiameterStack.peerManager
                    .getPeerTable().getPeerInfo(peerFqdn);
            if (pi != null) {
                pi.resendRequests(pi.getPendingRequests(this));
            }
        }
    }

}
