package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.DiameterResultCodes;

/**
 * Contains the SCAP specific Diameter result codes in addition to the base result codes.
 * 
 */
public class SCAPResultCodes extends DiameterResultCodes {
	
	/** The requesting end user's service request was denied.  */
	public static final int DIAMETER_END_USER_SERVICE_DENIED = 4241;
	
	/** The requesting end user was not previously known to the credit control application
	 on the Diameter node. */
	public static final int DIAMETER_END_USER_NOT_FOUND = 5241;

	 /**
	   * Retrieve all details to the given result code
	   *
	   * @param resultCode enumeration value
	   *
	   * @return a String with details for the given result code.
	   *         Other result codes are looked up in DiameterResultCodes.
	   */
	  public static String getResultCodeDetails(int resultCode){
		  // Only the two SCAP codes are answered here; every other code, including the base codes,
		  // is passed on to DiameterResultCodes.
		  switch(resultCode){
		  case DIAMETER_END_USER_SERVICE_DENIED: return "End user service denied";
		  case DIAMETER_END_USER_NOT_FOUND: return "End user not found";
		  default: return DiameterResultCodes.getResultCodeDetails(resultCode);
		  }
	  }
	 
}
