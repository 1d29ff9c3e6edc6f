package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Discard Diameter Logger
 */
public class DiscardDiameterLogger
    extends DiameterLoggerFactory
    implements DiameterLoggerInterface {

    // creates a DiscardDiameterLogger
    public DiscardDiameterLogger() {}

    /**
     * Gets the logger back. In this case, it doesn't matter
     *
     * @param loggerName the parameter (unused)
     * @return the current DiscardLoggerInterface
     */
    public DiameterLoggerInterface getLogger(String loggerName) {
        // One instance serves as both factory and logger, so every domain gets the same no-op
        // object.
        return this;
    }
    public boolean isDebugLevel() {
        // Reporting false lets callers skip building debug messages entirely.
        return false;
    }
    /**
     * Implementation of this method, but not doing anything
     *
     * @param exceptionMessage string to be logged
     */
    public void exception (String exceptionMessage) {}
    /**
     * Implementation of this method, but not doing anything
     *
     * @param errorMessage string to be logged
     */
    public void error (String errorMessage) {}
    /**
     * Implementation of this method, but not doing anything
     *
     * @param partialMessage string to be logged
     */
    public void partial (String partialMessage) {}
    /**
     * Implementation of this method, but not doing anything
     *
     * @param fineMessage string to be logged
     */
    public void fine (String fineMessage) {}
    /**
     * Implementation of this method, but not doing anything
     *
     * @param debugMessage string to be logged
     */
    public void debug (String debugMessage) {}
}
