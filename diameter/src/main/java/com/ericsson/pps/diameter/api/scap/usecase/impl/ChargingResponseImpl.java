package com.ericsson.pps.diameter.api.scap.usecase.impl;

import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponse;

/**
 * Holds all information concerning the response from a charging server.
 * ChargingResponse is the answer given from the charging server to a
 * client. It will be filled with the required data depending on which
 * kind of information is asked for.
 * 
 */
public class ChargingResponseImpl implements ChargingResponse
{
    private String sessionID;

	/**
	 * Class constructor.
	 * @param aSessionID 
	 */
	public ChargingResponseImpl(String aSessionID)
	{
	    // Stored as given; null is accepted and returned as is.
	    sessionID = aSessionID;
	}

	/**
	 * Returns the session id.
	 * @return String
	 */
	public String getSessionID()
	{
		return sessionID;
	}
}
