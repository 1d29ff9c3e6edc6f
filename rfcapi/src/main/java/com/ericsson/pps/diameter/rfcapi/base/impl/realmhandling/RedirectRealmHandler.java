/*
 * Realm handler that answers external requests through its user handler instead of forwarding
 * them. Any other message is sent to a peer from mySelector with the base class's pending-request
 * and send-queue handling, but without its relay, loop, Route-Record and host-handler steps. For
 * an external request, the message returned by processMessage becomes the answer; with no handler
 * or no returned message an IOException is thrown.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.io.IOException;

public class RedirectRealmHandler extends RealmHandler {

    public RedirectRealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, long myApplicationIdMask, String peer) {
        super(myDiameterStack, myRealm, myApplicationId, peer);
    }

    public RedirectRealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, String peer) {
        super(myDiameterStack, myRealm, myApplicationId, peer);
    }

    public RedirectRealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, long myApplicationIdMask, String[] peers) {
        super(myDiameterStack, myRealm, myApplicationId, peers);
    }

    public RedirectRealmHandler(DiameterStack myDiameterStack, String myRealm,
            long myApplicationId, String[] peers) {
        super(myDiameterStack, myRealm, myApplicationId, peers);
    }

    @Override
    public synchronized void handleMessage(DiameterMessage message)
            throws NoRouteException, IOException {
        // Example: an external request takes the else branch, while an internal request or an
        // external answer is forwarded to a peer.
        if (!message.isExternal() || !message.isRequest()) {
            PeerInfo peerInfo = mySelector.getPeer();
            message.setHopId(peerInfo.getHopByHop());

            PendingRequestInfo reqInfo = new PendingRequestInfo(this, message);

            peerInfo.addRequest(reqInfo);

            message.setTimeoutHandler(reqInfo, null);

            if (!peerInfo.getPeer().sendMessage(message)) {
                peerInfo.getRequest(message); // make sure it is removed
                logger.error("Send queue limit reached");
                throw new IOException("Send queue limit reached");
            }
        } else {
            if (myUserHandler != null) {
                // Unlike the base class, the listener's return value matters here: a non-null
                // message is set as the answer and the method returns without contacting any peer.
                DiameterMessage redirectRequest = myUserHandler
                        .processMessage(message);

                if (redirectRequest != null) {
                    // Answer the original request
                    message.setAnswerMessage(redirectRequest);
                    return;
                }
            }

            logger.error("No redirect handler set for realm: " + myRealm
                    + ". Exception thrown...");
            throw new IOException("No Redirect Handler set");
        }
    }
}
