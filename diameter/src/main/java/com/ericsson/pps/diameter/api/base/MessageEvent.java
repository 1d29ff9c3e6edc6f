package com.ericsson.pps.diameter.api.base;

/**
 * An event that carries a Diameter message. It is added to the event queue
 * like any other event and prioritized accordingly.
 */
public class MessageEvent extends Event {
  /**
   * Contains the message when recieving from the peers.
   */
  DiameterMessage myMessage;

  /**
   * Constructor - creates a message event of specified type.
   *
   * @param type message type
   * @param message diameter message
   */
  public MessageEvent(int type, DiameterMessage message) {
    super(type);
    myMessage = message;
  }
  
  /**
   * Constructor - creates a message event of specified type and priority.
   *
   * @param type message type
   * @param message diameter message
   * @param priority message priority
   */
  public MessageEvent(int type, DiameterMessage message, int priority) {
    super(type, priority);
    myMessage = message;
  }
  
  /**
   * Interpret the event and return an event-type. This function also
   * reinterprets received messages to fit the diameter types of message.
   * The Diameter-messages that are of special interest to us are
   * Disconnect-Peer, Device-Watchdog and Capabilities-Exchange requests and
   * answers. If a message is one of those messages the method assigns an event
   * of type recDpr, recDpa, recDwr, recDwa, recCer or recCea respectively.
   *  
   * @return The event type.
   */
  public int interpret() {
    // Only receivedMessage events are retyped, and myType is overwritten, so a second call returns
    // the already retyped value.
    if (myType == Event.receivedMessage) {
      // Other command codes leave the type as receivedMessage.
      switch (myMessage.getCommandCode()) {
        case 280: // Device-Watchdog
          if (myMessage.isRequest()) {
            myType = recDwr;
          } else {
            myType = recDwa;
          }
          break;
        case 282: // Disconnect-Peer
          if (myMessage.isRequest()) {
            myType = recDpr;
          } else {
            myType = recDpa;
          }
          break;
        case 257: // Capabilities-Exchange
          if (myMessage.isRequest()) {
            myType = recCer;
          } else {
            myType = recCea;
          }
          break;
      }
    }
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
   * Return the message of that belongs to the message type event
   * @return the DiameterMessage from the receive
   */
  public DiameterMessage getMessage() {
    return myMessage;
  }

  /**
   * Returns a description with the event type and the message.
   * @return The event description.
   */
  public String toString() {
    String message = "";
    String eventType = "";

    switch (myType) {
      case disconnected:
        eventType = "disconnected";
        break;
      case timeout:
        eventType = "timeout";
        break;
      case systemShutdown:
        eventType = "systemShutdown";
        break;
      case receivedGarbage:
        eventType = "receivedGarbage";
        break;
      case error:
        eventType = "error";
        break;
      case receivedMessage:
        eventType = "receivedMessage";
        break;
      case sendMessage:
        eventType = "sendMessage";
        break;
      case recDpr:
        eventType = "recDpr";
        break;
      case recDpa:
        eventType = "recDpa";
        break;
      case recDwr:
        eventType = "recDwr";
        break;
      case recDwa:
        eventType = "recDwa";
        break;
      case recCer:
        eventType = "recCer";
        break;
      case recCea:
        eventType = "recCea";
        break;
      case connect:
	eventType = "connect";
	break;
    }

    message += "type = " + eventType + ": ";

    // A null message is shown as "null" by string concatenation.
    message += myMessage;

    return message;
  }
}
