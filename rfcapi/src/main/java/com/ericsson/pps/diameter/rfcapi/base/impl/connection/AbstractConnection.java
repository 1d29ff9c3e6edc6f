/*
 * Provides the shared machinery for a peer connection that runs as its own reader thread. run
 * starts a MessageSender thread and then loops on readMessage0 until the link ends. sendMessage
 * encodes outgoing messages into a bounded queue, which the sender drains through poll and
 * writeMessage. receiveMessage decodes incoming bytes, resets the WatchDog timer, and either
 * answers Device-Watchdog traffic itself or hands the message to the current ConnectionListener.
 * The reader, sender and watchdog threads share the isConnected and isBrokenPipe flags, and
 * cleanup clears isConnected before stopping the transport, the watchdog and the sender.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Agent;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Average;
import com.ericsson.pps.diameter.rfcapi.util.measuring.MeasuringPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractConnection extends Thread implements Connection, AbstractConnectionMXBean {

    /**
     * Logger category that ConnectionFactory also uses, so connection creation and connection
     * traffic log under the same name.
     */
    public static final String LOG_NAME = "com.ericsson.pps.diameter.rfcapi.base";

    protected final DiameterLogger logger = DiameterLogger.getLogger(LOG_NAME);

    /**
     * Its peerManager supplies the send queue capacity, the send limit and the watchdog timer.
     */
    protected final DiameterStack diameterStack;

    private final MessageSender messageSender;

    /**
     * Its capacity is read from peerManager.sendQueueSize once, at construction. It holds encoded
     * messages with their creation time; sendMessage fills it and the sender thread drains it
     * through poll.
     */
    private final BlockingQueue<MessageContentWrapper> sendQueue;

    /**
     * poll records waits in nanoseconds, and getAvg divides by 1E6 so the MXBean reports
     * milliseconds; for example, an average of 2,500,000 ns is reported as 2.5.
     */
    private Average<Number> sendQueueTimeAvg = new Average<Number>(1000) {

        @Override
        public double getAvg() {
            return super.getAvg() / 1E6;
        }
    };

    /**
     * Incremented in writeMessage before writeMessage0 runs, so a write that then fails is still
     * counted.
     */
    protected final AtomicLong sentMessages = new AtomicLong();

    protected final AtomicLong receivedMessages = new AtomicLong();

    protected final AtomicLong sentBytes = new AtomicLong();

    /**
     * Increased by the packet length in receiveMessage before decoding, so bytes of undecodable
     * packets are included.
     */
    protected final AtomicLong receivedBytes = new AtomicLong();

    /**
     * Never null after construction, because setConnectionListener replaces null with NO_LISTENER.
     */
    private ConnectionListener messageListener;

    /**
     * Created with the connection but only started by startSendingWatchdogs.
     */
    private final WatchDog watchDog;

    /**
     * Set by the first brokenPipe call; later calls that see it set only log.
     */
    private volatile boolean isBrokenPipe = false;

    /**
     * Starts true and is cleared only by cleanup; it is volatile because the reader loop,
     * MessageSender and WatchDog paths read it from different threads.
     */
    private volatile boolean isConnected = true;

    /**
     * Listener installed whenever null is given, so callers never need a null check; every
     * callback only logs at debug level and getHopByHop returns 0.
     */
    protected final ConnectionListener NO_LISTENER = new ConnectionListener() {

        public void connectionClosed() {
            log("conncetionClosed");
        }

        public int getHopByHop() {
            log("getHopByHop");
            return 0;
        }

        public void linkFailure() {
            log("linkFailure");
        }

        public void receiveMessage(DiameterMessage message) {
            log("receiveMessage");
        }

        public void receivedGarbage() {
            log("receivedGarbage");
        }

        private void log(String message) {
            if (logger.isDebugLevel()) {
                logger.debug(AbstractConnection.this + " dummy message listener received '" + message + "'");
            }
        }
    };

    /**
     * The order matters: diameterStack must be assigned before the queue is sized from its
     * peerManager. The sender and watchdog receive this not-yet-started connection but are started
     * later, in run and startSendingWatchdogs.
     */
    public AbstractConnection(DiameterStack diameterStack, ConnectionListener connectionListener) {
        super();

        this.diameterStack = diameterStack;
        this.sendQueue = new ArrayBlockingQueue<MessageContentWrapper>(this.diameterStack.peerManager.sendQueueSize);
        this.messageSender = new MessageSender(this, logger);
        this.watchDog = new WatchDog(diameterStack, this, logger);

        setConnectionListener(connectionListener);
        // Registers the counters at once under a name built from the hash code, so measurements
        // exist even if no owner is ever supplied.
        setupMeasurment(null);
    }

    // --------------------------------------------------------------------
    // Measurments related
    // --------------------------------------------------------------------
    public String setupMeasurment(String owner) {
        // Removes any earlier registration first, so calling this again with a new owner
        // re-registers instead of adding a second set.
        teardownMeasurment();

        if (owner == null) {
            // With no owner, a hash code of 12345 and the class TcpTlsConnection, the owner
            // becomes "12345=TcpTlsConnection-12345".
            owner = this.hashCode() + "=" + this.getClass().getSimpleName() + "-" + this.hashCode();
        }

        // Continuing that example with owner "x", the name is
        // "x,instance12345=TcpTlsConnection-12345".
        String specificName = owner + ",instance" + this.hashCode() + "=" + this.getClass().getSimpleName() + "-" + this.hashCode();
        // Registers this object itself, which exposes the MXBean getters, and then each counter
        // wrapped in a MeasuringPoint. All of them use this as the registrator, so
        // teardownMeasurment removes them together.
        Agent.registerWithRegistrator(specificName, this, this);
        Agent.registerWithRegistrator(specificName + ",measurment=sentMessages", new MeasuringPoint(sentMessages), this);
        Agent.registerWithRegistrator(specificName + ",measurment=sentMessages", new MeasuringPoint(sentMessages), this);
        Agent.registerWithRegistrator(specificName + ",measurment=receivedMessages", new MeasuringPoint(receivedMessages), this);
        Agent.registerWithRegistrator(specificName + ",measurment=sentBytes", new MeasuringPoint(sentBytes), this);
        Agent.registerWithRegistrator(specificName + ",measurment=receivedBytes", new MeasuringPoint(receivedBytes), this);

        return specificName;
    }

    public void teardownMeasurment() {
        // Unregisters everything that was registered with this connection as the registrator.
        Agent.unregisterWithRegistrator(this);
    }

    // --------------------------------------------------------------------
    /** Cleanup the thread. If it is still running, try to stop it. */
    public synchronized void close() {
        logger.partial(this + " : Closing connection handler (" + DiameterLogger.threadName(this) + ") ");
        // Only acts while still connected, so a close after cleanup has already run does nothing.
        if (isConnected) {
            cleanup();
            long start = System.currentTimeMillis();
            // TODO: as this thread is checking for itself... it needs to be redesigned. It does
            // not fit into the way this should be solved.
            while (isAlive() && (System.currentTimeMillis() - start) > 10 * 1000) {
                try {
                    Thread.sleep(200);
                }
                catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /** Cleanup everything. If it is still running, try to stop it. */
    protected void cleanup() {
        // Runs from close, from brokenPipe and from run's finally block, so it can execute more
        // than once for the same connection.
        if (logger.isDebugLevel()) {
            logger.debug(this + " : Cleanup ");
        }

        // Holding the monitor keeps cleanup from interleaving with close or the listener call in
        // brokenPipe; close already holds it, and Java monitors are re-entrant.
        synchronized (this) {
            teardownMeasurment();

            // Cleared before the transport is closed, so the IOException this causes in the reader
            // and sender is treated as an expected shutdown, not a broken pipe.
            isConnected = false;

            // Each step has its own try block, so a failing localClose still lets localCleanup,
            // the watchdog stop and the sender stop run.
            try {
                // close socket or somethings
                localClose();
            }
            catch (Exception e) {
                logger.exception(this + " : Exception in connection cleanup " + e.getMessage());
            }

            try {
                // free other resources
                localCleanup();
            }
            catch (Exception e) {
                logger.exception(this + " : Exception in connection cleanup " + e.getMessage());
            }
            watchDog.terminate();
            // Only clears the sender's running flag; the sender exits after its current poll,
            // which waits at most 200 ms.
            messageSender.close();
        }
    }

    public final ConnectionListener getConnectionListener() {
        return messageListener;
    }

    public final void setConnectionListener(ConnectionListener cl) {
        logger.fine("Setting listener to " + cl);
        // Null maps to NO_LISTENER, which keeps getConnectionListener non-null for the receive and
        // watchdog paths.
        this.messageListener = cl != null ? cl : NO_LISTENER;
    }

    /**
     * Reached from the reader thread on an IOException and from MessageSender on a write failure.
     * The first call notifies the listener under the lock and then runs cleanup.
     */
    protected final void brokenPipe() {
        logger.error(this + " : Broken pipe" + (isBrokenPipe ? " already reported." : "."));

        if (!isBrokenPipe) {
            isBrokenPipe = true;
            synchronized (this) {
                messageListener.connectionClosed();
            }
            cleanup();
        }
    }

    protected abstract void writeMessage0(byte[] messageToSend) throws IOException;

    protected final void writeMessage(byte[] messageToSend) throws IOException {
        sentMessages.incrementAndGet();
        writeMessage0(messageToSend);
    }

    protected abstract boolean readMessage0() throws IOException, AvpDataException;

    /**
     * Only a true result counts as a received message; a false result makes run end its read loop.
     */
    protected final boolean readMessage() throws IOException, AvpDataException {
        boolean ret = readMessage0();
        if (ret) {
            receivedMessages.incrementAndGet();
        }
        return ret;
    }

    public abstract String getHostName();

    /**
     * Called from cleanup while holding the lock; any exception it throws is logged and the
     * remaining cleanup steps still run.
     */
    protected abstract void localClose() throws IOException;

    protected abstract void localCleanup();

    /**
     * Takes the next queued message for sending, waiting at most 200 ms.
     * 
     * @return the encoded message, or null if none was queued in time
     */
    public byte[] poll() throws InterruptedException {
        // The 200 ms timeout lets MessageSender recheck its running flag instead of blocking
        // indefinitely on an empty queue.
        MessageContentWrapper ret = sendQueue.poll(200, TimeUnit.MILLISECONDS);
        if (ret != null) {
            // Records the time from wrapper creation to removal from the queue, in nanoseconds.
            sendQueueTimeAvg.put(System.nanoTime() - ret.getCreateTime());
            return ret.getContent();
        }
        else {
            return null;
        }

    }

    /**
     * @return true if connection handler thread is still running,
     *         false if it has an error and is shutting down
     */
    public final boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Send queue status.
     * 
     * @return true if there is room for send requests.
     */
    public final boolean okToSendNewMessage() {
        // Compares against sendMessageLimit, a separate setting from the queue capacity that
        // sendMessage enforces with an exception.
        return sendQueue.size() < diameterStack.peerManager.sendMessageLimit;
    }

    /**
     * Hook for subclasses; while it returns false, run sleeps in 100 ms steps before reading
     * again.
     */
    protected boolean okToRead() {
        return true;
    }

    protected void receiveMessage(byte[] packet, int length) throws AvpDataException {
        // stats
        receivedBytes.addAndGet(length);

        // package, decode, etc
        DiameterMessage message = DiameterMessage.readMessage(diameterStack, packet, length);
        // Runs after decoding, so only messages that decode successfully push the watchdog
        // deadline forward, and every such message does, not just watchdog traffic.
        watchDog.update();

        // 280 = Device-Watchdog
        if (message.getCommandCode() == 280) {
            // Both DWR and DWA go to the watchdog, which answers requests and clears its pending
            // count; the listener never sees them.
            watchDog.handleReceivedWatchdog(message);
        }
        else {
            this.getConnectionListener().receiveMessage(message);
        }
    }

    /**
     * Encoding happens on the caller's thread, and only the encoded bytes are queued.
     */
    public final void sendMessage(DiameterAbstractMessage message) throws IOException {
        // 282 = Disconnect-Peer, 257 = Capabilities-Exchange
        if (null != message && (message.getCommandCode() == 282 || message.getCommandCode() == 257)) {
            // we still want to sent CER and DPR/A even if the connection is down.
            writeMessage(messageToArray(message));
        }
        else {
            // Rejects with an IOException instead of blocking in put when the queue already holds
            // sendQueueSize entries.
            if (sendQueue.size() == diameterStack.peerManager.sendQueueSize) {
                logger.error("Send queue full. Exception thrown.");
                throw new IOException("Send queue full");
            }
            try {
                sendQueue.put(new MessageContentWrapper(messageToArray(message)));
            }
            catch (InterruptedException e) {
                // The caller is not told about the drop; the method returns normally.
                logger.error("Interrupted when adding message to send queue. Message dropped.");
            }
        }
    }

    /**
     * Encodes through the message's writeMessage into an in-memory stream; an IOException there is
     * only printed, and the bytes written before it are returned.
     */
    private byte[] messageToArray(DiameterAbstractMessage message) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            DiameterAbstractMessage msg = message;
            msg.writeMessage(dos);
        }
        catch (IOException e) {
            // should not happen
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    public void startSendingWatchdogs() {
        // A Thread can only be started from the NEW state, so calls after the first do nothing.
        if (this.watchDog.getState() == Thread.State.NEW) {
            this.watchDog.setName("WatchDog-" + this.getRemoteAddress() + ":" + this.getRemotePort());
            this.watchDog.start();
        }
    }

    /**
     * Body of the reader thread. Reading stops when readMessage returns false, when an IOException
     * or AvpDataException occurs, or when isConnected clears. Other exceptions are logged and
     * reading continues, and the finally block runs cleanup on every exit.
     */
    public final void run() {
        try {
            messageSender.setName("DiameterSender-" + this.toString());
            messageSender.start();
            logger.fine("Running connection handler for " + this.toString() + " threadName: " + this.getName());
            while (isConnected) {
                try {
                    // Make sure it is ok to read
                    while (isConnected && !okToRead()) {
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception e) {
                        }
                    }

                    // Read the message
                    if (!readMessage()) {
                        break;
                    }

                }
                catch (IOException e) {
                    // An IOException after cleanup has cleared isConnected is the expected result
                    // of closing the transport, so it is not reported as a broken pipe.
                    if (isConnected) {
                        logger.error("IO Exception on " + this.toString() + " : " + e.getMessage());
                        brokenPipe();
                    }
                    break;
                }
                catch (AvpDataException e) {
                    if (isConnected) {
                        logger.error("Received garbage on " + this.toString() + " : " + e.getMessage());
                        // After notifying the listener the loop ends, and cleanup in the finally
                        // block closes the connection.
                        getConnectionListener().receivedGarbage();
                    }
                    break;
                }
                catch (Exception e) {
                    // nothing really should get here, because all IOExceptions should be caught otherwise
                    logger.error("Exception in Connection " + this.toString() + " : " + e.getMessage());
                }
            }
            logger.fine("Ending connection handler for " + this.toString() + " " + this.getName());
        }
        catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.exception("AbstractConnection: Uncaught exception '" + e.getMessage() + "' in " + this.toString() + " stacktrace: " + sw.toString());
        }
        finally {
            cleanup();
        }
    }

    @Override
    public int getQueueSize() {
        return sendQueue.size();
    }

    @Override
    public double getQueueTimeAvg() {
        return sendQueueTimeAvg.getAvg();
    }
}
