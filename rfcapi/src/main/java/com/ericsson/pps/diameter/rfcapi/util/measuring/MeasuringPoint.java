package com.ericsson.pps.diameter.rfcapi.util.measuring;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class MeasuringPoint implements MeasuringPointMBean {

    public static final int Nano2Ms = 1000000;
    /**
     * The counter may be shared with other code that increments it; this class only reads and
     * resets it.
     */
    protected final AtomicLong value; // nanoseconds (if used for timing)
    ReentrantLock  calculationLock = new ReentrantLock();
    long lastValue = 0;
    long lastTime = System.currentTimeMillis();
    long lastTimeDiff = 0;
    
    long interval =1000;
    long unit = interval;
    double vpu = 0;

    /** Constructor with shared or private counter. */
    public MeasuringPoint(AtomicLong value) {
        this.value = value;
    }

    /** Returns the current counter value. */
    public long getValue() {
        return value.get();
    }

    /**
     * Resets the counter to zero.
     */
    public void clearValue() {
        value.set(0);
    }

    /**
     * Returns the value per unit, recalculated at most once per interval.
     */
    public double getValuePerUnit() {
        long nowTime = System.currentTimeMillis();
        // calculate only if interval from last calculation is expired
        if((lastTime+interval) < nowTime && calculationLock.tryLock())
            try {
                long currentValue = getValue();
                long actValue = currentValue-lastValue;
                long timeDiff = nowTime-lastTime;
                // Rate scaled to unit milliseconds, e.g. 500 events over 2000 ms with unit 1000
                // gives 250 per second.
                vpu=((double)actValue)/((double)timeDiff)*((double)unit);
                lastValue = currentValue;
                lastTime=nowTime;
                lastTimeDiff = timeDiff;
            }finally {
                calculationLock.unlock();
            }
        
        return vpu;
    }

    /**
     * returns recalculation interval
     */
    public long getInterval() {
        return interval;
    }

    /**
     * set recalculation interval (default 1sec)
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * returns recalculation unit.
     */
    public long getUnit() {
        return unit;
    }

    /**
     * Set recalculation unit, return value will be in value/unit relation
     */
    public void setUnit(long unit) {
        this.unit = unit;
    }

    /**
     * Returns the time difference used during last recalculation. If this
     * equals to unit, than the result is straight. Otherwise it is linear
     * interpolation
     */
    public long getLastTimeDiff() {
        return lastTimeDiff;
    }

}
