/*
 * Reads a nanosecond counter as whole milliseconds, truncating: 2,500,000 ns reads as 2.
 */
package com.ericsson.pps.diameter.rfcapi.util.measuring;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class MeasuringPointMs extends MeasuringPoint {
    public MeasuringPointMs(AtomicLong value) {
        super(value);
    }
    /**
     * The parent's getValuePerUnit calls this method, so its rates are computed from millisecond
     * values.
     */
    public long getValue() {
        return TimeUnit.NANOSECONDS.toMillis(super.getValue());
    }

}
