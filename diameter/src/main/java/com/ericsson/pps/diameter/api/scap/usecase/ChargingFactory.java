package com.ericsson.pps.diameter.api.scap.usecase;

import com.ericsson.pps.diameter.api.scap.usecase.impl.ChargingUsecaseFactoryImpl;

/**
 * The factory creates an ChargingUsecaseFactory.
 */
public class ChargingFactory {
    /**
     * Private so that use goes through the static factory method alone.
     */
    private ChargingFactory() {
    }

    /**
     * Returns a new ChargingUsecaseFactory instance.
     * @return a new ChargingUsecaseFactory instance
     */
    public static ChargingUsecaseFactory createUsecaseFactory() {
        // A new factory each call; the factory holds no state, so callers may keep or discard it
        // freely.
        return new ChargingUsecaseFactoryImpl();
    }
}
