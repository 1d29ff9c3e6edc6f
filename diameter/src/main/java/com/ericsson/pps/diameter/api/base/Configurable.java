package com.ericsson.pps.diameter.api.base;

/**
 * Interface implemented by classes that are allowed to be used in 
 * the configuration of the stack. Any method of this interface can be used
 * arbitrarily by the configuration mechanism to update parameters 
 * runtime.
 * 
 */
public interface Configurable {

    /**
     * @param name Name of parameter
     * @param value Value for parameter
     * 
     * @return true if value was accepted, false otherwise.
     */
    boolean setValue(String name, int value);

    /**
     * @param name Name of parameter
     * @param value Value for parameter
     * 
     * @return true if value was accepted, false otherwise.
     */
    boolean setValue(String name, long value);

    /**
     * @param name Name of parameter
     * @param value Value for parameter
     * 
     * @return true if value was accepted, false otherwise.
     */
    boolean setValue(String name, String value);

    /**
     * @param name Name of parameter
     * @param value Value for parameter
     * 
     * @return true if value was accepted, false otherwise.
     */
    boolean setValue(String name, boolean value);

}
