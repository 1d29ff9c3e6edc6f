package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

import java.util.concurrent.BlockingQueue;

/**
 * Interface for the implementation of classes providing event queues for given DiameterUris. 
 * 
 */
public interface EventQueueFactory {
    /**
     * Create a new queue
     * 
     * @param key
     *            Diameter uri
     * @param size
     *            queue size
     * @return new queue
     */
    public <T> BlockingQueue<T> createQueue(DiameterUri key, final int size);
}
