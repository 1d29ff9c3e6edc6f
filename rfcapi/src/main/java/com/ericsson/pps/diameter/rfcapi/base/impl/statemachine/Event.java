package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

/**
 * This class represents some event, either external or internal, that the peer
 * can receive.
 */
public class Event implements Comparable<Event> {

  /**
   * Event type codes; 9 and 10 are not defined and reach the default branch in
   * PeerState.processEvent.
   */
  public static final int disconnected = 0;
  public static final int timeout = 1;
  public static final int systemShutdown = 2;
  public static final int receivedGarbage = 3;
  public static final int error = 4;
  public static final int receivedMessage = 5;
  public static final int sendMessage = 6;
  public static final int recDpr = 7;

  public static final int recDpa = 8;

  public static final int recCer = 11;
  public static final int recCea = 12;
  public static final int connect = 13;

  public static final int connCer = 14;
  /**
   * Internal events have a priority of 100
   */
  public static final int PRIORITY_INTERNAL_EVENT = 100;
  /**
   * Answer messages have a priority of 50
   */
  public static final int PRIORITY_ANSWER = 50;
  /**
   * Incoming messages have a priority of 40
   */
  public static final int PRIORITY_INCOMMING = 40;
  /**
   * Outgoing messages have a priority of 10
   */
  public static final int PRIORITY_OUTGOING = 10;
  protected int myType;
  long myTimestamp = 0;
  /**
   * Events built without a priority are treated as outgoing, the lowest priority.
   */
  int myPriority = PRIORITY_OUTGOING;
  Object myInformation = null;
  /** For statistic purposes: nanoseconds the event spent in queue. */
  private long nanoTimeInQueue;

  public Event(int type) {
    myType = type;
    myTimestamp = System.currentTimeMillis();
  }

  public Event(int type, int priority) {
    myType = type;
    myPriority = priority;
    myTimestamp = System.currentTimeMillis();
  }

  public Event(int type, int priority, Object info) {
    myType = type;
    myPriority = priority;
    myInformation = info;
    myTimestamp = System.currentTimeMillis();
  }

  /**
   * Returns the event type the state machine should act on. Subclasses may
   * override this to determine a more specific event type.
   */
  public int interpret() {
    return myType;
  }

  public int getType() {
    return myType;
  }

  public String toString() {
    String typeString = "";
    switch (myType) {
      case disconnected:
        typeString = "disconnected";
        break;
      case timeout:
        typeString = "timeout";
        break;
      case systemShutdown:
        typeString = "systemShutdown";
        break;
      case receivedGarbage:
        typeString = "receivedGarbage";
        break;
      case error:
        typeString = "error";
        break;
      case receivedMessage:
        typeString = "receivedMessage";
        break;
      case sendMessage:
        typeString = "sendMessage";
        break;
      case recDpr:
        typeString = "recDpr";
        break;
      case recDpa:
        typeString = "recDpa";
        break;
      case recCer:
        typeString = "recCer";
        break;
      case recCea:
        typeString = "recCea";
        break;
      case connect:
        typeString = "connect";
        break;
      case connCer:
        typeString = "connCer";
        break;
    }
    return "type = " + typeString + ", priority = " + myPriority;
  }

  public int compareTo(Event other) {
    // Higher priority sorts first: an answer (50) against an outgoing event (10) gives -40 for the
    // answer.
    int diffPri = other.myPriority - myPriority;
    if (diffPri == 0) {
      // Equal priority falls back to creation time, oldest first; the long difference is cast to
      // int, so very distant timestamps can wrap.
      return (int) (myTimestamp - other.myTimestamp);
    }
    return diffPri;
  }

  @Override
  public boolean equals(Object obj) {
    if (null != obj && obj instanceof Event) {
      // Equality follows ordering: two events with the same priority and timestamp are equal even
      // if type or content differ.
      return compareTo((Event) obj) == 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal events hash alike.
    return (int) ((31 + myPriority) * (31l + myTimestamp));
  }

  public Object getInformation() {
    return myInformation;
  }

  /**
   * Used for statistics only.
   * 
   * @param timeInQueue Nanoseconds spent in queue
   */
  public void setTimeInQueue(long timeInQueue) {
    nanoTimeInQueue = timeInQueue;
  }

  /**
   * Used for statistics only.
   * 
   * @return Nanoseconds spent in queue
   */
  public long getTimeInQueue() {
    return nanoTimeInQueue;
  }
}
