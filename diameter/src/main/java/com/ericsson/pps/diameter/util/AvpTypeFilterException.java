/*
 * Checked exception that filters throw when text cannot be turned into AVP data.
 */
package com.ericsson.pps.diameter.util;

public class AvpTypeFilterException extends java.lang.Exception{
    public AvpTypeFilterException(){
	super();
    }

    public AvpTypeFilterException(String msg){
	super(msg);
    }
}
