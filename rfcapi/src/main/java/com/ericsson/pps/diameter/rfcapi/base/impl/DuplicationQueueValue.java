package com.ericsson.pps.diameter.rfcapi.base.impl;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * This class is used besides a DiameterMessage in the database of outstanding
 * requests to keep track of the requests timeout.
 * 
 */
class DuplicationQueueValue {

    /**
     * The timestamp is taken when the entry is created, which is when storeMessage puts it in the
     * table.
     */
    private final long myTime = System.currentTimeMillis();

    private final DiameterMessage myMessage;

    public DuplicationQueueValue(final DiameterMessage message) {
        myMessage = message;
    }

    long getTime() {
        return myTime;
    }

    DiameterMessage getMessage() {
        return myMessage;
    }
}
