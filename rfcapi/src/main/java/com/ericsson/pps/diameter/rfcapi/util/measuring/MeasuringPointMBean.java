package com.ericsson.pps.diameter.rfcapi.util.measuring;

public interface MeasuringPointMBean {

    public long getValue();

    public void clearValue();

    /** 
     * returns value per unit (defined in setUnit) 
     * in interval if less than interval (default 1s)
     * is calculated, than previous value is regenerated*/
    public double getValuePerUnit();

    /** recalculation interval default 1sec */
    public void setInterval(long interval);
    public long getInterval();
    
    /** sets value unit, this here will be relation between value 
     * and time (x value per sec for example) */
    public void setUnit(long unit);

    /** 
     * returns value unit, this here will be relation between value 
     * and time (x value per sec for example)
     */
    public long getUnit();

    /**
     * Length in milliseconds of the window used for the last rate.
     */
    public long getLastTimeDiff();

}
