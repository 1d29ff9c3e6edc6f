package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

/**
 * Management view of one peer's request queue.
 */
public interface PeerMXBean {
    /**
     * Get the size of the request queue.
     * 
     * @return The queue size value.
     */
    public int getQueueSize();

    /**
     * Get average queue time.
     * 
     * @return current average queue time
     */
    public double getAvgQueueTime();
}
