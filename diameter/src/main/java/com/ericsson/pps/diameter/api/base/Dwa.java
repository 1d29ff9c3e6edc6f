package com.ericsson.pps.diameter.api.base;

/**
 * This class represents a Diameter Device Watchdog Answer.
 * It is created either from an internally generated Diameter Device Watchdog
 * Request (via the copy constructor) or from a message read from a peer.
 * Internally by the Diameter stack, this class is used when a Diameter Device
 * Watchdog Answer is received from a peer.
 */
public class Dwa {
  /**
   * Reference to the Diameter message represented by this object.
   */
  DiameterMessage myMessage;
  
  /**
   * Constructor - creates a Device Watchdog Answer from a Diameter Message.
   * @throws BadMessageException if the message is not a Device Watchdog Answer.
   */
  public Dwa(DiameterMessage message) throws BadMessageException {
    myMessage = message;
    
    // A DWA shares command code 280 with the DWR, so the cleared request bit is what identifies it
    // as an answer.
    if (message.isRequest() || message.getCommandCode() != 280) {
      throw new BadMessageException(message, "Not a Device Watchdog Answer");
    }
  }
  
  /**
   * Constructor - creates a Diameter Device Watchdog Answer from a received Diameter Device Watchdog Request.
   * @param request The received Diameter Device Watchdog Request.
   * @param resultCode Result Code to set in the DWA.
   * @param errorMessage Extended Error Message to set in the DWA (can be NULL if not set.)
   */
  public Dwa(Dwr request, int resultCode, String errorMessage) {
    //Create a new answer with the header and sessionid of the request
    myMessage = request.getMessage().copyHeader();
    // The copied header keeps the request's identifiers so the peer can match the answer; clearing
    // the request bit marks it as an answer.
    myMessage.setRequestBit(false);
    
    Avp resultCodeAvp = new Avp(268);
    resultCodeAvp.setData(resultCode);
    myMessage.add(resultCodeAvp);
    
    Avp originHost = new Avp(264);
    originHost.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(originHost);
    
    Avp originRealm = new Avp(296);
    originRealm.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(originRealm);
    
    // Error-Message is optional; null leaves the AVP out.
    if (errorMessage != null) {
      Avp errorMessageAvp = new Avp(281);
      errorMessageAvp.setData(errorMessage);
      myMessage.add(errorMessageAvp);
    }
  }
  
  /**
   * Returns the underlying DiameterMessage object.
   * @return DiameterMessage The underlying Diameter Message object.
   */
  public DiameterMessage getMessage() {
    return myMessage;
  }
  
  /**
   * Returns the Result-Code AVP value.
   * This indicates whether the peer request was successful or not.
   * This is mandatory so it should be present.
   * @return The Result-Code
   * @throws BadMessageException if the AVP is not found.
   */
  public int getResultCode() throws BadMessageException {
    // Result-Code is mandatory, so absence is reported as an error rather than given a default.
    Avp avp = myMessage.getAvp(268); // Result-Code
    if (avp == null) throw new BadMessageException(myMessage,"Result-Code AVP not found.");
    
    int resultCode = 0;
    try {
      resultCode = avp.getAsInt();
    } catch (AvpDataException e) {
      /* Should never happen. */
      throw new BadMessageException(myMessage,e.getMessage());
    }
    
    return resultCode;
  }
  
  /**
   * Returns the Origin-Host AVP value.
   * This is mandatory so it should be present.
   * @return The Origin-Host
   * @throws BadMessageException if the AVP is not found.
   */
  public String getOriginHost() throws BadMessageException {
    Avp avp = myMessage.getAvp(264); // Origin-Host
    if (avp == null) throw new BadMessageException(myMessage,"Origin-Host AVP not found.");
    
    String originHost = null;
    try {
      originHost = avp.getAsUTF8String();
    } catch (AvpDataException e) {
      //Should never happen.
      throw new BadMessageException(myMessage,e.getMessage());
    }
    
    return originHost;
  }
  
  /**
   * Returns the Origin-Realm AVP value.
   * This is mandatory so it should be present.
   * @return The Origin-Realm
   * @throws BadMessageException if the AVP is not found.
   */
  public String getOriginRealm() throws BadMessageException {
    Avp avp = myMessage.getAvp(296); // Origin-Realm
    if (avp == null) throw new BadMessageException(myMessage,"Origin-Realm AVP not found.");
    
    String originRealm = null;
    try {
      originRealm = avp.getAsUTF8String();
    } catch (AvpDataException e) {
      //Should never happen
      throw new BadMessageException(myMessage,e.getMessage());
    }
    
    return originRealm;
  }
  
  /**
   * Returns the Origin-State-Id AVP value.
   * A changed Origin-State-Id indicates that the peer has been restarted.
   * If no value was found in the Origin-State-ID AVP, Integer.MAX_VALUE
   * is returned.
   * @return Origin-State-Id
   */
  public int getOriginStateId() {
    Avp avp = myMessage.getAvp(278); // Origin-State-Id
    // Integer.MAX_VALUE marks an absent Origin-State-Id, so a peer that really sends that value
    // cannot be told apart from one that sends none.
    if (avp == null) return Integer.MAX_VALUE;
    
    int stateId = Integer.MAX_VALUE;
    try {
      // If the value cannot be read, stateId keeps its Integer.MAX_VALUE default, the same as when
      // the AVP is absent.
      stateId = avp.getAsInt();
    } catch (AvpDataException e) {
      /* Unreadable value: fall back to Integer.MAX_VALUE. */
    }
    return stateId;
  }
  
  /**
   * Sets the value of the OriginStateId AVP. Should be set before
   * sending a message (if used).
   * @param originStateId The value to set in the Origin-State-ID AVP.
   */
  public void setOriginStateId(int originStateId) {
    // An existing Origin-State-Id AVP is reused, so setting it twice overwrites the value rather
    // than adding a second AVP.
    Avp avp = myMessage.getAvp(278);
    if (avp == null) {
      avp = new Avp(278);
      myMessage.add(avp);
    }
    avp.setData(originStateId);
  }

  /**
   * Gets the extended error message.
   * @return The extended error message or null if no error message was found in the DWA.
   */
  public String getErrorMessage() {
    Avp avp = myMessage.getAvp(281); // Error-Message
    if (avp == null) return null;
    
    try {
      return avp.getAsUTF8String();
    } catch (AvpDataException e) {
      /* Since the return value is not mandatory, a simple return of null should be ok. */
      return null;
    }
  }
  
  /**
   * Set the Extended error message.
   * @param error The error message.
   */
  public void setErrorMessage(String error) {
    // An existing Error-Message AVP is reused, so repeated calls replace the text.
    Avp avp = myMessage.getAvp(281);
    if (avp == null) {
      avp = new Avp(281);
      myMessage.add(avp);
    }
    avp.setData(error);
  }
}
