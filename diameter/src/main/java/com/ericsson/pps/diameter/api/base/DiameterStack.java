package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The <code>Diameter stack</code> is the main entrance for any Diameter
 * application. It provides a way to add listeners for incoming request messages
 * and also handles duplication checking and automatic answers to request
 * messages.
 */
public class DiameterStack implements DiameterRequestListener, Configurable
{
	public static DiameterStack getInstance()
	{
		return diamStackInstance;
	}

	static final long TIME_BETWEEN_WALKS = 30000; // 30 seconds
	
	static final long MAX_TIME_IN_DUPLICATION_QUEUE = 240000; // 4 minutes
	
	private long timeBetweenWalks = TIME_BETWEEN_WALKS;

	private long maxTimeInDuplicationQueue = MAX_TIME_IN_DUPLICATION_QUEUE;

	private boolean duplicateRequestDetectionActive = true;

	private static DiameterStack diamStackInstance;
	
	private static PeerManager peerMgr;
		
	private DuplicationHandlerInterface myDuplicationHandler = null;
	
	private int endToEndId;
	
	/**
	 * The singleton is built when the class loads, and its constructor registers it as the request
	 * listener with PeerManager.
	 */
	static
	{
		diamStackInstance = new DiameterStack();
		peerMgr = PeerManager.getInstance();
	}
	
	public DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");

    private Hashtable requestListeners;	// .. Hashtable<ApplicationId, DiameterRequestListener>
		
	private DiameterStack()
	{
		requestListeners = new Hashtable();
		PeerManager.getInstance().setRequestListener(this);
		/* Initialize configuration */
		DiameterConfig.addConfigurableValue("TimeBetweenWalksInDuplicationQueue", this);
		DiameterConfig.addConfigurableValue("MaxTimeInDuplicationQueue", this);
		DiameterConfig.addConfigurableValue("DuplicateRequestDetectionActive", this);

        // Seeds the high 12 bits of the end-to-end id from the clock in roughly one-second units,
        // with the low 20 bits counting up from zero; getEndToEnd increments it and it wraps on
        // int overflow.
        endToEndId = (int)(System.currentTimeMillis() >> 10 & 0x00fff) << 20;
	}

	/**
	 * Stops and drops the duplication handler.
	 * @throws IOException declared for shutdown failures
	 */
	public synchronized void shutDown() throws IOException
	{
		if (myDuplicationHandler != null)
		{
			myDuplicationHandler.stop();
			myDuplicationHandler = null;
		}
	}

	public synchronized void abort()
	{
	}

	/**
	 * Sets the request listener for a specific Application ID. 
	 * @param listener the request listener to add
	 * @param app the application ID of the messages to listen for
	 * @throws ApplicationAlreadyInUseException if a request listener is already
	 * set for this application id
	 */
	public synchronized void addRequestListener(DiameterRequestListener listener, ApplicationId app) throws ApplicationAlreadyInUseException
	{
		if (requestListeners.get(app) != null)
			throw new ApplicationAlreadyInUseException();

		requestListeners.put(app, listener);
		OwnPeerInfo.getInstance().addApplication(app);

		// A shared duplication handler is created on first need and started each time a listener
		// is added.
		if (duplicateRequestDetectionActive)
		{
			if (myDuplicationHandler == null)
				myDuplicationHandler = new DuplicationHandler();

			myDuplicationHandler.start();
		}
	}

	public synchronized void removeRequestListener(DiameterRequestListener listener, ApplicationId app)
	{
		requestListeners.remove(app);
		// The handler is stopped, but kept, once the last listener is removed.
		if (requestListeners.size() == 0 && myDuplicationHandler != null)
			myDuplicationHandler.stop();
	}
	
	/**
	 * Replaces the current duplication handler with a non-null one. The
	 * current handler, if any, is stopped; the new one is started if
	 * duplicate request detection is active. A null handler is ignored.
	 */
	public void setDuplicationHandler(DuplicationHandlerInterface handler)
	{
		if (handler == null)
			return;
		if (myDuplicationHandler != null)
			myDuplicationHandler.stop();
		myDuplicationHandler = handler;
		if (duplicateRequestDetectionActive)
			handler.start();
	}

	public void removeDuplicationHandler()
	{
		if (myDuplicationHandler != null)
			myDuplicationHandler.stop();

		// Removing a custom handler falls back to a fresh default handler while detection is
		// active.
		if (duplicateRequestDetectionActive)
		{
			myDuplicationHandler = new DuplicationHandler();
			myDuplicationHandler.start();
		}
		else
			myDuplicationHandler = null;
	}

	/**
	 * Handles an incoming request by passing it to the listener registered for
	 * its application id. When duplicate request detection is active, a stored
	 * answer to a duplicate request is returned instead.
	 * @param message the message to process
	 */
	public DiameterMessage processRequest(DiameterMessage message)
	{
		DiameterRequestListener listener = null;
		ApplicationId app = null;

		try
		{
            // Get the ApplicationId part from the Vendor-Specific-Application-Id AVP
	        int authApplicationId = 0;
	    	int acctApplicationId = 0;
	    	int vendorId = 0;
			// A request without the 260 AVP throws here, leaving app null, which gets answer 5013.
			Object[] array = message.getAvp(260).getDataAsGroup().toArray();
			Object current;
			int avpCode;
			Avp avp;
			for (int i = 0; i < array.length; i++)
			{
				current = array[i];
				avp = (Avp) current;
				avpCode = avp.getAvpCode();
				switch (avpCode)
				{
					case 258 :
						authApplicationId = avp.getAsInt();
						break;
					case 259 :
						acctApplicationId = avp.getAsInt();
						break;
					case 266 :
						vendorId = avp.getAsInt();
						break;
					default	:
						break;
				}
			}
            // Members missing from the group stay 0 in the ApplicationId.
            app = new ApplicationId(vendorId, acctApplicationId, authApplicationId);
		}
		catch (Exception e)
		{
		} // Ignore here if fail then app is always null

		// There should always be an APPLICATION ID
		if (app == null)
		{
			logger.error("Request could not be handled as it does not contain a Vendor-Spec-Applic-Id AVP. ");
			return createErrorAnswer(message, 5013);
		}

		// Decide if message is duplicate and return if it is
		if (duplicateRequestDetectionActive && myDuplicationHandler != null)
		{
			// The handler may be missing before any listener is added or after shutDown; setValue
			// and addRequestListener create one when detection is turned on or a listener is added.
			DiameterMessage duplicate = myDuplicationHandler.checkForDuplicate(message);
			if (duplicate != null)
			{
				// The stored answer takes the 284 AVPs of the new request in place of its own.
				duplicate.removeAll(284, 0);

				if (message.getAvp(284) != null)
				{
					Avp[] proxyInfo = message.getAvps(284);
					for (int i = 0; i < proxyInfo.length; i++)
						duplicate.add(new Avp(proxyInfo[i]));
				}

				// Take the proxiable bit from the request
				duplicate.setProxiableBit(message.isProxiable());

				// The hop-by-hop id must match the one in the request message
				duplicate.setHopId(message.getHopId());

				return duplicate;
			}
		}
		
		listener = (DiameterRequestListener) requestListeners.get(app);
		if (listener != null)
		{
			if (DiameterConfig.myInstance.isSentAndRecivedMsgLoged())
			{
			    if (message.getAvp(263) != null)
			        logger.error("Stop processing the ACR with End-to-End " + message.endId);
			}
			
			DiameterMessage answer = listener.processRequest(message);

			// Only answers returned here are stored; answers sent later go through
			// storeDuplicateAnswer.
			if (duplicateRequestDetectionActive && answer != null && myDuplicationHandler != null)
			{
				myDuplicationHandler.storeMessage(answer);
			}
			return answer;
		}
		else
		{
			// No listener for this application: answer with 3007
			logger.error("No handler registered for request: " + message);
			return createErrorAnswer(message, 3007);
		}
	}

	private DiameterMessage createErrorAnswer(DiameterMessage reqMessage, int errorId)
	{
		DiameterMessage errMessage = reqMessage.copyHeader();
		// The copied header keeps the request's end-to-end and hop-by-hop ids, so the error answer
		// matches the request.
		errMessage.setRequestBit(false);
		// Result codes in the 3000 range set the error bit
		if (errorId >= 3000 && errorId < 4000)
			errMessage.setErrorBit(true);

		Avp resultCode = new Avp(268);
		resultCode.setData(errorId);

		Avp originHost = new Avp(264);
		originHost.setData(OwnPeerInfo.getInstance().getDiameterIdentity());
		errMessage.add(originHost);

		Avp originRealm = new Avp(296);
		originRealm.setData(OwnPeerInfo.getInstance().getRealm());
		errMessage.add(originRealm);

		errMessage.add(resultCode);

		return errMessage;
	}

	public void storeDuplicateAnswer(DiameterMessage answer)
	{
		if (answer != null && duplicateRequestDetectionActive && myDuplicationHandler != null)
			myDuplicationHandler.storeMessage(answer);
	}

	public long getTimeBetweenWalks()
	{
		return timeBetweenWalks;
	}

	public long getMaxTimeInDuplicationQueue()
	{
		return maxTimeInDuplicationQueue;
	}
	
	public boolean setValue(String valueName, long value)
	{
		if (valueName.equals("TimeBetweenWalksInDuplicationQueue"))
		{
			timeBetweenWalks = value;
			return true;
		}
		else if (valueName.equals("MaxTimeInDuplicationQueue"))
		{
			maxTimeInDuplicationQueue = value;
			return true;			
		}
		return false;
	}


	public boolean setValue(String valueName, String value)
	{
		return false;
	}	

	public boolean setValue(String valueName, int value)
	{
		return false;
	}

	/**
	 * Only an actual change of state starts or stops the handler; setting the current value again
	 * does nothing but return true.
	 */
	public boolean setValue(String valueName, boolean value)
	{
		if (valueName.equals("DuplicateRequestDetectionActive"))
		{
			if (!duplicateRequestDetectionActive && value)
			{	
				duplicateRequestDetectionActive = value;
				if (myDuplicationHandler == null)
					myDuplicationHandler = new DuplicationHandler();
				myDuplicationHandler.start();
			}
			else if(duplicateRequestDetectionActive && !value)
			{
				duplicateRequestDetectionActive = value;
				if (myDuplicationHandler != null)
					myDuplicationHandler.stop();
			}

			return true;				
		}
		return false;
	}

    public synchronized int getEndToEnd() {
        return endToEndId++;
    }
}
