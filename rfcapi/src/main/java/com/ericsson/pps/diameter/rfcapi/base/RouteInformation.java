/*
 * Holds the realm, application id, vendor id and peer array of one route, all set once at
 * construction and read through getters.
 */
package com.ericsson.pps.diameter.rfcapi.base;

/**
 * This utility class is used to hold needed route information
 * 
 */
public class RouteInformation
{
    private final String myRealm;
    private final int myApplicationId;
    private final int myVendorId;
    private final PeerInformation[] myPeers;

    public RouteInformation(final String theRealm, final int theApplicationId, final PeerInformation[] thePeerArray)
    {
	// When no vendor is given, the vendor id is recorded as 0.
	this(theRealm, theApplicationId, 0, thePeerArray);
    }

    public RouteInformation(final String theRealm, final int theApplicationId, final int theVendorId,
	    final PeerInformation[] thePeerArray)
    {
	myRealm = theRealm;
	myApplicationId = theApplicationId;
	myVendorId = theVendorId;
	// The array reference is stored as given, so later changes the caller makes to the array show
	// through getIncludedPeers.
	myPeers = thePeerArray;
    }

    public String getRealm()
    {
	return myRealm;
    }

    public int getApplicationId()
    {
	return myApplicationId;
    }

    public int getVendorId()
    {
	return myVendorId;
    }

    public PeerInformation[] getIncludedPeers()
    {
	return myPeers;
    }

    @Override
    public String toString()
    {
	// The included peers are left out of this text, which shows only the realm and the two ids.
	return "  realm : \"" + myRealm + "\"\n" + "  Application-Id : " + myApplicationId + "\n" + "  Vendor-Id : "
		+ myVendorId + "\n";
    }
}
