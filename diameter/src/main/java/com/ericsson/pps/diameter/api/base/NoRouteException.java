package com.ericsson.pps.diameter.api.base;

/**
 * Exception that indicates that no connection
 * to the given realm could be found.
 * 
 */
public class NoRouteException extends Exception {
  /**
   * Constructor - creates a message exception with a message.
   * @param message Exception message.
   */
  public NoRouteException(String message) {
    super(message);
  }
  
  /**
   * Constructor - creates a message exception without a message.
   */
  public NoRouteException() {
    super();
  }
}
