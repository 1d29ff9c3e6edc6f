package com.ericsson.pps.diameter.util;

/**
 * 
 * This interface setup the Interface of the Logging in the Diameter Stack.
 * 
 * 
 * 
 * @see DiscardDiameterLogger
 * @see DiameterLogger
 */
public interface DiameterLoggerInterface {

    /**
     * Returns if debug level is enabled
     * 
     * @return if debug level is enabled
     */
    public boolean isDebugLevel();

    /**
     * This writes a message to the log, describe an Exception
     * 
     * @param msg -
     *            message to write in Log
     */
    public void exception(String msg);

    /**
     * This writes a message to the log, describe a serious error
     * 
     * @param msg -
     *            message to write in Log
     */
    public void error(String msg);

    /**
     * This writes a message to the log, describe a problem, but Stack can be
     * used
     * 
     * @param msg -
     *            message to write in Log
     */
    public void partial(String msg);

    /**
     * This writes a message to the log, to follow major steps of Stack
     * 
     * @param msg -
     *            message to write in Log
     */
    public void fine(String msg);

    /**
     * This writes a debug message to the log.
     * 
     * @param msg -
     *            message to write in Log
     * @see DiameterLoggerInterface#isDebugLevel
     */
    public void debug(String msg);

}
