package com.ericsson.pps.diameter.api.scap.usecase;

/**
 * The charging interface is the foundation of Direct Debit and Session usecases.
 * <br><br>
 * The main responsibilities are to implement functionality to get the
 * returned granted service value.
 * The methods are available for: 
 * <ul>
 * <li> event based charging
 * <li> time based charging
 * <li> volume based charging
 * </ul>
 * Remember that combined charging units is not supported.
 */
public interface Charging extends ChargingUsecase {
    /**
     * Returns the granted service value.
     * <p>
     * The value could be time, volume or money depending
     * on the currently set unit type. 
     * @return long The Granted Service value returned
     */
    public long getGrantedServiceValue();
}
