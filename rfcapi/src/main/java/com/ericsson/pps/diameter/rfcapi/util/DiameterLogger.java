package com.ericsson.pps.diameter.rfcapi.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Diameter logging support.
 * This class is used internally in Diameter library.
 */
public class DiameterLogger {

    // Fields
    private DiameterLoggerInterface myLogImpl;
    private String myDomain;

    // List of loggers
    private static List<DiameterLogger> myLoggerList =
        new LinkedList<DiameterLogger>();       

    /**
     * Return a logger based on -domain
     * 
     * @param domain logger domain
     */    
    public static synchronized DiameterLogger getLogger(String domain) {
        // Lookup is a linear scan under the class lock, so each domain gets exactly one logger; a
        // null domain throws NullPointerException here.
        for (DiameterLogger log : myLoggerList) {
            if (domain.equals(log.myDomain)) {
                return log;
            }
        }
        DiameterLogger logger = new DiameterLogger(domain);
        myLoggerList.add(logger);
        return logger;
    }

    /**
     * Return a list of DiameterLogger
     */
    public static synchronized List<DiameterLogger> getLoggers() {
        // Returns a copy so callers can iterate without holding the class lock while new loggers
        // are added.
        return new LinkedList<DiameterLogger>(myLoggerList);
    }

    /**
     * Return a list of DiameterLoggerInterface form the myLoggerList
     */
    public static synchronized List<DiameterLoggerInterface> getImplLoggers() {
        List<DiameterLoggerInterface> implLoggers = 
            new LinkedList<DiameterLoggerInterface>();
        for (DiameterLogger log : myLoggerList) {
            implLoggers.add(log.getLogger());
        }
        return implLoggers;
    }

    /**
     * Return a related DiameterLoggerInterface
     */    
    public DiameterLoggerInterface getLogger() {
        return myLogImpl;
    }

    /**
     * Constructor
     */    
    private DiameterLogger(String domain) { 
        myDomain = domain;
        DiameterLoggerFactory factory = null;
        try {
            factory = DiameterLoggerFactory.instance();
        } catch (Exception e) {
            // Any failure to load the factory, including a missing class, surfaces as a
            // NullPointerException carrying this message.
            throw new NullPointerException(
                "No DiameterLoggerFactory implementation available");
        }
        // All loggers share the single factory, so the implementation is chosen by whichever
        // factory class loaded first.
        myLogImpl = factory.getLogger(myDomain); 
    }

    /**
     * Return true if the diameter logger level is debug.
     */    
    public boolean isDebugLevel() {
        return myLogImpl.isDebugLevel();
    }

    /**
     * Log a exception
     */    
    public void exception(String msg) {
        myLogImpl.exception(prefixThreadName(msg));
    }

    /**
     * Log a error
     */    
    public void error(String msg) {
        myLogImpl.error(prefixThreadName(msg));
    }

    /**
     * Log a partial message
     */    
    public void partial(String msg) {
        myLogImpl.partial(prefixThreadName(msg));
    }

    /**
     * Log a fine information
     */    
    public void fine(String msg) {
        myLogImpl.fine(prefixThreadName(msg));
    }

    /**
     * Log a debug information
     */    
    public void debug(String msg) {
        // The level check runs before the thread prefix is built, so disabled debug output costs
        // no string work.
        if (isDebugLevel()) {
            myLogImpl.debug(prefixThreadName(msg));
        }
    }

    /**
     * Add a prefix
     */    
    public static String prefixThreadName(String msg) {
        Thread thread = Thread.currentThread();
        return threadName(thread) + ", " + msg;
    }

    /**
     * prefix add the ThreadID
     */    
    public static String threadName(Thread thread) {
        // A null thread gives "Tnull"; otherwise the id, e.g. thread 42 gives "T42".
        return "T" + ((thread != null) ? Long.valueOf(thread.getId()) : null);
    }

}
