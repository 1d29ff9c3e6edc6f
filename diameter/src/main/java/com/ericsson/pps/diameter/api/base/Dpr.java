package com.ericsson.pps.diameter.api.base;

/**
 * This class represents a Diameter Disconnect Peer Request. It is created
 * either from the information in an internally generated Diameter Disconnect
 * Peer Request or from a message read from a
 * peer. Internally by the Diameter stack, this class is used when a Diameter
 * Disconnect Peer Request is received from a peer.
 */
public class Dpr {
  /**
   * Reference to the Diameter message represented by this object.
   */
  DiameterMessage myMessage;

  /**
   * Constructor - creates a Diameter Disconnect Peer Request from local configuration.
   * @param disconnectCause The cause for breaking the connection.
   */
  public Dpr(int disconnectCause) {
    // Command code 282 with the request bit set is exactly what Dpr(DiameterMessage) accepts, so a
    // locally built DPR passes that check.
    myMessage = new DiameterMessage(282);
    myMessage.setRequestBit(true);
    
    Avp originHost = new Avp(264);
    originHost.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(originHost);
    
    Avp originRealm = new Avp(296);
    originRealm.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(originRealm);    
    
    // The disconnect cause is written as given, with no range check.
    Avp disconnectCauseAvp = new Avp(273);
    disconnectCauseAvp.setData(disconnectCause);
    myMessage.add(disconnectCauseAvp);
  }
  
  /**
   * Constructor - creates a Diameter Disconnect Peer Request from a Diameter Message.
   * @throws BadMessageException if the message is not a Diameter Disconnect Peer Request.
   */
  public Dpr(DiameterMessage message) throws BadMessageException {
    myMessage = message;

    // Same command code as the answer; only the request bit tells a DPR apart from a DPA.
    if (!message.isRequest() || message.getCommandCode() != 282) {
      throw new BadMessageException(message, "Not a Disconnect Peer Request");      
    }
    
    return;
  }

  /**
   * Returns the underlying DiameterMessage object.
   * @return DiameterMessage The underlying Diameter Message object.
   */
  public DiameterMessage getMessage() {
    return myMessage;
  }

  /**
   * Creates a Diameter Disconnect Peer Answer for this Diameter Disconnect Peer Request.
   * This method only sets Result-Code and Error Message in the DPA.
   * @param resultCode The result code to set in the DPA.
   * @param errorMessage The error message to set in the DPA.
   * @return The Diameter Disconnect Peer Answer for this request.
   */
  public Dpa createReply(int resultCode, String errorMessage) {
    // The reply copies this request's header, so it must be created from the received DPR, not
    // from a fresh message.
    return new Dpa(this, resultCode, errorMessage);
  }

  /**
   * Returns the Origin-Host AVP value. This AVP is mandatory so it should be present.
   * @return The Origin-Host
   * @throws BadMessageException if the AVP is not found.
   */
  public String getOriginHost() throws BadMessageException {
    Avp avp = myMessage.getAvp(264); // Origin-Host
    if (avp == null) throw new BadMessageException(myMessage, "Origin-Host AVP not found.");

    String originHost = null;
    try {
      originHost = avp.getAsUTF8String();
    } catch (AvpDataException e) {
      /* Should never happen */
      throw new BadMessageException(myMessage, e.getMessage());
    }

    return originHost;
  }

  /**
   * Returns the Origin-Realm AVP value. This AVP is mandatory so it should be present.
   * @return The Origin-Realm
   * @throws BadMessageException if the AVP is not found.
   */
  public String getOriginRealm() throws BadMessageException {
    Avp avp = myMessage.getAvp(296); // Origin-Realm
    if (avp == null) throw new BadMessageException(myMessage, "Origin-Realm AVP not found.");

    String originRealm = null;
    try {
      originRealm = avp.getAsUTF8String();
    } catch (AvpDataException e) {
      /* Should never happen */
      throw new BadMessageException(myMessage, e.getMessage());
    }

    return originRealm;
  }
  
  /**
   * Returns the Disconnect-Cause AVP value. This AVP is mandatory so it should
   * be present.
   * @return The Disconnect-Cause
   * @throws BadMessageException if the AVP is not found.
   */
  public int getDisconnectCause() throws BadMessageException {
    // The cause is read with getAsInt, as it was written with the int form of setData.
    Avp avp = myMessage.getAvp(273); // Disconnect-Cause
    if (avp == null) throw new BadMessageException(myMessage, "Disconnect-Cause AVP not found.");
    int res = 0;
    try {
      res = avp.getAsInt();
    } catch (AvpDataException e) {
      /* Should never happen. */
      throw new BadMessageException(myMessage, e.getMessage());
    }
    return res;
  }
}
