package com.ericsson.pps.diameter.rfcapi.base;

/**
 * This exception is thrown on any configuration mismatch on any start/init
 * call.
 * <p>
 * Examples: <br>
 * Trying to start up a diameter stack without any configuration settings set on
 * the DiameterConfig instance.
 * 
 */
public class DiameterConfigException extends Exception {

    /**
     * The default constructor.
     */
    public DiameterConfigException() {
        // Used when no detail message is given.
        super();
    }
    
    /**
     * Constructing an exception with a user supplied message.
     * 
     * @param message
     *            the message to set on the exception.
     */
    public DiameterConfigException(final String message) {
        // The message is kept for getMessage().
        super(message);
    }
}
