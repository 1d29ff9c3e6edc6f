package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * The listener to be set.
 * This listener can be set to listen for any response
 * from the charging server, and is to be used in asynchronous mode.
 */
public interface ChargingResponseListener {
    /**
     * Method called whenever a response message arrives.
     * <p>
     * The user sets a listener that must implement this method and the
     * method will be called with a ChargingResponse to be handled by the client
     * @param response ChargingResponse containing the response data
     */
    public void processResponse(ChargingResponse response);
}
