package com.ericsson.pps.diameter.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class gives the opportunity to produce logging messages in the Diameter
 * Stack, only. To productive use of the Stack, a simple implementation without
 * any function can be used. The Logging can be customized by a specific Class
 * which implements the interface DiameterLoggerInterface and a corresponding
 * Factory. These Factory can be set with
 * DiameterLoggerFactory.instance(factoryclass), before first use of the Stack.
 * Se class desciption for DiameterLoggerInterface.
 * 
 * By default, the Stack uses the DefaultDiameterLoggerFactory.
 * 
 * 
 * @see DiameterLoggerInterface#isDebugLevel()
 * @see DiameterLoggerInterface#exception(String)
 * @see DiameterLoggerInterface#error(String)
 * @see DiameterLoggerInterface#partial(String)
 * @see DiameterLoggerInterface#fine(String)
 * @see DiameterLoggerInterface#debug(String)
 * @see DiscardDiameterLogger
 * @see DiameterLoggerFactory#getLogger(String)
 */
public class DiameterLogger {

    /**
     * This is the actual logger implementation
     */
    private DiameterLoggerInterface myLogImpl;

    /**
     * Domain name of this logger.
     */
    private String myDomain;

    /**
     * Storage for all logger incances in all stacks.
     * 
     * @see #getLoggers
     * @see #getImplLoggers
     */
    private static List myLoggerList = new LinkedList();

    /**
     * Logger Factory-Method
     * 
     * @param domain
     *            - arbitary String about Domain of the logger, to keep the
     *            Logger functions open
     * @return returns the desired logger
     */
    public synchronized static DiameterLogger getLogger(String domain) {
        // Linear search by domain; one logger per domain, so repeated calls return the same
        // instance. A null domain throws.
        Iterator it = myLoggerList.iterator();
        while (it.hasNext()) {
            DiameterLogger actLogger = (DiameterLogger) it.next();
            if (domain.equals(actLogger.myDomain))
                return actLogger;
        }
        DiameterLogger newLogger = new DiameterLogger(domain);
        myLoggerList.add(newLogger);
        return newLogger;
    }

    /**
     * This returns a List with all known Logger-Instances.
     * 
     * @return List with the known Logger instances
     */
    public synchronized static List getLoggers() {
        // A copy, so callers cannot change the shared list.
        return new LinkedList(myLoggerList);
    }

    /**
     * This returns a List with all known Impl Logger-Instances.
     * 
     * @return List with the known Loggerimpl instances
     */
    public synchronized static List getImplLoggers() {
        List newList = new LinkedList();
        Iterator it = myLoggerList.iterator();
        while (it.hasNext()) {
            DiameterLogger actLogger = (DiameterLogger) it.next();
            newList.add(actLogger.getLogger());
        }
        return newList;
    }

    /**
     * Returns the internal loggerimpl
     * 
     * @return loggerimpl used
     */
    public DiameterLoggerInterface getLogger() {
        return myLogImpl;
    }

    /**
     * DiamaterLogger Contructor. Obtains the implementation from the current
     * DiameterLoggerFactory.
     * 
     * @param domain
     *            - arbitary String about Domain of the logger, to keep the
     *            Logger functions open
     */
    private DiameterLogger(String domain) {
        super();

        myDomain = domain;

        DiameterLoggerFactory factory = null;
        try {
            factory = DiameterLoggerFactory.instance();
        } catch (Exception e) {
            // Any failure to get the factory shows up as a NullPointerException with this message.
            throw new NullPointerException(
                    "No DiameterLoggerFactory implementation available");
        }
        myLogImpl = factory.getLogger(myDomain);
    }

    /**
     * Returns if debug level is enabled
     * 
     * @return if debug level is enabled
     */
    public boolean isDebugLevel() {
        return myLogImpl.isDebugLevel();
    }

    /**
     * This writes a message to the log, describe an Exception
     * 
     * @param msg
     *            - message to write in Log
     */
    public void exception(String msg) {
        myLogImpl.exception(msg);
    }

    /**
     * This writes a message to the log, describe a serious error
     * 
     * @param msg
     *            - message to write in Log
     */
    public void error(String msg) {
        myLogImpl.error(msg);
    }

    /**
     * This writes a message to the log, describe a problem, but Stack can be
     * used
     * 
     * @param msg
     *            - message to write in Log
     */
    public void partial(String msg) {
        myLogImpl.partial(msg);
    }

    /**
     * This writes a message to the log, to follow major steps of Stack
     * 
     * @param msg
     *            - message to write in Log
     */
    public void fine(String msg) {
        myLogImpl.fine(msg);
    }

    /**
     * This writes a debug message to the log, it is the same like
     * myLogImpl.debug("abc").
     * 
     * @param msg
     *            - message to write in Log
     * @see DiameterLoggerInterface#isDebugLevel
     */
    public void debug(String msg) {
        myLogImpl.debug(msg);
    }
}
