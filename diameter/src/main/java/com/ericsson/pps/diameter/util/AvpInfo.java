package com.ericsson.pps.diameter.util;

/** This class stores the information about an available AVP.
 */
public class AvpInfo implements Comparable {
    private int myVendorId;
    private int myCode;
    private String myName;
    private int myType;


    /**
     * Vendor id 0 is used when none is given.
     */
    AvpInfo(int code, String name, int type) {
	this(0, code, name, type);
    }

    AvpInfo(int vendorId, int code, String name, int type) {
	myVendorId = vendorId;
	myCode = code;
	myName = name;
	myType = type;
    }
    
    /**
     * Returns the vendor id for this Avp.
     */
    public int getVendorId() {
	return myVendorId;
    }

    /** 
     * Returns the code used to identify the the Avp
     */
    public int getCode() {
	return myCode;
    }

    /**
     * Returns the predefined name of the AVP, preferably the same
     * as the description of the AVP in the dictionary
     */
    public String getName() {
	return myName;
    }

    /**
     * Returns the AVP type.
     */
    public int getType() {
	return myType;
    }

    public AvpTypeFilter getTypeFilter() {
	// The filter is looked up each call from the stored type code, not cached.
	return DiameterHelper.getAvpTypeFilter(myType);
    }

    /**
     * A user friendly toString
     */
    public String toString() {
	// For example code 263, vendor 0, name "Session-Id" gives "263[0]-Session-Id".
	return myCode + "[" + myVendorId + "]-" + myName;
    }
    


    /**
     * This class implements Comparable and sorts on AVP-name.
     */
    public int compareTo(Object obj) {
	// sort on Name
	AvpInfo otherAvp = (AvpInfo) obj;
	// Orders only by name, so two AVPs with the same name but different codes compare as equal; a
	// null name throws here.
	return myName.compareTo(otherAvp.myName);
    }

}
