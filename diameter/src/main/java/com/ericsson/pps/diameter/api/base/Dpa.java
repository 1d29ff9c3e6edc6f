package com.ericsson.pps.diameter.api.base;

/**
 * This class represents a Diameter Disconnect Peer Answer.
 * It is created either from an internally generated Diameter Disconnect Peer Request
 * (via the copy constructor) or from a message read from a peer.
 * Internally by the Diameter stack, this class is used when a Diameter Disconnect
 * Peer Request is received from a peer.
 */
public class Dpa {
  /**
   * Reference to the Diameter message represented by this object.
   */
  DiameterMessage myMessage;
  
  /**
   * Constructor - creates a Disconnect Peer Answer from a Diameter Message.
   * @throws BadMessageException if the message is not a Disconnect Peer Answer.
   */
  public Dpa(DiameterMessage message) throws BadMessageException {
    // The message is stored before validation, so the exception is built from the offending
    // message and can report it.
    myMessage = message;

    // A DPA shares command code 282 with the DPR and differs only by the cleared request bit, so
    // both checks are needed.
    if (message.isRequest() || message.getCommandCode() != 282) {
      throw new BadMessageException(message, "Not a Disconnect Peer Answer");      
    }
    
    return;
  }
  
  /**
   * Constructor - creates a Diameter Disconnect Peer Answer from a received Diameter Disconnect Peer Request.
   * The constructor sets the given result code and adds all necessary AVPs.
   * @param request The received Diameter Disconnect Peer Request.
   * @param resultCode Result code to set in the DPA.
   * @param errorMessage Error message to set in the DPA.
   */
  public Dpa(Dpr request, int resultCode, String errorMessage) {
    //Create a new answer with the header and session ID of the request.
    myMessage = request.getMessage().copyHeader();
    // copyHeader keeps the request's identifiers, so the answer can be matched to the request;
    // clearing the request bit turns it into an answer.
    myMessage.setRequestBit(false);
    
    // Result-Code is added first, ahead of Origin-Host and Origin-Realm, the other mandatory AVPs.
    Avp resultCodeAvp = new Avp(268);
    resultCodeAvp.setData(resultCode);
    myMessage.add(resultCodeAvp);
    
    Avp originHost = new Avp(264);
    // The value is read from the singleton at construction time, so it is null if the own Diameter
    // URI was never configured.
    originHost.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(originHost);
    
    Avp originRealm = new Avp(296);
    originRealm.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(originRealm);
    
    // Error-Message is optional, so a null message leaves the AVP out entirely rather than adding
    // an empty one.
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
    // The first Result-Code AVP found is used; getResultCode throws rather than returning a
    // default because the AVP is mandatory.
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
   * Gets the extended error message.
   * @return The extended error message or null if no error message was found in the DPA.
   */
  public String getErrorMessage() {
    // Unlike the mandatory AVPs, absence is reported as null instead of an exception.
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
    // An existing Error-Message AVP is reused, so repeated calls overwrite the text rather than
    // adding duplicate AVPs.
    Avp avp = myMessage.getAvp(281);
    if (avp == null) {
      avp = new Avp(281);
      myMessage.add(avp);
    }
    avp.setData(error);
  }
}
