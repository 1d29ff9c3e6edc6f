package com.ericsson.pps.diameter.util;

/**
 * Null Implementation that discards all log messages. Look at the
 * DiameterLogger explanation
 * 
 * @see DiameterLogger
 * @see DiameterLoggerInterface
 */
public class DiscardDiameterLogger extends DiameterLoggerFactory implements
        DiameterLoggerInterface {

    /**
     * Serves as its own factory and logger, so every domain gets this one instance.
     */
    public DiameterLoggerInterface getLogger(String name) {
        return this;
    }

    /**
     * Always false, so callers that check this skip building debug text.
     */
    public boolean isDebugLevel() {
        return false;
    }

    public void exception(String msg) {
    }

    public void error(String msg) {
    }

    public void partial(String msg) {
    }

    public void fine(String msg) {
    }

    public void debug(String msg) {
    }
}
