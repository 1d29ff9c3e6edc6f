package com.ericsson.pps.diameter.rfcapi.base.impl;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.DuplicationHandlerInterface;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class checks for duplicate messages.
 * This is a thread that periodically cleans up the database of old outstanding
 * duplicate requests.
 * 
 */
public class DuplicationHandler implements DuplicationHandlerInterface,
    Runnable {

    /**
     * Maps duplication key to the stored message and its arrival time; guarded by this object's
     * monitor.
     */
    private final Map<String, DuplicationQueueValue> duplicateRequests = 
        new HashMap<String, DuplicationQueueValue>();
  
    private boolean isRunning = false;

    private Thread myThread = null;

    // Used to get the time between walks and the max time in the queue
    private final DiameterStack myDiameterStack;

    public DuplicationHandler(final DiameterStack theStack) {
        myDiameterStack = theStack;
    }

    /**
     * Returns a message if a duplicate already exists in the Duplication table.
     * Returns null otherwise.
     */
    public synchronized DiameterMessage checkForDuplicate(
            final DiameterMessage message) {
        // Messages without a duplication key are never stored, so they can never be reported as
        // duplicates.
        String key = message.getDuplicationKey();

        // Without a duplication key there is nothing to check
        if (null == key) {
            return null;
        }
        
        DuplicationQueueValue val = duplicateRequests.get(key);

        if (null == val) {
            return null;
        }
        else {
            return val.getMessage();
        }
    }

    /**
     * Stores a message in the duplication queue.
     * The positive side-effect of storing it in the queue
     * is that if a duplicate request arrives later, that duplicate request
     * can be discarded.
     */
    public synchronized void storeMessage(final DiameterMessage message) {
        String key = message.getDuplicationKey();

        if (null == key) {
            return;
        }
        
        // A second message with the same key replaces the first and restarts its age, so the entry
        // lives on.
        duplicateRequests.put(key, new DuplicationQueueValue(message));
    }

    /*
     * Simple start method
     */
    public void start() {
        // A second call while the thread exists does nothing; it is not synchronized with stop, so
        // concurrent start and stop calls can race.
        if (this.myThread == null) {
            this.myThread = new Thread(this);
            this.isRunning = true;
            this.myThread.setName("InternalDuplicationHandlerThread");
            this.myThread.start();
        }
    }

    /*
     * Simple stop method
     */
    public synchronized void stop() {
        this.isRunning = false;
        if (this.myThread != null) {
            this.myThread.interrupt();
        }
        // Dropping the reference lets a later start create a fresh thread.
        this.myThread = null;
        // Clearing the table means messages seen before a restart are not treated as duplicates
        // afterwards.
        duplicateRequests.clear();
    }

    /**
     * Thread that cleans up the duplicate list of old requests
     */
    public void run() {
        // The loop ends only when stop clears the flag; interrupting the wait alone just starts
        // another walk.
        while (this.isRunning) {
            synchronized (this) {
                try {
                    // wait releases the monitor, so checkForDuplicate and storeMessage can run
                    // between walks.
                    this.wait(this.myDiameterStack.ownPeer
                            .getTimeBetweenWalks());

                    long now = System.currentTimeMillis();

                    Iterator<DuplicationQueueValue> iter = duplicateRequests
                            .values().iterator();
                    while (iter.hasNext()) {
                        // An entry is removed once its age reaches the maximum; with a maximum of
                        // 30000 ms, an entry stored at time 1000 is dropped by the first walk at
                        // or after 31000.
                        if ((iter.next().getTime() + this.myDiameterStack.ownPeer
                                .getMaxTimeInDuplicationQueue()) <= now) {
                            // Request has timed out.
                            iter.remove();
                        }
                    }
                } catch (InterruptedException e) {
                    // Ignore this
                }
            }
        }
    }

}
