package com.ericsson.pps.diameter.api.base;

/**
 * This class represents a Diameter Device Watchdog Request.
 * It is created either from local configuration or from a message read from a peer.
 * Internally by the Diameter stack, this class is used when a Diameter Device
 * Watchdog Request is received from a peer.
 */
public class Dwr {
  /**
   * Reference to the Diameter message represented by this object.
   */
  DiameterMessage myMessage;
  
  /**
   * Constructor - Creates a Device Watchdog Request from local configuration.
   */
  public Dwr() {
    // Origin-State-Id is not added here; callers add it with setOriginStateId before sending, if
    // it is used.
    myMessage = new DiameterMessage(280);
    myMessage.setRequestBit(true);
    
    Avp originHost = new Avp(264);
    originHost.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(originHost);
    
    Avp originRealm = new Avp(296);
    originRealm.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(originRealm);
  }
  
  /**
   * Constructor - creates a Device Watchdog Request from a Diameter Message.
   * @throws BadMessageException if the message is not a Device Watchdog Request.
   */
  public Dwr(DiameterMessage message) throws BadMessageException {
    myMessage = message;

    // Command code 280 is shared with the DWA; the request bit must be set for a DWR.
    if (!message.isRequest() || message.getCommandCode() != 280) {
      throw new BadMessageException(message, "Not a Device Watchdog Request");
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
   * Creates a Diameter Device Watchdog Answer (DWA) for this Device Watchdog Request (DWR).
   * This simply sets the Result-Code and Error Message AVPs in the resulting DWA.
   * @param resultCode The result code to set in the DWA.
   * @param errorMessage The error message to set in the DWA (or null if none should be set).
   * @return The Diameter Watchdog Answer (DWA) for this request.
   */
  public Dwa createReply(int resultCode, String errorMessage) {
    // The reply is built from this request's header, so the answer keeps the request's
    // identifiers.
    return new Dwa(this, resultCode, errorMessage);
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
      /* Should never happen. */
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
      /* Should never happen. */
      throw new BadMessageException(myMessage,e.getMessage());
    }
    
    return originRealm;
  }
  
  /**
   * Gets the Origin-State-ID AVP value.
   * Origin-State-ID is not mandatory in DWR, so it may be missing. Returned data
   * can be used to detect restart of a peer: a changed Origin-State-Id indicates
   * that the peer has been restarted.
   * @return Origin State ID or {@code Integer.MAX_VALUE} if not included in AVP.
   */
  public int getOriginStateId() {
    Avp avp = myMessage.getAvp(278); // Origin-State-Id
    // Integer.MAX_VALUE stands for an absent AVP, matching Dwa.getOriginStateId, so the two values
    // can be compared.
    if (avp == null) return Integer.MAX_VALUE;
    
    int originStateId = Integer.MAX_VALUE;
    try {
      originStateId = avp.getAsInt();
    } catch (AvpDataException e) {
      /* Unreadable value: fall back to Integer.MAX_VALUE. */
    }
    // If the value cannot be read, the Integer.MAX_VALUE default is returned unchanged.
    return originStateId;
  }
  
  /**
   * Set the origin state id. Should be called before sending the message.
   * @param id The id to set in the Origin-State-ID AVP.
   */
  public void setOriginStateId(int id) {
    // An existing AVP is reused, so the state id is overwritten rather than duplicated.
    Avp avp = myMessage.getAvp(278);
    if (avp == null) {
      avp = new Avp(278);
      myMessage.add(avp);
    }
    avp.setData(id);
  }
}
