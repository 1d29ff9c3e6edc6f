package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * Holds all information concerning the response from a charging server.
 * ChargingResponse is the answer given from the charging server to a
 * client. It will be filled with the required data depending on which
 * kind of information is asked for.
 */
public interface ChargingResponse{
    /**
     * Returns the session id.
     * @return String
     */
    public String getSessionID();
}
