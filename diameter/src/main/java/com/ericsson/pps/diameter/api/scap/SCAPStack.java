package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.DiameterRequestListener;
import com.ericsson.pps.diameter.api.base.DiameterStack;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;
import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;

/**
 * SCAP Stack is the "kernel" of the SCAP Diameter Application.
 * It takes care of handling incoming SCAP/Diameter messages
 * and deals with the message listeners that will handle requests
 * by higher-level application servers.
 */
public class SCAPStack
  implements DiameterRequestListener
{
  // Application IDs
  public static final int ERICSSON_VENDOR_ID = 193;
  /**
   * Both ApplicationId fields below are built from this value together with VENDOR_ID, so changing
   * it changes what is advertised in capability exchange.
   */
  public static final int SCAP_APPLICATION_ID = 19302;

  // AVP codes
  public static final int ABNORMAL_TERMINATION_REASON  = 600,
                          ACCT_CORRELATION_ID          = 605,
                          CHECK_BALANCE_RESULT         = 614,
                          COST                         = 603,
                          COST_INFORMATION             = 604,
                          CURRENCY_CODE                = 544,
                          EXPONENT                     = 616,
                          FINAL_UNIT_INDICATION        = 601,
                          GRANTED_SERVICE_UNIT         = 602,
                          ORIGINAL_SUBSCRIPTION_ID     = 559,
                          PRICING_ENQUIRY_INDICATION   = 605,
                          REQUESTED_ACTION             = 615,
                          REQUESTED_SERVICE_UNIT       = 606,
                          SERVICE_PARAMETER_INFO       = 607,
                          SERVICE_PARAMETER_TYPE       = 608,
                          SERVICE_PARAMETER_VALUE      = 609,
                          SUBSCRIPTION_ID              = 553,
                          SUBSCRIPTION_ID_DATA         = 554,
                          SUBSCRIPTION_ID_TYPE         = 555,
                          EVENT_TIMESTAMP              = 610,
                          UNIT_TYPE                    = 611,
                          UNIT_VALUE                   = 612,
                          USED_SERVICE_UNIT            = 613,
                          VALUE_DIGITS                 = 617,
                          USED_AMOUNT                  = 806,
                          DEDUCTED_AMOUNT              = 807,
                          RESULT_REASON_CODE           = 900;

  /**
   * Used as the vendor id of every AVP these classes build and of both ApplicationId fields; it
   * equals ERICSSON_VENDOR_ID.
   */
  public static final int VENDOR_ID                    = 193;

  // Data values
  public static final int END_USER_MSISDN              = 0,
                          END_USER_IMSI                = 1,
                          END_USER_SIP_URL             = 2,
                          END_USER_NAI                 = 3,
                          END_USER_PRIVATE             = 4,
                          DIRECT_DEBITING              = 0,
                          REFUND_ACCOUNT               = 1,
                          CHECK_BALANCE                = 2,
                          PRICE_ENQUIRY                = 3,
                          EVENT_RECORD                 = 1,
                          START_RECORD                 = 2,
                          INTERIM_RECORD               = 3,
                          STOP_RECORD                  = 4,
                          SERVICE_ELEMENT_TERMINATION  = 0,
                          CONNECTION_TO_USER_BROKEN    = 1,
                          COST_INFO                    = 604,
                          ENOUGH_CREDIT                = 0,
                          NO_CREDIT                    = 1;

  /**
   * private Logger
   */
  private DiameterLogger logger = DiameterLogger.getLogger( "com.ericsson.pps.diameter.api.scap");


  /**
   * Handler used to call higher level Diameter applications that will
   * process incoming requests and generate direct response to those requests.
   */
  public static interface SCAPMessageListener
  {
    /**
     * This method is called whenever a request is received and the listener will
     * generate a response to that request.
     *
     * @param scapMsg A SCAP Accounting-Request message received from the Diameter Stack
     * @return A SCAP Accounting-Answer message created by a SCAP compliant 
     *         server to the received Diameter request
     */
    public SCAPAca receiveRequest(SCAPAcr scapMsg);
  }
  
  // Stack reference
  private DiameterStack stack;
  /**
   * Never assigned in the code shown here.
   */
  private String sourceRealm;

  
  /**
   * This constructor is called at startup of a server-side Diameter stack.
   * the passed MessageListener will be used to handle incoming requests.
   *
   * @param scapMsgListenerM Instance of the MessageListener class to handle the incoming requests.
   * @throws ApplicationAlreadyInUseException 
   */
  public SCAPStack( SCAPMessageListener scapMsgListenerM) throws ApplicationAlreadyInUseException
  {
    // With a null listener the instance is inert: no stack reference is taken, nothing is
    // registered, and processRequest answers null. Calling shutDown on such an instance throws
    // NullPointerException because stack is still null.
    if (scapMsgListenerM == null)
      return;
    
    // Must be set before the listener is added to the stack, since processRequest can be called as
    // soon as addRequestListener returns.
    this.scapMsgListenerM = scapMsgListenerM;
    
    stack = DiameterStack.getInstance();
    // Only the plain application id is listened on; requests arriving under
    // additionalApplicationId reach no listener from this class.
    stack.addRequestListener(this, applicationId);
 
    // Registration with OwnPeerInfo comes after the listener is in place, so the peer never
    // advertises the application before it can be served.
    registerApplication();
  }

  /*
   * This method is called when this JVM is placed in client mode.
   */
  public static void useAsClient()
  {
    // A client only needs the application ids advertised; it installs no request listener.
    registerApplication();
  }
  
  /**
   * This method registers the SCAP application with the OwnPeerInfo.
   */
  public static void registerApplication()
  {
    // Add Diameter Application to Peer Info.
    OwnPeerInfo.getInstance().addApplication(applicationId);
    // Both ids are advertised: one with third argument 0 and one with the application id repeated.
    // Each call adds again, so calling this twice may add duplicates, depending on OwnPeerInfo.
    OwnPeerInfo.getInstance().addApplication(additionalApplicationId);
  }
  
  /**
   * This method is called whenever the stack is about to be deactivated.
   * It only logs the deactivation.
   */
  private void deRegisterApplication()
  {
    // Never called from the code shown here.
    logger.partial("SCAPStack deactivated");
  }
  
  /**
   * This method shuts down the SCAP Application.
   * It removes the request listener from the stack.
   * 
   * @throws IOException
   */
  public synchronized void shutDown() throws IOException
  {
    logger.partial("Shutting down SCAPStack");
    // Only the listener is removed; the ids added to OwnPeerInfo stay registered.
    stack.removeRequestListener(this, applicationId);
  }
  
  /**
   * The Diameter Stack will call the processRequest() method when a Diameter message
   * has arrived and needs to be handled.
   * If this method returns a non-null Diameter message, then that message is sent back
   * to the peer that originated the request.
   *
   * @param message Incoming Diameter message.
   * @return Outgoing Diameter Answer message.
   */
  public DiameterMessage processRequest( DiameterMessage message)
  {
    // Returning null sends no answer back to the peer.
    if (scapMsgListenerM == null)
      return null;

    SCAPAcr acr = new SCAPAcr();
    acr.setDiameterMessage(message);

    // 271 is the Diameter Accounting command code; any other command is answered at once with
    // result code 3001 and never reaches the listener.
    if ( acr.getDiameterMessage().getCommandCode() != 271)
    {
      SCAPAca aca = new SCAPAca( acr, 3001);
      return aca.getDiameterMessage();
    }

    // Take the request to the Message Listener
    SCAPAca aca = scapMsgListenerM.receiveRequest(acr);
    
    // A listener may return null to suppress the answer entirely.
    if (aca==null)
      return null;
    
    return aca.getDiameterMessage();
  }
  
  // SCAP Application ID (used during a Capability-Exchange)
  private static ApplicationId additionalApplicationId = new ApplicationId( VENDOR_ID, SCAP_APPLICATION_ID, SCAP_APPLICATION_ID);
  /**
   * Declared after the constructor but initialised when the class loads, so it is ready before any
   * constructor or static method uses it.
   */
  private static ApplicationId applicationId = new ApplicationId( VENDOR_ID, SCAP_APPLICATION_ID, 0);

  // Reference to the Listener for incoming requests
  private SCAPMessageListener scapMsgListenerM = null;


}
