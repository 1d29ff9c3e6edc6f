package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

import java.io.IOException;

/**
 * Default implementation of the RealmHandler to be used by default for the
 * DiameterStack's own realm. Utilizes PooledExecutor to provide multithreaded
 * processing of incoming messages.
 */
public class OwnRealmHandler extends RealmHandler {

    // Pool
    PooledExecutor myThreadPool = null;
    /**
     * The pool size actually used comes from the own peer configuration in initPool, not from this
     * constant.
     */
    public static final int DEFAULT_POOL_SIZE = 10;
    RequestMessageListener myRequestListener;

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
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String host) {
        // The vendor id is ignored. The instance is the same as the one built without it.
        this(ds, realm, applId, host);
    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param host Host name of peer that handles messages for this Realm
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            String host) {
        this(ds, realm, applId, new String[] { host });
    }

    /**
     * Creates instance with a Realm specification with a single Vendor and
     * Application Id. The Diameter router now accepts calls to the method
     * handleMessage
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param vend Vendor Id
     * @param hosts Host names
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String[] hosts) {
        this(ds, realm, applId, hosts);
    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * The Diameter router now accepts calls to the method handleMessage
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param hosts Host names
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            String[] hosts) {
        // Without an explicit listener the stack's own peer is passed as the
        // RequestMessageListener.
        this(ds, realm, applId, hosts, ds.ownPeer);
    }

    /**
     * Creates instance with a Realm specification with a single Vendor and
     * Application Id. Received request message are forwarded to the RequestListener
     * for handling.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param vend Vendor Id
     * @param host Host names
     * @param requestMessageListener to be notified of incoming request Diameter
     *        messages
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String host, RequestMessageListener requestMessageListener)
    {
        this(ds, realm, applId, host, requestMessageListener);
    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * Received request message are forwarded to the RequestListener
     * for handling.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param host Host name.
     * @param requestMessageListener to be notified of incoming request Diameter
     *        messages
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            String host, RequestMessageListener requestMessageListener)
    {
        this(ds, realm, applId, new String[] { host }, requestMessageListener);
    }

    /**
     * Creates instance with a Realm specification with a single Vendor and
     * Application Id. The threads in the stack now accepts calls to the method
     * handleMessage Received request message are forwarded to the RequestListener
     * for handling.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param vend Vendor Id
     * @param hosts Host names
     * @param requestMessageListener to be notified of incoming request Diameter
     *        messages
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            long vend, String[] hosts, RequestMessageListener requestMessageListener)
    {
        this(ds, realm, applId, hosts, requestMessageListener);

    }

    /**
     * Creates instance with a Realm specification with a single Application Id.
     * The threads in the stack now accepts calls to
     * the method handleMessage Received request message are forwarded to the
     * RequestListener for handling.
     * 
     * @param ds
     * @param realm Realm name.
     * @param applId Application Id
     * @param hosts Host names
     * @param requestMessageListener to be notified of incoming request Diameter
     *        messages
     */
    public OwnRealmHandler(DiameterStack ds, String realm, long applId,
            String[] hosts, RequestMessageListener requestMessageListener)
    {
        // The listener must be set before initPool, because pooled tasks call it once messages
        // arrive.
        super(ds, realm, applId, hosts);
        this.myRequestListener = requestMessageListener;
        initPool();
    }

    /**
     * A thread count of zero or less gives no pool, and requests are then handled on the caller's
     * thread.
     */
    private void initPool() {
        int noOfThreads = myDiameterStack.ownPeerInfo
                .getNumberOfThreadsThatHandlesReceivedRequests();
        if (noOfThreads > 0) {
            // The LinkedQueue is unbounded, so execute queues tasks instead of blocking when all
            // threads are busy.
            final LinkedQueue linkedQ = new LinkedQueue();
            this.myThreadPool = new PooledExecutor(linkedQ, noOfThreads);
            // Setting the minimum to the maximum keeps a fixed-size pool of noOfThreads threads.
            this.myThreadPool.setMinimumPoolSize(noOfThreads);
        } else {
            this.myThreadPool = null;
        }
    }

    public synchronized void addPeer(String fqdn) {
        // Nothing to add for own realm handler
    }

    public synchronized void removePeer(String fqdn) {
        // Nothing to remove for own realm handler
    }

    public synchronized void removeAllPeers() {
        // Empty method because the peer will not be updated for Own Realm
    }

    /**
     * Synchronization only covers handing the message to the pool. With no pool, requests are
     * processed one at a time under this lock.
     */
    public synchronized void handleMessage(DiameterMessage message)
            throws NoRouteException, IOException {
        // The final copy lets the anonymous Runnable capture the message.
        final DiameterMessage msg = message;
        if (this.myThreadPool != null) {
            try {
                this.myThreadPool.execute(new Runnable() {

                    public void run() {
                        handleReceivedRequest(msg);
                    }
                });
            } catch (InterruptedException e) {
                // An interrupted submission is only logged, so the message is dropped without an
                // answer.
                logger.error("Thread handling received message has been interrupted");
            }
        } else {
            handleReceivedRequest(message);
        }
    }

    /**
     * Passes the request to the request listener and sends back the answer it
     * returns.
     */
    private void handleReceivedRequest(DiameterMessage message) {
        // myRequestListener is not null-checked. Every constructor chain sets it, either to the
        // given listener or to ds.ownPeer.
        DiameterMessage preparedMessage = this.myRequestListener
                .processRequest(message);

        // A null result means no answer is sent back for this request.
        if (preparedMessage == null) {
            if (logger.isDebugLevel()) {
                logger.debug("Request listener returns null");
            }
            return;
        }

        handleAnswer(preparedMessage);

    }

    /**
     * The answer goes back through the peer recorded on the message, which may have been removed
     * since the request arrived.
     */
    public void handleAnswer(DiameterMessage answer) {
        Peer peer = answer.getPeerInfo().getPeer();
        if (peer != null) {
            // Answers are sent with a fixed priority of 50.
            answer.setPriority(50);
            peer.sendMessage(answer);
        } else {
            logger.error("Peer has been removed. Could not send answer");
        }
    }

    /**
     * Stops its thread pool.
     */
    public void stop() {
        if (myThreadPool != null) {
            // Tasks already queued still run. Submissions made after this call are not accepted by
            // the pool.
            myThreadPool.shutdownAfterProcessingCurrentlyQueuedTasks();
        }
    }

}
