package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Logger interface class.
 */
public interface DiameterLoggerInterface {

    /**
     * Gets the current debug level
     */
    public boolean isDebugLevel();
    /**
     * Logs an exception message
     *
     * @param exceptionMessage
     *         string to be logged
     */
    void exception (String exceptionMessage);
    /**
     * Logs an error message
     *
     * @param errorMessage
     *         string to be logged
     */
    void error (String errorMessage);
    /**
     * Logs a partial message
     *
     * @param partialMessage
     *         string to be logged
     */
    void partial (String partialMessage);
    /**
     * Logs a fine message
     *
     * @param fineMessage
     *         string to be logged
     */
    void fine (String fineMessage);
    /**
     * Logs a debug message
     *
     * @param debugMessage
     *         string to be logged
     */
    void debug (String debugMessage);

}
