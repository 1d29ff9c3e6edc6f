package com.ericsson.pps.diameter.api.base;

/**
 * Interface that has the functionality of the duplicate requests
 * holder.
 *
 */
public interface DuplicationHandlerInterface {

  /**
   * Checks if a DiameterMessage has a duplicate in the duplicate queue. If
   * so the duplicate diameter message answer which was previously sent is 
   * returned.
   * @param message - the received request
   * @return the answer which was previously sent or null if non sent
   */
  public DiameterMessage checkForDuplicate(DiameterMessage message);
  
  /**
   * Stores the diameter message into the duplication queue
   * @param message - the diameter message
   */
  public void storeMessage(DiameterMessage message);
  
  /**
   * Starts the duplication handler
   */
  public void start();
  
  /**
   * Stops the duplication handler
   */
  public void stop();
}
