package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cea;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;

/**
 * Class for negotiating with new peers.
 *
 */
public class CERReceiver implements ConnectionListener {

    private static DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");
    DiameterStack myDiameterStack;
    Connection myConnection;
    PeerAcceptor myAcceptor;

    /**
     * Constructor.
     *
     * @param aStack
     *            The Diameter stack.
     *
     * @param aConnection
     *            The connection.
     *
     * @param theAcceptor
     *            The acceptor deciding whether the peer is accepted.
     */
    public CERReceiver(DiameterStack aStack, Connection aConnection,
            PeerAcceptor theAcceptor) {
        myDiameterStack = aStack;
        myConnection = aConnection;
        myAcceptor = theAcceptor;
    }

    /**
     * Close connection when the other side closed it while waiting for CER.
     */
    public void connectionClosed() {
        logger.fine(this
                + " : Connection closed by other side when waiting for CER.");
        // The null check makes repeated callbacks harmless after the connection has already been
        // dropped.
        if (myConnection != null) {
            myConnection.close();
            myConnection = null;
        }
    }

    /**
     * Verify the CER.
     *
     * @param aMessage
     * The received message
     */
    public void receiveMessage(DiameterMessage aMessage) {
        logger.fine(this + " : Received (CER) message from other peer");

        // Whatever the outcome, this receiver releases its reference to the connection afterwards;
        // an accepted connection is owned by the acceptor from then on.
        try {
            Cer aCer = new Cer(aMessage);
            Cea aCea = aCer.verify();
            // A null answer from verify means the CER is acceptable so far, and the acceptor makes
            // the final decision.
            if (aCea == null) {
                if (!myAcceptor.acceptPeer(myConnection, aCer)) {
                    // Reject the peer by sending DIAMETER_UNKNOWN_PEER
                    sendCea(new Cea(myDiameterStack, aCer,
                            myDiameterStack.getResultCodes()
                                    .DIAMETER_UNKNOWN_PEER(), null, null));
                    // The rejecting CEA is sent before closing so the peer learns the reason.
                    myConnection.close();
                }
            } else {
                // A non-null CEA carries the error result from verification; it is sent and then
                // the connection is dropped.
                sendCea(aCea);
                myConnection.close();
            }
        } catch (BadMessageException e) {
            // The first message was not a CER. Close the connection.
            logger.error(this
                    + " : Connection closed as first message was not a CER. "
                    + myConnection);
            myConnection.close();
        }
        // Cleared on every path so that later close or garbage callbacks do not close a connection
        // that has been handed over.
        myConnection = null;
    }

    private void sendCea(Cea aCea) {
        try {
            // Send failures are swallowed because every caller closes the connection right after.
            myConnection.sendMessage(aCea.getMessage());
        } catch (IOException e) {
            // Ignored; the connection is closed afterwards.
        }
    }

    /**
     * We get nothing here.
     */
    public void linkFailure() {
    }

    /**
     * We get nothing here.
     */
    public int getHopByHop() {
        // No request is pending while waiting for a CER, so no hop-by-hop id is tracked.
        return 0;
    }

    /**
     * Close connection when garbage is received.
     */
    public void receivedGarbage() {
        logger.fine(this + " : Received garbage when waiting for CER.");
        if (myConnection != null) {
            myConnection.close();
            myConnection = null;
        }

    }

    /**
     * toString.
     */
    @Override
    public String toString() {
        return "CERReceiver-" + myConnection;
    }
}
