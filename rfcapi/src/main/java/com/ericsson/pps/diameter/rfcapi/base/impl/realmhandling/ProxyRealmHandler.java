package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.io.IOException;

/**
 * RealmHandler that relays messages to the peers of a realm, optionally
 * passing them through a user proxy handler first.
 */
public class ProxyRealmHandler extends RealmHandler {

    /**
     * Creates instance with a Realm specification with a single Vendor and
     * Application Id.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param vend Vendor Id
     * @param host Host name of peer that handles messages for this Realm
     */
    public ProxyRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String host) {
        super(ds, realm, applId, host);
    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param host Host name of peer that handles messages for this Realm
     */
    public ProxyRealmHandler(DiameterStack ds, String realm, long applId,
            String host) {
        super(ds, realm, applId, host);
    }

    /**
     * Creates instance with a Realm specification with a single Vendor and
     * Application Id.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param vend Vendor Id
     * @param hosts Host names
     */
    public ProxyRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String[] hosts) {
        super(ds, realm, applId, hosts);
    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param hosts Host names
     */
    public ProxyRealmHandler(DiameterStack ds, String realm, long applId,
            String[] hosts) {
        super(ds, realm, applId, hosts);
    }

    public synchronized void handleMessage(DiameterMessage message)
            throws NoRouteException, IOException {
        // Only external messages get loop checking, route records and the user handler. Internal
        // messages go straight to routing.
        if (message.isExternal()) {
            // In a proxy situation the route record should be added to
            // the incoming request and later used for generating answers,
            // the transaction ID and hop ID should be kept.
            if (message.isRequest()) {
                // Before anything we need to check for loops
                checkForLoop(message);

                // Should be unchanged at this point
                addRouteRecord(message);
            }

            if (myUserHandler != null) {
                DiameterMessage userAnswer = myUserHandler
                        .processMessage(message);

                // If the user processing returns a new message it is an answer
                // if not null then the request was answered or otherwise
                // processed
                if (userAnswer != null) {
                    // For a request, a returned message is the answer and nothing is relayed. For
                    // an answer, the returned message replaces it and is sent on.
                    if (message.isRequest()) {
                        message.setAnswerMessage(userAnswer);
                        return;
                    } else {
                        message = userAnswer;
                    }
                } else {
                    // The User handler deems the processing handled
                    // through answer or forward action
                    // Nothing further processing required just return
                    return;
                }

            } else {
                // No user handler set
                // The request will just be relayed
                logger.error("No proxy handler set for realm: " + this.myRealm
                        + ". Message will just be relayed.");
            }
            // Request may be modified above
            // otherwise resend now
        }

        // Some Diameter messages has Destination-Host AVP
        // in those cases the message should be routed
        // directly to this specific Diameter endpoint
        boolean routedOnHost = myDiameterStack.hostHandler.routeOnHost(message);
        // Routing on host has already stored and sent the message, so falling through would send
        // it a second time.
        if (routedOnHost) {
            // The message was routed on host
            // just return from here
            return;
        }

        // The selector is asked only now, so a realm with no usable peer does not stop a message
        // that was routed on host.
        PeerInfo pi = this.mySelector.getPeer();

        // Same sequence as routeOnHost: hop id, then store, then send, so the answer or timeout
        // can find the pending request.
        message.setHopId(pi.getHopByHop());

        // Setup handling of received answers
        PendingRequestInfo pri = new PendingRequestInfo(this, message);
        pi.addRequest(pri); // Store original request
        message.setTimeoutHandler(pri, null); // Store TimeoutHandler so that we
        // can be notified on timeouts
        if (!pi.getPeer().sendMessage(message)) {
            // Remove request
            pi.getRequest(message);
            logger.error("Send queue limit reached");
            throw new IOException("Send queue limit reached");
        }
    }

}
