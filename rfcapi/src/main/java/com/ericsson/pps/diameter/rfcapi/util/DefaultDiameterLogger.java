package com.ericsson.pps.diameter.rfcapi.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Defines the levels of the Stack's logging mechanism. The levels are, in ascending criticism:
 * <TABLE BORDER=1>
 *  <TR><TD>0</TD><TD>off</TD><TD>No log messages with this level of detail will be written.</TD></TR>
 *  <TR><TD>1</TD><TD>error</TD><TD>Indicates an error message that should be attended to
 *           immediately.</TD></TR>
 *  <TR><TD>2</TD><TD>PARTIAL</TD><TD>Only key events will be written.</TD></TR>
 *  <TR><TD>3</TD><TD>DETAILED</TD><TD>More information about the stack's internal events.</TD></TR>
 *  <TR><TD>4</TD><TD>DEBUG</TD><TD>excessive debug information that should normally not be
 *                      required.</TD></TR>
 * </TABLE>
 */

public class DefaultDiameterLogger implements DiameterLoggerInterface
{
    /**
     * Indicates that no log messages will be logged.
     */
    public static final int NONE = 0;
    /**
     * Indicates that only error messages will be logged.
     */
    public static final int ERROR = 1;
    /**
     * Indicates that some key log messages will be logged.
     */
    public static final int PARTIAL = 2;
    /**
     * Indicates that fine log messages will be logged.
     */
    public static final int FINE = 3;
    /**
     * Indicates that almost everything will be logged.
     */
    public static final int DEBUG = 4;

    private String myDomain;

    /**
     * Replaced in the constructor by the static initial level.
     */
    private int myLogLevel = NONE;

    /**
     * Formats log message in long format, with date, time and log class/method
     */
    public static class LongFormatter extends Formatter
    {
        public String format(LogRecord aRecord)
        {
            Date dateTime = new Date(aRecord.getMillis());
            // A new SimpleDateFormat is made on each call because the formatter is a shared static
            // instance and SimpleDateFormat keeps mutable state.
            DateFormat formatter = new SimpleDateFormat(
                "yyyy.MM.dd  hh:mm:ss.SSS a z");
            StringBuilder buff = new StringBuilder(formatter.format(dateTime));
            buff.append("  ");

            // The tags follow the level mapping in setLevel and the logging methods below. Levels
            // outside these five get no tag.
            if (aRecord.getLevel().equals(Level.SEVERE))
                buff.append("EXCEPTION:\t");
            else if (aRecord.getLevel().equals(Level.WARNING))
                buff.append("ERROR:\t");
            else if (aRecord.getLevel().equals(Level.INFO))
                buff.append("PARTIAL:\t");
            else if(aRecord.getLevel().equals(Level.FINE))
            	buff.append("DETAILED:\t");
            else if (aRecord.getLevel().equals(Level.FINER))
                buff.append("DEBUG:\t");

            // The caller is found from the current stack, so every record pays for building a
            // stack trace.
            StackTraceElement[] stack = (new Throwable()).getStackTrace();

            // Skip frames up to the logger wrapper
            int i = 0;
            // If DiameterLogger is not on the stack, i reaches the end and no caller tag is
            // written.
            while (i < stack.length
                && !stack[i].getClassName().equals(
                    "com.ericsson.pps.diameter.rfcapi.util.DiameterLogger"))
            {
                i++;
            }

            // Report the first frame after the logger wrapper as the caller
            for (; i < stack.length; i++)
            {
                // Consecutive wrapper frames are skipped so that the first frame outside the
                // wrapper is reported.
                if (stack[i].getClassName().equals(
                    "com.ericsson.pps.diameter.rfcapi.util.DiameterLogger"))
                {
                    continue;
                }

                buff.append('[');
                buff.append(stack[i].getClassName());
                buff.append('.');
                buff.append(stack[i].getMethodName());
                buff.append("]\t");
                break;
            }

            // Ends with CRLF, whereas ShortFormatter ends with a bare newline.
            buff.append(aRecord.getMessage() + "\r\n");

            return buff.toString();
        }
    }

    /**
     * Formats log message in short format, with time and message only.
     */
    public static class ShortFormatter extends Formatter
    {
        public String format(LogRecord aRecord)
        {
            Date dateTime = new Date(aRecord.getMillis());
            DateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
            StringBuilder buff = new StringBuilder(formatter.format(dateTime));

            buff.append("  ");
            buff.append(aRecord.getMessage());
            buff.append('\n');
            return buff.toString();
        }
    }

    private static LongFormatter myLongFormatter = new LongFormatter();

    private static ShortFormatter myShortFormatter = new ShortFormatter();

    private Logger myLogger;

    /**
     * Static, so it holds the time the most recent instance of any domain was created.
     */
    private static long myLastCreationTime = 0;
    /**
     * Applies only to loggers constructed after it is set; existing instances keep their level.
     */
    private static int myInitialLogLevel = DefaultDiameterLogger.NONE;

    /**
     * Constructor.
     */
    public DefaultDiameterLogger(String aDomain)
    {
        myDomain = aDomain;
        myLogger = Logger.getLogger(myDomain);
        setLevel(DefaultDiameterLogger.getInitialLogLevel());
        myLastCreationTime = System.currentTimeMillis();
    }

    public static long getLastCreationTime()
    {
        return myLastCreationTime;
    }

    /**
     * Set the initial log level applied to loggers created afterwards.
     * @param anInitialLogLevel The initial log level to set.
     */
    public static void setInitialLogLevel(int anInitialLogLevel)
    {
        DefaultDiameterLogger.myInitialLogLevel = anInitialLogLevel;
    }

    /**
     * @return Return the initial log level.
     */
    public static int getInitialLogLevel()
    {
        return DefaultDiameterLogger.myInitialLogLevel;
    }

    /**
     * Raise the log level to the given level if it is currently lower.
     */
    public void ensureLevel(int aLevel)
    {
        // Only raises the level and never lowers it.
        if (myLogLevel < aLevel)
        {
            setLevel(aLevel);
        }
    }

    /**
     * Set the diagnostic log level. 
     */
    public void setLevel(int aLevel)
    {
        // Stored as given. A value outside 0 to 4 matches no case below, so the underlying Logger
        // level is left unchanged.
        myLogLevel = aLevel;

        // Set debug level according to given level
        switch (aLevel)
        {
            case (NONE):
                myLogger.setLevel(Level.OFF);
                break;

            case (ERROR):
                myLogger.setLevel(Level.WARNING);
                break;

            case (PARTIAL):
                myLogger.setLevel(Level.INFO);
                break;
            
            case(DefaultDiameterLogger.FINE):
            	myLogger.setLevel(Level.FINE);
            	// Logged after the level change so the message passes the new FINE threshold.
            	fine(myDomain + " log level set to DETAILED");
            	break;

            case (DEBUG):
                // DEBUG maps to ALL, which also admits FINER, the level debug() uses.
                myLogger.setLevel(Level.ALL);
                debug(myDomain + " log level set to DEBUG");
                break;
        }
    }

    public int getLevel()
    {
        return myLogLevel;
    }

    public Logger getLogger()
    {
        return myLogger;
    }

    public void setUseParentHandlers(boolean useParent)
    {
        myLogger.setUseParentHandlers(useParent);
    }

    public String getDomain()
    {
        return myDomain;
    }

    /**
     * Add a log handler to the diagnostic log. This is normally a java.util.logging.FileHandler.
     * 
     * @see java.util.logging.FileHandler
     */
    public void addHandler(Handler hnd)
    {
        myLogger.addHandler(hnd);
        // Logged after adding, so the new handler receives this message.
        fine("Handler added to " + myDomain + " log.");
    }

    /**
     * Removes a handler from the log handler collection.
     */
    public void removeHandler(Handler hnd)
    {
        // Logged before removal, so the handler being removed still receives this message.
        fine("Handler removed from " + myDomain + " log.");
        myLogger.removeHandler(hnd);
    }

    public static Formatter getLongFormatter()
    {
        return myLongFormatter;
    }

    public static Formatter getShortFormatter()
    {
        return myShortFormatter;
    }

    public boolean isDebugLevel()
    {
        // True only for exactly DEBUG; a higher stored value does not count.
        return myLogLevel == DEBUG;
    }


    public void exception(String aMsg)
    {
        // SEVERE is tagged EXCEPTION by LongFormatter. Such records pass every threshold except
        // NONE.
        myLogger.log(Level.SEVERE, "Exception: " + aMsg);
        
    }

    public void error(String aMsg)
    {
    	// WARNING is the threshold for ERROR, so errors are written at every level except NONE.
    	myLogger.warning(aMsg);
    }

    public void partial(String aMsg)
    {   
    	myLogger.info(aMsg);
    }

    public void fine(String aMsg)
    {
    	myLogger.fine(aMsg);
    }

    public void debug(String aMsg)
    {
    	myLogger.finer(aMsg);
    }
}
