package com.ericsson.pps.diameter.api.base;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps track of all incoming requests from the peers. 
 *
 */
public class DuplicationHandler implements DuplicationHandlerInterface,Runnable {
  /**
   * Contains all the requests that have been recieved temporarily
   * this consists of the identifiers and the timestamps when recieved
   */
  private Hashtable duplicateRequests;
  
  /**
   * Value in duplicate requests hashtable
   */
  private class DuplicationQueueValue {
    private long myTime;
    private String myKey;
    private DiameterMessage myMessage;
    /**
     * Constructor
     * @param key - the request unique identifier
     * @param message - the stored message
     */
    public DuplicationQueueValue(String key, DiameterMessage message) {
      myTime = System.currentTimeMillis();
      myKey = key;
      myMessage = message;
    }
    
    /**
     * Get the time added to the queue
     * @return - returns the time added to the queue
     */
    long getTime() {
      return myTime;
    }
    
    /**
     * Get the key
     * @return - returns the key
     */
    String getKey() {
      return myKey;
    }

    /**
     * Get the message
     * @return the diameter message
     */
    DiameterMessage getMessage() {
      return myMessage;
    }
  }
  /**
   * Specifies if the thread is running and should not run or not
   */
  private boolean isRunning;
  /**
   * Contains the thread that does the walking and deleting
   */
  private Thread myThread;
  
  /**
   * Constructor
   */
  public DuplicationHandler() {
    isRunning = false;
    myThread = null;
    duplicateRequests = new Hashtable();
  }
  
  /**
   * Checks if a DiameterMessage has a duplicate in the duplicate queue. If
   * so the duplicate diameter message answer which was previously sent is 
   * returned.
   * @param message - the received request
   * @return the answer which was previously sent or null if non sent
   */
  public synchronized DiameterMessage checkForDuplicate(DiameterMessage message) {
    // Messages without a duplication key are never tracked: they are neither found here nor
    // stored.
    String key = message.getDuplicationKey();
    
    if (key == null) return null;
    
    DuplicationQueueValue value = (DuplicationQueueValue) duplicateRequests.get(key);
    
    if (value == null) return null;
    
    // The stored message is returned as is, so the caller receives the same object that was
    // stored.
    return value.getMessage();
  }
  
  /**
   * Stores the diameter message into the duplication queue
   * @param message - the diameter message
   */
  public synchronized void storeMessage(DiameterMessage message) {
    String key = message.getDuplicationKey();
    
    if (key == null) return;
    
    //add to list.
    DuplicationQueueValue value = new DuplicationQueueValue(key,message);
    // A second store under the same key replaces the entry and restarts its expiry time.
    duplicateRequests.put(key,value);
  }
  
  /**
   * Starts the duplication handler
   */
  public void start() {
    // Calling start twice has no effect while a thread exists; after stop a new thread can be
    // started.
    if (myThread == null) {
      myThread = new Thread(this);
      isRunning = true;
      myThread.setName("InternalDuplicationHandlerThread");
      myThread.start();
    }
  }
  
  /**
   * Stops the duplication handler
   */
  public void stop() {
    isRunning = false;
    if (myThread != null) {
      // Interrupting cuts the current wait short so the thread notices isRunning is false without
      // waiting a full walk interval.
      myThread.interrupt();
    }
    myThread = null;

    // Stopping discards every stored entry, so duplicates arriving after a restart are not
    // recognised.
    duplicateRequests.clear();
  }
  
  /**
   * Periodically removes expired entries from the duplication queue.
   */
  public void run() {
    while (isRunning) {
      synchronized(this) {
        try {
          // Waiting on this object releases the lock, so checkForDuplicate and storeMessage can
          // run between walks.
          wait(DiameterStack.getInstance().getTimeBetweenWalks());
        } catch (InterruptedException ie) {
          //Interrupted: skip this walk and recheck the running flag.
          continue;
        }
      }
      //Walk the duplication queue.
      Enumeration elem = duplicateRequests.elements();
      long currentTime = System.currentTimeMillis();
      while (elem.hasMoreElements()) {
        DuplicationQueueValue value = (DuplicationQueueValue) elem.nextElement();
        //Check if the time is expired
        if ((value.getTime() + DiameterStack.getInstance().getMaxTimeInDuplicationQueue()) <= currentTime) {
          //time is expired.
          duplicateRequests.remove(value.getKey());
        } 
      }
    }
  }
}
