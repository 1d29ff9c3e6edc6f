package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * MessageEvent is a specialized Event. Message events keep the DiameterMessage
 * in memory, so that CER, CEA and DPR messages can be processed
 */
public class MessageEvent extends Event {

  DiameterMessage myMessage;

  /**
   * @param type Event type
   * @param message Diameter message
   */
  public MessageEvent(int type, DiameterMessage message) {
    super(type);
    myMessage = message;
  }

  /**
   * @param type Event type
   * @param message Diameter message
   * @param priority Priority
   */
  public MessageEvent(int type, DiameterMessage message, int priority) {
    super(type, priority);
    myMessage = message;
  }

  /**
   * MessageEvent uses this method to determine the correct event type for
   * CER/CEA and DPR/DPA
   */
  public int interpret() {
    // Only receivedMessage events are reclassified; other types are returned unchanged.
    if (myType == Event.receivedMessage) {
      // Any command other than CER/CEA or DPR/DPA stays receivedMessage.
      switch (myMessage.getCommandCode()) {
        case 257: // Capabilities-Exchange
          if (myMessage.isRequest()) {
            // The type is overwritten, so later calls to interpret, getType and toString all see
            // the refined type.
            myType = Event.recCer;
          } else {
            myType = Event.recCea;
          }
          break;
        case 282: // Disconnect-Peer
          if (myMessage.isRequest()) {
            myType = Event.recDpr;
          } else {
            myType = Event.recDpa;
          }
          break;
        default:
          break;
      }
    }
    return myType;
  }

  public int getType() {
    return myType;
  }

  public DiameterMessage getMessage() {
    return myMessage;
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
    return "type = " + typeString + ": " + myMessage;
  }
}
