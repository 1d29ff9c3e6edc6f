package com.ericsson.pps.diameter.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** This class will write logs for the diameter stack. See the constants for
 *  the log-levels.
 */
public class DefaultDiameterLogger  implements DiameterLoggerInterface{
    /** 0 = nothing is logged */
    public static final int NONE = 0;
	
    /** 1 = error is logged */
    public static final int ERROR = 1;

    /** 2 = error and partial messages */
    public static final int PARTIAL = 2;

    /** 3 = error and detailed messages */
    public static final int FINE = 3;

    /** 4 = all debug messages */
    public static final int DEBUG = 4;

    private static LongFormatter myLongFormatter = new LongFormatter();
    private static ShortFormatter myShortFormatter = new ShortFormatter();

    private String myDomain;
    private Logger myLogger;
    private int myLogLevel;
    /**
     * Static, so this holds the time the most recent logger of any domain was created.
     */
    private static long myLastCreationTime;
    /**
     * Read only by constructors, so changing it affects loggers created afterwards, not existing
     * ones.
     */
    private static int myInitialLogLevel = 0;

    public DefaultDiameterLogger(String domain){
	myDomain = domain;

	// Create a logger
	myLogger = Logger.getLogger(myDomain);
		
	// set initial level
	setLevel(myInitialLogLevel);
		
	myLastCreationTime = System.currentTimeMillis();
    }
	
    public static long getLastCreationTime(){
	return myLastCreationTime;
    }
	
    public static void setInitialLogLevel(int level) {
	myInitialLogLevel = level;
    }
	
    public static int getInitialLogLevel() {
	return myInitialLogLevel;
    }

    public void ensureLevel(int level){
	// Only raises the level and never lowers it.
	if(myLogLevel < level){
	    setLevel(level);
	}
    }

    /** Set the log level, one of NONE, ERROR, PARTIAL, FINE or DEBUG.
     *  Other values are stored but leave the logger level unchanged.
     */
    public void setLevel(int level){
	// The number is stored before the switch, so getLevel returns even an unknown value.
	myLogLevel = level;
	switch (level){
	case 0:
	    myLogger.setLevel(Level.OFF);
	    break;
	case 1:
	    myLogger.setLevel(Level.WARNING);
	    break;
	case 2:
	    myLogger.setLevel(Level.INFO);
	    break;
	case 3:
	    myLogger.setLevel(Level.FINE);
	    // This message is logged after setting the level, so it is emitted under the new level.
	    fine(myDomain + " log level set to DETAILED");
	    break;
	case 4:
	    myLogger.setLevel(Level.ALL);
	    // This message goes through finer, which Level.ALL lets through.
	    debug(myDomain + " log level set to DEBUG");
	    break;
	}
    }

    public int getLevel() {
	return myLogLevel;
    }
	
    public Logger getLogger() {
	return myLogger;
    }
	
    /**
     * Set if the parent-loggers handlers should be used. If
     * set to false, then a new Handler will be needed to be able
     * to add output to a file or other stream.
     */
    public void setUseParentHandlers(boolean fl) {
	myLogger.setUseParentHandlers(fl);
    }

    public String getDomain() {
	return myDomain;
    }	
	
    public void addHandler(Handler handler) {
	myLogger.addHandler(handler);
	// Logged after adding, so the new handler also receives this line.
	fine("Handler added to " + myDomain + " log.");
    }
	
    public void removeHandler(Handler handler) {
	// Logged before removal, so the removed handler still receives this line.
	fine("Handler removed from " + myDomain + " log.");
	myLogger.removeHandler(handler);
    }

    public static Formatter getLongFormatter() {
	return myLongFormatter;
    }
		
    public static Formatter getShortFormatter() {
	return myShortFormatter;
    }
		

    public static class LongFormatter extends Formatter{
	public String format(LogRecord record){
	    String result = "";

	    // Date and time log
	    Date dt = new Date(record.getMillis());
	    // A new format is built per record because SimpleDateFormat is not thread-safe.
	    String dateString = new SimpleDateFormat("yyyy.MM.dd  hh:mm:ss.SSS a z")
	        .format(dt);

	    result += dateString + "  ";

	    // Adding level
	    if (record.getLevel().equals(Level.SEVERE)) {
		result += "EXCEPTION:    ";
	    } else if (record.getLevel().equals(Level.WARNING)) {
		result += "ERROR:        ";
	    } else if (record.getLevel().equals(Level.INFO)) {
		result += "PARTIAL:      ";
	    } else if (record.getLevel().equals(Level.FINE)) {
		result += "DETAILED:         ";
	    } else if (record.getLevel().equals(Level.FINER)) {
		result += "DEBUG:        ";
	    }
			
	    // Adding logmessage
	    result += record.getMessage() + "\r\n";

	    return result;
	}
    }
		

    public static class ShortFormatter extends Formatter{
	public String format(LogRecord record){
	    String result = "";

	    // Date and time log
	    Date dt = new Date(record.getMillis());
	    // 12-hour clock with no AM/PM marker, so morning and evening times look the same.
	    String dateString = new SimpleDateFormat("hh:mm:ss.SSS").format(dt);

	    result += dateString + "  ";

	    // Adding logmessage
	    result += record.getMessage() + "\n";

	    return result;
	}
    }

    public boolean isDebugLevel(){
        // True at DEBUG (4), the level at which debug lines are logged.
        return myLogLevel == DEBUG;
    }

    public void exception(String str){
	myLogger.log(Level.SEVERE, "Exception: " + str);
    }

    public void error(String str){
	myLogger.warning(str);
    }

    public void partial(String str){
	myLogger.info(str);
    }

    public void fine(String str){
	myLogger.fine(str);
    }

    public void debug(String str){
	// DEBUG maps to FINER, which only Level.ALL lets through.
	myLogger.finer(str);
    }
}
