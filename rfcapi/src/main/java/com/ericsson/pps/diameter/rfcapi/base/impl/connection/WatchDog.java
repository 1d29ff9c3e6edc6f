/*
 * Runs the device-watchdog cycle for one connection on its own thread. After each quiet period of
 * the peer manager's TI timer it sends a DWR, and when requests stay unanswered it reports a link
 * failure to the connection's listener. Every decoded incoming message pushes the deadline forward
 * through update, and every received watchdog message clears the pending count. terminate stops
 * the loop and wakes the waiting thread.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dwa;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dwr;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;

public class WatchDog extends Thread {

    private static final int WAIT_GRANULARITY = 50;

    /**
     * Becomes true only when run starts, so update calls made before the thread starts have no
     * effect.
     */
    private boolean isDogAlive = false;

    /**
     * Absolute deadline, in milliseconds since the epoch, for the next watchdog check.
     */
    private long watchdogTimer = 0;

    /**
     * Counts watchdog periods that expired since the last received DWR or DWA.
     */
    private int watchdogsPending = 0;

    private final DiameterStack diameterStack;

    private final Connection connection;

    private final DiameterLogger logger;

    public WatchDog(DiameterStack diameterStack, Connection connection, DiameterLogger logger) {
        this.diameterStack = diameterStack;
        this.connection = connection;
        this.logger = logger;

    }

    @Override
    public void run() {

        isDogAlive = true;
        // Sets the first deadline, so the first DWR goes out one full timer period after start,
        // not immediately.
        update();

        logger.fine("Start sending watchdogs.");
        while (isDogAlive) {
            long now = System.currentTimeMillis();
            if (watchdogTimer < now) {
                // The next deadline is set before sending, so a slow send does not shift the
                // schedule.
                watchdogTimer = now + diameterStack.peerManager.getTITimer();
                sendWatchdogRequest();
            }
            // update may move the deadline forward during the wait; the loop then rechecks it and
            // simply waits again.
            delay(watchdogTimer - now);
        }
        logger.fine("Watchdog terminated");
    }

    private void delay(long time) {
        synchronized (this) {
            try {
                // The wait is at least 50 ms: 10 ms remaining waits 50, and a zero or negative
                // time also waits 50 instead of wait(0)'s unbounded wait.
                this.wait(time > WatchDog.WAIT_GRANULARITY ? time : WatchDog.WAIT_GRANULARITY);
            }
            catch (InterruptedException e) {
                // ignore things and just exit the wait - the terminate will cleanup,
                logger.exception(e.toString());
            }
        }

    }

    /** Cleanup the thread. If it is still running, try to stop it. */
    public void terminate() {
        logger.fine("Terminate watchdog");
        // The flag is cleared before notifying, so the woken thread sees it and leaves the loop.
        isDogAlive = false;

        synchronized (this) {
            if (this.isAlive()) {
                this.notifyAll();
            }
        }
    }

    public void update() {
        if (isDogAlive) {
            watchdogTimer = System.currentTimeMillis() + diameterStack.peerManager.getTITimer();
        }
    }

    private void sendWatchdogRequest() {
        // Trace with no replies: the first expiry sends a DWR, the second only logs, and the third
        // and every later expiry report linkFailure without sending a new DWR.
        watchdogsPending++;
        if (watchdogsPending == 1) {
            if (!sendDwr()) {
                logger.partial("Failed to send DWR. Initiating a link failure.");
                connection.getConnectionListener().linkFailure();
            }
        }
        else if (watchdogsPending > 2) {
            // no DWA within two watchdog periods after the DWR
            logger.partial("DWR already pending. Initiating a link failure.");
            connection.getConnectionListener().linkFailure();
        }
        else {
            logger.fine("DWR already pending. Wait another " + diameterStack.peerManager.getTITimer() + " ms before initiating a link failure.");
        }
    }

    private boolean sendDwr() {
        logger.fine("Sending DWR");
        Dwr dwr = new Dwr(diameterStack);

        DiameterMessage r = dwr.getMessage();
        // The hop-by-hop id comes from the listener; NO_LISTENER supplies 0.
        r.setHopId(connection.getConnectionListener().getHopByHop());
        try {
            // A DWR is not one of the codes sendMessage writes directly, so it is queued, and a
            // full queue makes this return false and trigger a link failure.
            this.connection.sendMessage(r);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void handleReceivedWatchdog(DiameterMessage message) {
        // Only requests are answered; a DWA just falls through to reset the pending count.
        if (message.isRequest()) {
            if (!sendDwa(message)) {
                logger.partial("Failed to send DWA. Initiating a link failure.");
                connection.getConnectionListener().linkFailure();
                return;
            }
        }
        // Reached after receiving a DWA or after successfully answering a DWR; either one proves
        // the peer is alive.
        watchdogsPending = 0;
    }

    private boolean sendDwa(DiameterMessage message) {
        logger.fine("Sending DWA");

        Dwr theRequest;
        try {
            theRequest = new Dwr(message);
            // The DWA is built from the parsed request with DIAMETER_SUCCESS as the result code.
            Dwa dwa = theRequest.createReply(diameterStack.getResultCodes().DIAMETER_SUCCESS(), null);
            this.connection.sendMessage(dwa.getMessage());
            return true;
        }
        catch (BadMessageException e) {
            // A DWR that cannot be parsed makes this return false, which makes
            // handleReceivedWatchdog report a link failure.
            logger.error("Received DWR faulty: " + e);
        }
        catch (IOException e) {
            // very unlikely...
        }
        return false;
    }
}
