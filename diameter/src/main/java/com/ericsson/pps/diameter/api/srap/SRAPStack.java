package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.DiameterRequestListener;
import com.ericsson.pps.diameter.api.base.DiameterStack;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;
import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;

/**
 * Listens for Diameter requests on the SRAP application and hands each accepted request to one
 * SRAPMessageListener.
 */
public class SRAPStack implements DiameterRequestListener {

	/**
	 * The vendor id that is used by the ericsson services.
	 */
	public static final int ERICSSON_VENDOR_ID = 193;

	/**
	 * The application id for SRAP.
	 */
	public static final int SRAP_APPLICATION_ID = 19310;

	/**
	 * AVP codes used within this package, all sent with VENDOR_ID. ACCT_CORRELATION_ID and
	 * PRICING_ENQUIRY_INDICATION share the code 605, so a switch on the code cannot tell them
	 * apart.
	 */
	public static final int ABNORMAL_TERMINATION_REASON = 600;
	public static final int ACCT_CORRELATION_ID = 605;
	public static final int CHECK_BALANCE_RESULT = 614;
	public static final int COST = 603;
	public static final int COST_INFORMATION = 604;
	public static final int COST_LIMIT = 702;
	public static final int CURRENCY_CODE = 544;
	public static final int EXPONENT = 616;
	public static final int FINAL_UNIT_INDICATION = 601;
	public static final int GRANTED_SERVICE_UNIT = 602;
	public static final int ORIGINAL_SUBSCRIPTION_ID = 559;
	public static final int PRICING_ENQUIRY_INDICATION = 605;
	public static final int REQUESTED_ACTION = 615;
	public static final int REQUESTED_SERVICE = 701;
	public static final int REQUESTED_SERVICE_UNIT = 606;
	public static final int SERVICE_PARAMETER_INFO = 607;
	public static final int SERVICE_PARAMETER_TYPE = 608;
	public static final int SERVICE_PARAMETER_VALUE = 609;
	public static final int SUBSCRIPTION_ID = 553;
	public static final int SUBSCRIPTION_ID_DATA = 554;
	public static final int SUBSCRIPTION_ID_TYPE = 555;
	public static final int EVENT_TIMESTAMP = 610;
	public static final int UNIT_TYPE = 611;
	public static final int UNIT_VALUE = 612;
	public static final int USED_SERVICE_UNIT = 613;
	public static final int USER_PARAMETER_INFO = 700;
	public static final int USER_PARAMETER_NAME = 710;
	public static final int USER_PARAMETER_FORMAT = 711;
	public static final int USER_PARAMETER_VALUE = 712;
	public static final int VALUE_DIGITS = 617;
	public static final int VENDOR_ID = 193;
	
	/*
     SRAP DEFINES
     */
    /* Subscription-Id-Type */
    public static final int END_USER_MSISDN  = 0;
    public static final int END_USER_IMSI    = 1;
    public static final int END_USER_SIP_URL = 2;
    public static final int END_USER_NAI     = 3;
    public static final int END_USER_PRIVATE = 4;

     /* Requested-Action */
    public static final int DIRECT_DEBITING  = 0;
    public static final int REFUND_ACCOUNT   = 1;
    public static final int CHECK_BALANCE    = 2;
    public static final int PRICE_ENQUIRY    = 3;

     /* Record types */
    public static final int EVENT_RECORD	 = 1;
    public static final int START_RECORD	 = 2;
    public static final int INTERIM_RECORD	 = 3;
    public static final int STOP_RECORD	 	 = 4;

     /* Abnormal-Termination-Reason */
    public static final int SERVICE_ELEMENT_TERMINATION = 0;
    public static final int CONNECTION_TO_USER_BROKEN   = 1;

     /* tags */
    public static final int COST_INFO   = 604;
   
     /* Check-Balance-Result */
    public static final int ENOUGH_CREDIT	 = 0;
    public static final int NO_CREDIT		 = 1;
    
	/**
	 * The log.
	 */
	private DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.SRAP");

	// The stack
	private DiameterStack stack;

	private String sourceRealm;

	/**
	 * Creates an instance that is used as client and server.
	 */
	public SRAPStack(SRAPMessageListener listener)
			throws ApplicationAlreadyInUseException {

		// With a null listener nothing is registered, stack stays null and shutDown will throw a
		// NullPointerException.
		if (listener == null)
			return;

		// The listener must be set before the request listener is added, because processRequest
		// reads it as soon as the stack can deliver requests.
		SRAPMsgListenerM = listener;
		stack = DiameterStack.getInstance();
		stack.addRequestListener(this, applicationId);
		registerApplication();

	}

	/**
	 * This method just registers the application id.
	 */
	public static void useAsClient() {

		// Only announces the application ids on the own peer; no request listener is added, so
		// incoming requests are not handled.
		registerApplication();

	}

	/**
	 * Registers the SRAP application ids with the own peer.
	 */
	public static void registerApplication() {

		// Register the application
		OwnPeerInfo.getInstance().addApplication(applicationId);
		// Both ids are added: one with a zero third argument and one with SRAP_APPLICATION_ID
		// repeated.
		OwnPeerInfo.getInstance().addApplication(additionalApplicationId);

	}

	/**
	 * Only logs; the application ids stay registered with the own peer.
	 */
	private void deRegisterApplication() {

		logger.partial("SRAPStack deactivated");

	}

	/**
	 * Shuts down the stack.
	 * 
	 */
	public synchronized void shutDown() throws IOException {

		logger.partial("Shutting down SRAPStack");
		// Only the listener is removed; the application ids added to the own peer stay in place.
		stack.removeRequestListener(this, applicationId);

	}

	/**
	 * This is from the DiameterRequestListener interface.
	 */
	public DiameterMessage processRequest(DiameterMessage message) {

		// There is no SRAP to handle the request if the SRAPMsgListenerM
		// is null
		if (SRAPMsgListenerM == null)
			return null;

		// Every incoming message is wrapped as an ACR before the command code is checked.
		SRAPAcr acr = new SRAPAcr();
		acr.setDiameterMessage(message);

		// Anything other than command code 271 is answered with result code 3001
		if (acr.getDiameterMessage().getCommandCode() != 271) {
			// Any other command code is answered here and never reaches the listener.
			return new SRAPAca(acr, 3001)
					.getDiameterMessage();
		}

		SRAPAca aca = SRAPMsgListenerM.receiveRequest(acr);
		// A null answer from the listener means that no response is sent.
		if (aca == null)
			return null;

		return aca.getDiameterMessage();

	}
	
	/**
	 * Static fields are set when the class is loaded, so they are ready before any constructor or
	 * static method uses them.
	 */
	private static ApplicationId additionalApplicationId = new ApplicationId(
			ERICSSON_VENDOR_ID, SRAP_APPLICATION_ID, SRAP_APPLICATION_ID);
	private static ApplicationId applicationId = new ApplicationId(
			ERICSSON_VENDOR_ID, SRAP_APPLICATION_ID, 0);

	public interface SRAPMessageListener {
		/**
		 * This method is called if an ACR is received
		 * 
		 * @param acr
		 *            the Acr
		 * @return the aca response. If null is returned, the ACR will be
		 *         ignored and no response will be sent.
		 */
		public SRAPAca receiveRequest(SRAPAcr acr);

	}

	private SRAPMessageListener SRAPMsgListenerM = null;

}
