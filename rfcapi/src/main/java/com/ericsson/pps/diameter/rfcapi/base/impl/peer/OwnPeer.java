package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.DuplicationHandlerInterface;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.DuplicationHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.config.Configurable;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RequestMessageListener;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;
import com.ericsson.pps.diameter.rfcapi.util.WildcardUtil;

import java.io.IOException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents this node as the receiving peer. It routes each incoming request to a registered
 * listener by application id and destination realm, and can optionally answer repeated requests
 * from a duplication cache.
 */
@SuppressWarnings("unchecked")
public class OwnPeer implements RequestMessageListener, Configurable
{
    // Default timer value for checking for duplicated messages
    static final long TIME_BETWEEN_WALKS = 30000;

    // Default value for the time a message is in the duplication queue
    static final long MAX_TIME_IN_DUPLICATION_QUEUE = 240000;

    // Timer value between walks through the duplication queue
    private long timeBetweenWalks = TIME_BETWEEN_WALKS;

    // Maximum time a message could be in the duplication queue
    private long maxTimeInDuplicationQueue = MAX_TIME_IN_DUPLICATION_QUEUE;

    // Flag to indicate if duplication detection is active or not
    private boolean duplicateRequestDetectionActive = false;

    private DuplicationHandlerInterface myDuplicationHandler = null;

    public final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * The registered Applications, if the listener wants to listen for a
     * certain application at a certain destination realm
     */
    private final Map<RoutingInfoHolder, ApplicationRequestListener> requestListeners = new Hashtable<RoutingInfoHolder, ApplicationRequestListener>();

    /**
     * The registered wildcard applications, if the listener wants to listen for
     * a certain application at a certain wildcard destination realm. The
     * destination realms are sorted in descending order by length
     */

    private final Map<RoutingInfoHolder, ApplicationRequestListener> wildcardListerners = new TreeMap<RoutingInfoHolder, ApplicationRequestListener>(
            new Comparator<RoutingInfoHolder>()
            {
                // Orders entries by destination realm length, longest first, so findListener tries
                // the most specific wildcard realm before shorter ones. Ties are ordered by
                // application id, descending, then by realm. A TreeMap treats a zero result as the
                // same key, so only holders with the same realm and application id collide; a
                // second such registration makes containsKey true and is rejected.
                public int compare(RoutingInfoHolder ri0, RoutingInfoHolder ri1)
                {
                    // Negative when ri0's realm is longer, which puts longer realms first. For
                    // example "abc.com" (7) against "b.com" (5) gives 5 - 7 = -2, so "abc.com"
                    // comes first.
                    final int lengthDiff = ri1.getDestinationRealm().length() - ri0.getDestinationRealm().length();

                    if (0 != lengthDiff)
                    {
                        return lengthDiff;
                    }

                    // Descending by application id, so -1 sorts after any non-negative id of the
                    // same realm length. A specific application is therefore matched before an
                    // entry for application id -1.
                    final int appIdDiff = Long.compare(ri1.getApplicationId(), ri0.getApplicationId());

                    if (0 != appIdDiff)
                    {
                        return appIdDiff;
                    }

                    return ri0.getDestinationRealm().compareTo(ri1.getDestinationRealm());
                }
            });

    private final DiameterStack myDiameterStack;

    /**
     * Creates a Peer that actually represents this EPC. This Peer gets the
     * incoming Requests and treats them.
     */
    public OwnPeer(final DiameterStack aDiameterStack)
    {
        myDiameterStack = aDiameterStack;
        // Registers this instance as the receiver of incoming requests, and registers the three
        // duplication settings with the configuration so setValue is called for them.
        myDiameterStack.peerManager.setRequestListener(this);
        myDiameterStack.diameterConfig.addConfigurableValue("TimeBetweenWalksInDuplicationQueue", this);
        myDiameterStack.diameterConfig.addConfigurableValue("MaxTimeInDuplicationQueue", this);
        myDiameterStack.diameterConfig.addConfigurableValue("DuplicateRequestDetectionActive", this);
    }

    public synchronized void shutDown() throws IOException
    {
        // Stops and drops the handler, so a later registration or enable creates a new
        // DuplicationHandler.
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
     * Adds an application request listener for the given path. Peer will notify
     * the listener for each request message received by this stack instance
     * with this path.
     * 
     * @param requestListener the listener to be notified
     * @param appId the id of the application to listen for
     * @throws ApplicationAlreadyInUseException if a request listener for the
     *             same path is already registered
     * @deprecated the Destination Realm should be set via RoutingInfoHolder
     */
    @Deprecated
    public void addRequestListener(final ApplicationRequestListener requestListener, final ApplicationId appId)
            throws ApplicationAlreadyInUseException
    {
        addRequestListener(requestListener, new RoutingInfoHolder(appId));
    }

    /**
     * Adds an application request listener for the given path. Peer will notify
     * the listener for each request message received by this stack instance
     * with this path.
     * 
     * @param requestListener the listener to be notified
     * @param holder the application id and destination realm to listen for
     * @throws ApplicationAlreadyInUseException if a request listener for the
     *             same path is already registered
     */
    public synchronized void addRequestListener(final ApplicationRequestListener requestListener,
            RoutingInfoHolder holder) throws ApplicationAlreadyInUseException
    {
        final boolean isWildcard = WildcardUtil.isWildcard(holder.getDestinationRealm());
        final Map<RoutingInfoHolder, ApplicationRequestListener> tmpListeners = getListenersMap(isWildcard);
        if (isWildcard)
        {
            // The wildcard marker is trimmed before storing, so findListener can use endsWith on
            // the remaining realm. removeRequestListener trims in the same way, so the same key is
            // found again.
            final String sanitizedRealm = WildcardUtil.trimWildcard(holder.getDestinationRealm());
            holder = new RoutingInfoHolder(holder.getApplicationId(), sanitizedRealm);
        }
        // The check and the put happen in the same synchronized method, so two registrations for
        // the same key cannot both succeed.
        if (tmpListeners.containsKey(holder))
        {
            throw new ApplicationAlreadyInUseException();
        }
        tmpListeners.put(holder, requestListener);

        // start the duplication queue thread if there is going be a first
        // handler registered
        if (this.duplicateRequestDetectionActive)
        {
            if (this.myDuplicationHandler == null)
                this.myDuplicationHandler = new DuplicationHandler(myDiameterStack);

            // start() is called on every registration while detection is active, including when
            // the handler already runs.
            this.myDuplicationHandler.start();
        }
    }

    /**
     * Removes an application request listener.
     * 
     * @param requestListener the requestListener to be removed
     * @param applicationId the application id the listener was registered for
     * @deprecated use removeRequestListener(RoutingInfoHolder)
     */
    @Deprecated
    public void removeRequestListener(final ApplicationRequestListener requestListener,
            final ApplicationId applicationId)
    {
        removeRequestListener(new RoutingInfoHolder(applicationId));
    }

    /**
     * Removes an application request listener.
     * 
     * @param requestListener the requestListener to be removed
     * @param holder the path the listener was registered for
     * @deprecated use removeRequestListener(RoutingInfoHolder)
     */
    @Deprecated
    public void removeRequestListener(final ApplicationRequestListener requestListener, final RoutingInfoHolder holder)
    {
        removeRequestListener(holder);
    }

    /**
     * Removing a holder that was never registered leaves the maps unchanged, but can still stop
     * the handler when both maps are empty.
     */
    public synchronized void removeRequestListener(RoutingInfoHolder holder)
    {
        final boolean isWildcard = WildcardUtil.isWildcard(holder.getDestinationRealm());
        final Map<RoutingInfoHolder, ApplicationRequestListener> tmpListeners = getListenersMap(isWildcard);

        if (isWildcard)
        {
            final String sanitizedRealm = WildcardUtil.trimWildcard(holder.getDestinationRealm());
            holder = new RoutingInfoHolder(holder.getApplicationId(), sanitizedRealm);
        }

        tmpListeners.remove(holder);
        // stop the duplication queue thread if there is no handler left.
        // it could be newly started if later on someone gets handler
        if (null != this.myDuplicationHandler && isEmpty())
        {
            this.myDuplicationHandler.stop();
        }
    }

    private boolean isEmpty()
    {
        // Both maps count, so the handler keeps running while any plain or wildcard listener
        // remains.
        return this.requestListeners.size() == 0 && this.wildcardListerners.size() == 0;
    }

    /**
     * Set a duplication handler from outside for services what are referencing
     * the stack itself. In this case an object is requiered which implements
     * the {@link DuplicationHandlerInterface}
     * 
     * @param dupHandler the object to handle the duplicate detection, e.g.
     *            {@link DuplicationHandler}
     */
    public void setDuplicationHandler(final DuplicationHandlerInterface dupHandler)
    {
        // A null argument is ignored and leaves the current handler in place.
        if (dupHandler != null)
        {
            // first stop the duplication queue handler thread
            // if there is one, before replacing/overwriting it
            if (this.myDuplicationHandler != null)
                this.myDuplicationHandler.stop();

            this.myDuplicationHandler = dupHandler;

            // start the duplication queue thread if there is going be a first
            // handler registered
            if (this.duplicateRequestDetectionActive)
                this.myDuplicationHandler.start();
        }
    }

    /**
     * Method to remove the outside registered {@link DuplicationHandler}.
     * <p>
     * If there is already a DuplicationHandler in used it will be stopped
     * first.
     * <p>
     * Running threads of the handler will be ended.
     * <p>
     * If duplicate detection is active, a new one will be created and started.
     */
    public void removeDuplicationHandler()
    {
        if (this.myDuplicationHandler != null)
        {
            this.myDuplicationHandler.stop();
        }

        if (this.duplicateRequestDetectionActive)
        {
            // The external handler is always replaced by a new internal DuplicationHandler when
            // detection is active.
            myDuplicationHandler = new DuplicationHandler(myDiameterStack);
            this.myDuplicationHandler.start();
        }
        else
            this.myDuplicationHandler = null;
    }

    /**
     * Callback for incoming diameter request messages.
     */
    public DiameterMessage processRequest(final DiameterMessage message)
    {

        if (this.logger.isDebugLevel())
            this.logger.debug("Starting processing request. " + message.toStringFull());

        // At the very first, check if request or answer is duplication,
        // answer the message, and do nothing more
        if (this.duplicateRequestDetectionActive)
        {
            // Runs before listener lookup, so a repeated request is answered from the stored
            // answer and the listener is not invoked again.
            final DiameterMessage dupAnswer = myDuplicationHandler.checkForDuplicate(message);
            if (dupAnswer != null)
                return createDuplicateAnswerMessage(message, dupAnswer);
            else
                if (logger.isDebugLevel())
                    logger.debug("Message was NOT detected as duplicated. " + message.toStringFull());
            
        }

        final ApplicationRequestListener requestListener = getRequestListener(message);

        if (null == requestListener)
        {
            // Nothing present that handled this application in
            // combination with the destination
            logger.error("No handler registered for request. " + message.getApplicationId() + " "
                    + "msg:" +
                    message.toStringFull());
            // May be null if the message cannot be parsed as a request, in which case no answer is
            // returned.
            DiameterMessage answerMsg = createApplicationUnsupportedMessage(message);

            return answerMsg;
        }

        final DiameterAnswer answer = processRequest(message, requestListener);
        // A null answer also comes back when the message is not a valid request
        // (BadMessageException). In that case nothing is stored for duplicate detection.
        if (null == answer)
        {
            // A request listener may create an answer message for
            // the request message with DiameterRequest.createAnswer() and send
            // it back with DiameterAnswer.send() itself. We have to handle this
            // carefully, because here we don't have a real answer. This
            // behavior will lead to bypassing the duplication detection.
            // However, it will happen very rarely and there is no general
            // solution. Therefore, we do nothing here
            return null;
        }

        // Store the answer, the complete message, which is the data to be sent
        // back
        storeDuplicateAnswer(answer.getDiameterMessage());

        // return the same message instance as it is sended out
        // later in the Connection
        // so it is already prepared to cycle back in case it's a duplicate
        return answer.getDiameterMessage();
    }

    /**
     * For the given, duplicated diameter message, take the copy stored in the
     * cache and prepare it to be set back as a duplication answer.
     * 
     * @param message The message received from the Peer, duplicated one
     * @param dupAnswer The stored answer which will be modified
     * @return the answer for sending back
     */
    private DiameterMessage createDuplicateAnswerMessage(final DiameterMessage message, final DiameterMessage dupAnswer)
    {
        if (logger.isDebugLevel())
            logger.debug("Message was detected as duplicated. " + message.toStringFull());
        
        // If available, set the original information to the copy
        copyProxyInformation(message,dupAnswer);

        // In all cases: Set the (now maybe new) HopId for the answer
        dupAnswer.setPeerInfo(message.getPeerInfo());
        dupAnswer.setHopId(message.getHopId());

        // One problem is solved now. Regarding the Proxy Connection (if
        // avaiable)
        // the same information how to get the ProxyInfo AVP's, but the single
        // proxy AVP's itself where modified befor they are sent over the
        // connection,
        // which will hopefully not mess up the message.
        return dupAnswer;
    }

    /**
     * Copies the ProxiableBit and the Proxy Information AVPs from the original
     * message to the stored duplication answer.
     * 
     * @param message the request
     * @param dupAnswer the answer
     */
    private void copyProxyInformation(final DiameterMessage message, final DiameterMessage dupAnswer)
    {
        try
        {
            final DiameterRequest proxyReq = new DiameterRequest(message);
            new DiameterAnswer(dupAnswer).setProxyInfoList(proxyReq.getProxyInfoList());
        }
        catch (final BadMessageException ex)
        {
            // The proxy information could not be copied; the answer is
            // sent without it.
        }
        // Set outside the try, so the proxiable bit is copied even when the proxy info could not
        // be.
        dupAnswer.setProxiableBit(message.isProxiable());
    }

    /**
     * Based on the wrapped message this method will try to determine the
     * request listener to use. It will fail, if the message does not contain
     * correct destination realm, in that case <code>null</code> will be
     * returned rather than throwing an exception.
     * 
     * @param message a diameter message that should be a request
     * @return the resolved request listener, or <code>null</code>
     * @see #removeRequestListener(ApplicationRequestListener, RoutingInfoHolder)
     */
    private ApplicationRequestListener getRequestListener(final DiameterMessage message)
    {
        RoutingInfoHolder holder;
        try
        {
            final long applicationId = message.getApplicationId();
            // A missing Destination-Realm is turned into an AvpDataException so it takes the same
            // logging and null path as an unreadable one.
            if(message.getDestinationRealmAvp() == null)
                throw new AvpDataException("Destination realm AVP is missing in diameter message. " + message.toStringFull());
            holder = new RoutingInfoHolder(applicationId, message.getDestinationRealmAvp().getAsUTF8String());
        }
        catch (final AvpDataException ae)
        {
            logger.error("Could not get destination realm from DiameterMessage " + message.toStringFull() + "\n" + ae.getMessage());
            return null;
        }
        return resolveListener(holder);
    }

    /**
     * Processes the given diameter request message with the given request
     * listener for application messages.
     * 
     * @param message a diameter request message
     * @param requestListener a application request listener
     * @return the answer of the listener, or null if the message is not a
     *         valid request
     */
    private DiameterAnswer processRequest(final DiameterMessage message, final ApplicationRequestListener requestListener)
    {
        final DiameterAnswer answer;
        try
        {
            final DiameterRequest request = new DiameterRequest(message);
            answer = requestListener.processRequest(request);
        }
        catch (final BadMessageException exception)
        {
            // A message that is not a valid request yields no answer rather than an exception.
            return null;
        }

        return answer;
    }

    private DiameterMessage createApplicationUnsupportedMessage(final DiameterMessage message)
    {
        DiameterRequest dr;
        try
        {
            dr = new DiameterRequest(message);
            final DiameterAnswer answer = dr.createAnswer(myDiameterStack.getResultCodes().DIAMETER_APPLICATION_UNSUPPORTED());
            return answer.getDiameterMessage();
        }
        catch (final BadMessageException e)
        {
            return null;
        }
    }

    /**
     * If duplication detection is active store the message for further
     * requests. The answer is delivered as a diameter message.
     * 
     * @param msg The Diameter message which is given back to the requester,
     *            already used to detect duplicated request before
     */
    public void storeDuplicateAnswer(final DiameterMessage msg)
    {
        // msg may be null; then nothing is stored.
        if (duplicateRequestDetectionActive && null != msg)
            myDuplicationHandler.storeMessage(msg);
    }

    public long getTimeBetweenWalks()
    {
        return timeBetweenWalks;
    }

    public long getMaxTimeInDuplicationQueue()
    {
        return maxTimeInDuplicationQueue;
    }

    // Called, when a value changes
    public boolean setValue(final String name, final long value)
    {
        if (name.equals("TimeBetweenWalksInDuplicationQueue"))
        {
            // The new value is only stored here; a handler that is already running is not notified
            // of the change.
            timeBetweenWalks = value;
            return true;
        }
        else if (name.equals("MaxTimeInDuplicationQueue"))
        {
            maxTimeInDuplicationQueue = value;
            return true;
        }

        return false;
    }

    // Called, to set or unset a flag
    public boolean setValue(final String name, final String value)
    {
        if (name.equals("DuplicateRequestDetectionActive"))
        {
            // The string value is converted and passed to the boolean overload, which performs the
            // state change.
            return setValue(name, myDiameterStack.diameterConfig.getStringAsBoolean(value));
        }
        return false;
    }

    // Not used
    public boolean setValue(final String name, final int value)
    {
        return false;
    }

    public boolean setValue(final String name, final boolean value)
    {
        if (name.equals("DuplicateRequestDetectionActive"))
        {
            // Only an actual transition from off to on starts the handler; setting the same value
            // again does nothing but still returns true.
            if (!duplicateRequestDetectionActive && value)
            {
                duplicateRequestDetectionActive = value;
                // create the duplication handler if there is no
                // externaly registered
                if (myDuplicationHandler == null)
                    myDuplicationHandler = new DuplicationHandler(myDiameterStack);
                myDuplicationHandler.start();
            }
            else if (duplicateRequestDetectionActive && !value)
            {
                // The handler is stopped but kept, so a later enable restarts the same instance.
                duplicateRequestDetectionActive = value;
                if (myDuplicationHandler != null)
                    myDuplicationHandler.stop();
            }

            return true;
        }
        return false;
    }

    public Object getValue(final String name)
    {
        if (name.equals("DuplicateRequestDetectionActive"))
            return duplicateRequestDetectionActive;

        if (name.equals("TimeBetweenWalksInDuplicationQueue"))
            return timeBetweenWalks;

        if (name.equals("MaxTimeInDuplicationQueue"))
            return maxTimeInDuplicationQueue;

        return null;
    }

    /**
     * Returns the appropriate map of routing information to application
     * request listener depending on the passed arguments.
     * 
     * @param isWildcard true if the map for wildcard routing info needs to be
     *            fetched, false otherwise
     * @return the map of routing info to request listener
     */
    private Map<RoutingInfoHolder, ApplicationRequestListener> getListenersMap(final boolean isWildcard)
    {

        // Wildcard holders live in the length-ordered TreeMap; plain holders live in the hashed
        // table used for exact lookups.
        if (isWildcard)
        {
            return this.wildcardListerners;
        }

        return this.requestListeners;
    }

    /**
     * Resolve the request listener for the given routing info holder. If there
     * is no non-wildcard request listener available, wildcard listeners will be
     * considered. In the last step, only the application id is tried for
     * resolution.
     * 
     * @param ri the routing info holder to resolve request listener for
     * @return the resolved request listener, or null
     */
    ApplicationRequestListener resolveListener(final RoutingInfoHolder ri)
    {
        // Exact application id plus realm match takes precedence over wildcard matches.
        ApplicationRequestListener result = this.requestListeners.get(ri);

        if (result != null)
        {
            return result;
        }

        result = findListener(ri);

        if (result != null)
        {
            return result;
        }

        // The last fallback is the plain holder built from the application id alone, which is what
        // the deprecated addRequestListener(listener, ApplicationId) registers.
        return this.requestListeners.get(new RoutingInfoHolder(ri.getApplicationId()));
    }

    /**
     * Find a matching listener based on wild card destination realm.
     * 
     * @param ri the routing info holder to match listener for
     * @return the matching listener or null in case it doesn't exist
     */
    private ApplicationRequestListener findListener(final RoutingInfoHolder ri)
    {
        final String destinationRealm = ri.getDestinationRealm();
        final int destLength = destinationRealm.length();

        // Iteration follows the comparator order, longest realm first, so the first suffix match
        // is the most specific one.
        for (final Map.Entry<RoutingInfoHolder, ApplicationRequestListener> entry : this.wildcardListerners.entrySet())
        {
            // Quick length evaluation
            final String wildcardRealm = entry.getKey().getDestinationRealm();
            // A wildcard realm longer than the destination can never be a suffix of it, so
            // endsWith is skipped.
            if (wildcardRealm.length() > destLength)
            {
                continue;
            }

            // Evaluate application id
            final long appId = entry.getKey().getApplicationId();
            // An application id of -1 on a wildcard entry matches any application of the request.
            if (ri.getApplicationId() == appId || appId == -1)
            {
                // Evaluate destination realm
                if (destinationRealm.endsWith(wildcardRealm))
                {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
