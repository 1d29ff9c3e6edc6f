/*
 * Management view of a connection's send-queue length and its average queue wait in milliseconds.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

public interface AbstractConnectionMXBean {

    int getQueueSize();
    
    double getQueueTimeAvg();
}
