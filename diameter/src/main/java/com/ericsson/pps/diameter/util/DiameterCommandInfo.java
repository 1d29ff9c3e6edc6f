package com.ericsson.pps.diameter.util;

/** This class stores the information about an available Diameter command.
 */
public class DiameterCommandInfo implements Comparable {

    private int myVendorId;
    private int myCode;
    private String myShortName;
    private String myFullName;

    /**
     * Vendor id 0 is used when none is given.
     */
    DiameterCommandInfo(int code, String shortName, String fullName) {
	this(0, code, shortName, fullName);
    }

    DiameterCommandInfo(int vendorId, int code, String shortName, String fullName) {
	myVendorId = vendorId;
	myCode = code;
	myShortName = shortName;
	myFullName = fullName;
    }
    
    /** @return the code used to identify the the Diameter Request message */
    public int getCode() {
	return myCode;
    }

    /** @return the vendor id for this Diameter Request message */
    public int getVendorId() {
	return myVendorId;
    }

    /** @return the shorter String version of the Diameter Request message */
    public String getShortName() {
	return myShortName;
    }

    /** @return the full name of the Diameter Request message */
    public String getFullName() {
	return myFullName;
    }

    /**
     * A user friendly toString
     */
    public String toString() {
	// For example code 272 with full name "Credit-Control" gives "272-Credit-Control"; the vendor
	// id is left out.
	return myCode + "-" + myFullName;
    }
    
    /**
     * This class implements Comparable and sorts on Code.
     */
    public int compareTo(Object obj) {
	DiameterCommandInfo otherDC = (DiameterCommandInfo) obj;
	// Subtraction is exact for non-negative int codes; commands with the same code compare as
	// equal whatever their vendor.
	return myCode - otherDC.myCode;
    }

}
