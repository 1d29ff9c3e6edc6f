/*
 * Drains one connection's send queue on its own thread. Each pass polls for up to 200 ms and
 * writes any message through writeMessage, so the sent-message count is kept. A write failure
 * while the connection is still up triggers brokenPipe, and interrupts are ignored. close only
 * clears the running flag, so the thread stops after its current poll or write.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;

public class MessageSender extends Thread {

    /**
     * Cleared by close, which AbstractConnection.cleanup calls.
     */
    private boolean isRunning = true;

    private final AbstractConnection connection;

    private final DiameterLogger logger;

    public MessageSender(AbstractConnection connection, DiameterLogger logger) {
        this.connection = connection;
        this.logger = logger;
    }

    public void close() {
        this.isRunning = false;
    }

    @Override
    public void run() {
        logger.fine("Running send handler for (" + this.hashCode() + ") " + connection.toString());
        while (this.isRunning) {
            try {
                byte[] result = this.connection.poll();
                // A null result means the 200 ms poll timed out, so the loop goes back to check
                // isRunning.
                if (null != result) {
                    this.connection.writeMessage(result);
                }
            }
            catch (IOException e) {
                logger.error("Exception received in send thread for " + this.connection + " while writing: " + e.getMessage());
                // The isConnected check keeps failures that happen during shutdown from being
                // reported as a broken pipe.
                if (this.connection.isConnected()) {
                    this.connection.brokenPipe();
                }
            }
            catch (InterruptedException e) {
                // polling the send queue was interrupted, do nothing
            }
            catch (Exception e) {
                logger.error("Exception received in send thread for " + this.connection.getHostName() + ": " + e.getMessage());
                if (this.connection.isConnected()) {
                    this.connection.brokenPipe();
                }
            }
        }
        logger.fine("Ending send handler for (" + this.hashCode() + ") " + connection.toString());
    }
}
