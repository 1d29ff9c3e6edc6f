package com.ericsson.pps.diameter.api.base;

/**
 * Event is a class that is added to the event queue. It contains information
 * about the status of the connection and received messages. Each event is
 * prioritized in the priority queue to ensure that status events are handled
 * before incoming messages. It also ensures that incoming messages are handled
 * before new messages are sent from the stack. It is useful when the events
 * from several ports are added to a single event queue.
 */
public class Event implements Comparable {

  /**
   * Event type constant. Peer disconnected.
   */
  public final static int disconnected = 0;
  
  /**
   * Event type constant. Timeout.
   */
  public final static int timeout = 1;
  
  /**
   * Event type constant. System shutdown.
   */
  public final static int systemShutdown = 2;
  
  /**
   * Event type constant. Received garbage.
   */
  public final static int receivedGarbage = 3;
  
  /**
   * Event type constant. Error.
   */
  public final static int error = 4;
  
  /**
   * Event type constant. Received message.
   */
  public final static int receivedMessage = 5;
  
  /**
   * Event type constant. Send message.
   */
  public final static int sendMessage = 6;
  
  /**
   * Event type constant. Receive Disconnect-Peer-Request.
   */
  public final static int recDpr = 7;
  
  /**
   * Event type constant. Receive Disconnect-Peer-Answer.
   */
  public final static int recDpa = 8;
  
  /**
   * Event type constant. Receive Device-Watchdog-Request.
   */
  public final static int recDwr = 9;
  
  /**
   * Event type constant. Receive Device-Watchdog-Answer.
   */
  public final static int recDwa = 10;
  
  /**
   * Event type constant. Receive Capabilities-Exchange-Request.
   */
  public final static int recCer = 11;

  /**
   * Event type constant. Receive Capabilities-Exchange-Answer.
   */
  public final static int recCea = 12;

  /**
   * Event type constant. Peer connected.
   */
  public final static int connect = 13;

  /*** Priority constants below ***/
  
  /**
   * Event priority constant for internal (system) events.
   */
  public static final int PRIORITY_INTERNAL_EVENT = 100;
  
  /**
   * Event priority constant for answer messages.
   */
  public static final int PRIORITY_ANSWER = 50;

  /**
   * Event priority constant for incoming request messages.
   */
  public static final int PRIORITY_INCOMMING = 40;

  /**
   * Event priority constant for outgoing messages.
   */
  public static final int PRIORITY_OUTGOING = 10;

  /**
   * Contains the timestamp for when the event was created.
   */
  long myTimestamp = 0;

  /**
   * Event type.
   */
  int myType;
  
  /**
   * Contains the priority of the event. Used to place the event in the queue at
   * the appropriate position.
   */
  int myPriority = 10;
  
  /**
   * Additional information in this event.
   */
  Object myInformation = null;

  /**
   * Constructor - creates a simple event of specified type.
   */
  public Event(int type) {
    // Priority keeps its default of 10, the same as PRIORITY_OUTGOING.
    myType = type;
    myTimestamp = System.currentTimeMillis();
  }

  /**
   * Constructor - creates an event of specified type with specified priority.
   */
  public Event(int type, int priority) {
    myType = type;
    myPriority = priority;
    myTimestamp = System.currentTimeMillis();
  }
  
  /**
   * Constructor - creates an event of specified type with specified priority
   * and additional information.
   */
  public Event(int type, int priority, Object information) {
    myType = type;
    myPriority = priority;
    myInformation = information;
    myTimestamp = System.currentTimeMillis();    
  }

  /**
   * Interpret the event and return an event-type. Subclasses may reinterpret
   * the type; this implementation returns it unchanged.
   * @return The event type.
   */
  public int interpret() {
    return myType;
  }

  /**
   * Return the event-type
   * @return The event type.
   */
  public int getType() {
    return myType;
  }

  /**
   * Returns a description with the event type and priority.
   * @return The event description.
   */
  public String toString() {
    String eventDesc = "";
    String eventType = "";
    
    // Unknown types leave eventType empty, giving "type = , ".
    switch(myType) {
      case disconnected: eventType = "disconnected"; break;
      case timeout: eventType = "timeout"; break;
      case systemShutdown: eventType = "systemShutdown"; break;
      case receivedGarbage: eventType = "receivedGarbage"; break;
      case error: eventType = "error"; break;
      case receivedMessage: eventType = "receivedMessage"; break;
      case sendMessage: eventType = "sendMessage"; break;
      case recDpr: eventType = "recDpr"; break;
      case recDpa: eventType = "recDpa"; break;
      case recDwr: eventType = "recDwr"; break;
      case recDwa: eventType = "recDwa"; break;
      case recCer: eventType = "recCer"; break;
      case recCea: eventType = "recCea"; break;
      case connect: eventType = "connect";break;  
    }
    
    eventDesc += "type = " + eventType + ", ";
    
    eventDesc += "priority = " + myPriority;
    
    return eventDesc;
  }

  /**
   * Orders events by descending priority, then by ascending creation time.
   * @param o The event to compare with.
   * @return Negative, zero or positive as this event sorts before, equal to or after the other.
   */
  public int compareTo(Object o) {
    // Higher priority sorts first: other minus this is negative when this event's priority is
    // larger, for example 50 against 10 gives -40.
    int diff = ((Event) o).myPriority - this.myPriority;
    if (diff==0) {
      // The long difference is cast to int, so timestamps more than about 24 days apart can
      // overflow and reverse the order.
      diff = (int) (this.myTimestamp - ((Event) o).myTimestamp);
    }
    return diff;
  }

  /**
   * Get the information member variable.
   * @return Event information (or null if not set).
   */
  public Object getInformation() {
    return myInformation;
  }
}
