package com.ericsson.pps.diameter.api.base;

/**
 * This class only contains variables representing internal statistics that is
 * gathered by internal classes and methods inside the stack.
 * 
 */
public class InternalStatistics {
  /**
   * The size of the event queue.
   */
  public static int eventQueueSize = 0;
  
  /**
   * The size of the send queue.
   */
  public static int sendQueueSize = 0;
  
  /**
   * The size of the timeout queue.
   */
  public static int timeoutQueueSize = 0;
  
  /**
   * Weak indication of whether the application is answering or not.
   */
  public static boolean answerQueue = true;
  
  /**
   * Number of delayed sessions.
   */
  public static int delayedSessions = 0;
}
