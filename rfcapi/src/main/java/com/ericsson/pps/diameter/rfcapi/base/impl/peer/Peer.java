package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cea;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dpr;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dwr;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionFactory;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp.TcpTlsConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.Event;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.MessageEvent;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.PeerStateContext;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.PeerStateMachine;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;
import com.ericsson.pps.diameter.rfcapi.util.InternalStatistics;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Agent;
import com.ericsson.pps.diameter.rfcapi.util.measuring.Average;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * This is the Peer Class.
 * Each instance of the class is a representative
 * for another Diameter Peer, or in the case
 * of dynamic peers, a Diameter Peer not yet
 * discovered.
 *
 * This class is responsible for handling the
 * connection to the peer and feeding its events
 * to the peer state machine.
 */

public class Peer implements PeerStateContext, ConnectionListener, Runnable, PeerMXBean {

	/**
	 * Diameter default port
	 */
	public static final int DIAMETER_PORT = 1812;

	/**
	 * The actual connection
	 */
	private Connection connection;

	/**
	 * Stores the "other" connection while performing election after
	 * a received CER
	 */
	private Connection myCERConnection = null;

	/**
	 * The logger
	 */
	private final DiameterLogger logger;

	/**
	 * message listener to inform about received messages
	 */
	private final MessageListener msgListener;

	private final PeerInfo myInfo;

	/**
	 * where all incoming events are stored
	 */
	private final BlockingQueue<Event> myEvents;

	/**
	 * the event queue size
	 */
	private final  int myMaxQueueCapacity;


	/**
	 * Used when starting timer for timed events
	 */
	private long myTimer = 0;

	/**
	 * controls if the message handler thread is to run
	 */
	private volatile boolean isRunning = false;

	private boolean isClosing = false;

	/**
	 * event thread
	 */
	private volatile Thread myThread;

	/**
	 * used to control whether this peer can accept connection attemps or not
	 */
	private boolean connectionBlocked = false;

	/**
	 * the state machine for the peer
	 */
	protected final PeerStateMachine myStateMachine;

	/**
	 * holds a disocnnection reason. When this is available
	 * it is used preferable to the _real_ disconnection reason
	 */
	private int myDisconnectionReasonCode = -1;

	/**
	 * when we connect to a peer we use a task so we have the ability
	 * to stop the connection
	 */
	private FutureTask<Connection> createConnectionTask;

	/**
	 * contains the last 1000 samples of queue times
	 */
	private Average<Number> myQueueTimeAvg = new Average<Number>(1000) {

		@Override
		public double getAvg() {
			// The base class averages System.nanoTime differences, so dividing by 1000000 reports
			// milliseconds; a sample of 2500000 ns reads as 2.5.
			return super.getAvg() / 1000000;
		}
	};

	private final DiameterStack myDiameterStack;

	private final String jmxName;

	/**
	 * Initializes the threads etc
	 * @param stack the diameter stack
	 * @param conn incoming connection (if null, we start it)
	 * @param listener msg listener to receive notification events about e.g. new messages
	 * @param info information about the remote peer
	 * @param events the event queue
	 */
	public Peer(DiameterStack stack, Connection conn, MessageListener listener, PeerInfo info, BlockingQueue<Event> events) {
		// The name is built before any connection exists because both the event thread and every
		// later connection register measurements under it; hashCode() appears twice so separate
		// Peer instances for the same peer info get distinct names.
		jmxName = "diamstack=DiamStack-" + stack.hashCode() + "," + info.getJmxPrefix() + ",instance" + hashCode() + "=" + getClass().getSimpleName() + "-" + hashCode();
		myDiameterStack = stack;
		myMaxQueueCapacity = myDiameterStack.peerManager.eventQueueSize;
		myEvents = events;
		myStateMachine = new PeerStateMachine(myDiameterStack, this);
		connection = conn;
		msgListener = listener;
		logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");
		myInfo = info;
		if(connection != null){
			connection.setupMeasurment(jmxName);
		}
		checkAndStartMessageHandlerThread();
	}

	/**
	 * Synchronized so that the constructor, initiateConnection and initiateConnectionImmediately
	 * never start two event threads for one peer. stopPeerActivity clears myThread, so a later
	 * call starts a fresh thread.
	 */
	public synchronized void checkAndStartMessageHandlerThread() {
		if (myThread == null) {
			String uri = null != myInfo ? myInfo.getFqdn() : "";
			myThread = new Thread(this,"DiameterEventThread-" + uri);
			myThread.start();
		}
	}

	public void stopPeerActivity() {
		// Clearing isRunning lets the event loop exit within one 200 ms poll; the thread itself is
		// not interrupted or joined.
		synchronized (this) {
			isRunning = false;
			myThread = null;
		}
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Connects to the remote Diameter Node.
	 * @throws IOException when connection fails.
	 */
	void connect() throws IOException {
		// Only one connection attempt may be in flight, since the task field is shared with
		// receivedCER, which cancels it.
		if (createConnectionTask != null && !createConnectionTask.isDone()) {
			logger.fine(this + " there is already a ConnectionTask which is not finished.");
			throw new IOException(this + " there is alreadly a ConnectionTask in progress.");
		}
		createConnectionTask = new FutureTask<Connection>(new Callable<Connection>() {
			@Override
			public Connection call() throws Exception {
				return ConnectionFactory.createConnection(myDiameterStack, myInfo, Peer.this);
			}
		});
		// The connect runs on its own thread so receivedCER can cancel it while this caller blocks
		// in get() below.
		new Thread(createConnectionTask,"ConnectionTask").start();
		Throwable e = null;
		try {
			connection = createConnectionTask.get();
		} catch (CancellationException | InterruptedException ex) {
			// aborting
			e = ex;
		} catch (ExecutionException ex) {
			// this may be an IOException - re-throw it in that case
			if (ex.getCause() instanceof IOException) {
				throw (IOException) ex.getCause();
			}
			e = ex;
		}
		// The task is kept in a local before the field is nulled so cancellation can still be
		// tested; cancel(true) on a finished task does nothing and isCancelled stays false.
		FutureTask<Connection> task = createConnectionTask;
		createConnectionTask.cancel(true);
		createConnectionTask = null;
		// A cancellation from receivedCER during election is reported as an IOException, so
		// connectToPeer treats it like any connection failure.
		if (task.isCancelled()) {
			throw new IOException("Creation of connection cancelled.");
		}
		// A null connection with no exception means the factory had no transport for the
		// configured settings.
		if (connection == null) {
			// unchecked exception - re-translate into a checked one
			if (e != null) {
				IOException myException = new IOException("Unhandled exception " + e.getMessage());
				myException.initCause(e);
				throw myException;
			}
			throw new IOException("Failed to create a transport handler as the configured transport is not supported.");
		}

		// Each connection gets its own reader thread; incoming messages come back through the
		// ConnectionListener callbacks on that thread, not on the event thread.
		new Thread(connection,"DiameterCommandReader-" + myInfo.getDiameterUri().getHost()).start();
		logger.fine(this + " connected");
		connection.setupMeasurment(jmxName);
	}

	public void initiateConnection() {
		if (!myDiameterStack.peerManager.isPeerHandligActive()) {
			return;
		}
		checkAndStartMessageHandlerThread();
		connectionBlocked = false;
		// Event type 13 is the start event; it is queued rather than handled directly, so the
		// state machine only ever runs on the event thread.
		addEvent(new Event(13, 100));
	}

	/**
	 * Returns FQDN for this Peer
	 *
	 * @return the FQDN, or an empty string if no peer info is available
	 */
	public String getFqdn() {
		if (myInfo != null)
			return myInfo.getFqdn();
		else
			return "";
	}


	/**
	 * Return the current state of the peer.
	 * @return the current state
	 */
	public int getCurrentState() {
		return myStateMachine.getCurrentState();
	}


	/**
	 * Performs an ordered shutdown of the peer by sending a DPR message.
	 * If call succeeds, the peer shall be in a state in which it is possible
	 * to perform a new connection attempt.
	 */
	public void close() {
		close(2);
	}

	/**
	 * Requests an ordered shutdown of the peer by sending a DPR message.
	 * If call succeeds, and block is set to false, the peer st shall be in a state in which it is possible
	 * to perform a new connection attempt.
	 *
	 * @param reason the disconnect reason
	 * @param block whether further connection attempts are blocked
	 */
	public void close(int reason, boolean block) {
		connectionBlocked = block;
		close(reason);
	}

	public void close(int reason) {
		logger.fine(this + " closing, reason="+reason);
		// While isClosing is set, connectionClosed does not queue a second close event for the
		// connection being torn down here.
		isClosing = true;

		try{
			Event disconnectEvent = new Event(2, 100, reason);
			// If the event thread is not running, nothing could consume the disconnect event, so
			// the connection is closed right away.
			if (isRunning) {
				if(addEvent(disconnectEvent)){
					long timestamp = System.currentTimeMillis();
					try{
						//wait (at most 10 s) for the state machine to reach the closed state
						while (myStateMachine.getCurrentState() != 0 &&
								(System.currentTimeMillis() - timestamp) < 10000){
							Thread.sleep(200);
						}
					}catch (InterruptedException e) {
					}
				}
			}
			closeConnection(false);
		}finally{
			isClosing = false;
		}
	}

	/**
	 * Sends a message, request only, to the peer managed by this state context
	 * @param message to send
	 * @return <code>true</code> if the message could be sent, <code>false</code>
	 * otherwise. Returning <code>true</code> does not guarantee that the message
	 * was indeed sent
	 */
	public boolean sendMessage(DiameterMessage message){
		// A connection that refuses new messages makes the send fail at once, whatever the state.
		if(connection != null && !connection.okToSendNewMessage()){
			logger.error(this + " rejected sending of " + message);
			return false;
		}
		// In states 1 and 2 the message is written directly from the caller's thread; in any other
		// state it is queued as a type 6 event for the state machine to decide.
		if(myStateMachine.getCurrentState() == 1 ||
				myStateMachine.getCurrentState() == 2){
			// A timed-out message is dropped but still reports true, so the caller does not treat
			// it as a send failure.
			if(message.isTimedOut()){
				if(logger.isDebugLevel()) logger.debug(this + " message " + message.toStringShort() + " timeout");
				return true;
			}else{
				sendMessageToPeer(message);
				return true;
			}
		}else{
			final MessageEvent event = new MessageEvent(6, message, message.getPriority());
			// When fewer than 5 free slots remain, queue pressure is logged before adding;
			// addEvent may still drop the event.
			if(myMaxQueueCapacity - myEvents.size() < 5){
				logger.partial(this + " event queue size: "+myEvents.size() + " (" + myMaxQueueCapacity + ")");
			}
			return addEvent(event); // try to add event, could be true, state could change though
		}
	}

	/**
	 * Runs the main processing loop
	 */
	public void run() {
		synchronized (this) {
			setupMeasurment();
			isRunning = true;
		}
		try{
			while(isRunning && myThread == Thread.currentThread()) {
				InternalStatistics.eventQueueSize = myEvents.size();
				Event theEvent = null;
				try {
					try {
						// The 200 ms poll timeout sets how often the timer below is checked and
						// how quickly isRunning=false is seen; timer expiry may lag by up to that
						// much.
						theEvent = myEvents.poll(200, TimeUnit.MILLISECONDS);
						if(null != theEvent){
							long  now = System.nanoTime();
							// Time in queue is in nanoseconds, matching the stamp set in addEvent.
							long diff = now - theEvent.getTimeInQueue();

							myQueueTimeAvg.put(diff);
						}
					} catch (InterruptedException e) {
						// the event thread was interrupted. This is ok
						logger.partial(this + " event thread interrupted");
					}

					// A disconnected event names its connection: one from a connection that this
					// peer has since given up (in an election) must not close the one it uses now.
					if(theEvent!=null && !(theEvent.getType()==0 && theEvent.getInformation()!=connection)) myStateMachine.handleEvent(theEvent);

					// A timer of 0 means none is set; on expiry a type 1 event is queued rather
					// than handled inline, so it is ordered behind events already waiting.
					if(myTimer!=0 && myTimer<System.currentTimeMillis()) {
						//the timer has expired
						myTimer = 0;
						addEvent(new Event(1, 100));
					}
				}
				//catch any error so that the event thread keeps running
				catch (Exception err) {
					// Any exception is logged and the loop continues, so one bad event cannot stop
					// the event thread for this peer.
					logger
							.error(this + " exception received in event thread for peer " + myInfo.getFqdn() + " Exception: " + err.toString() + " at " + err.getStackTrace()[0].toString() + " Message: " + err);
				}
			}
			logger.fine(this + " peer working thread stopped");
		}finally{
			// Runs even if an Error escapes the loop, so the measurement registration is removed
			// unless a newer event thread has already taken over this peer.
			synchronized (this) {
				if (myThread == null || myThread == Thread.currentThread()) {
					isRunning = false;
					teardownMeasurments();
				}
			}
		}
	}

	private void setupMeasurment(){
		Agent.registerWithRegistrator(jmxName, this,this);
	}

	private void teardownMeasurments(){
		Agent.unregisterWithRegistrator(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Peer-");
		sb.append(myInfo != null ? myInfo.getFqdn() : null).
		append('-').append(connection).append('-').append(myStateMachine);
		return sb.toString();
	}

	/**
	 * Add a event to the event queue. This is a blocking call, if the queue is full.<br/>
	 * Some events are dropped if there is only one place left in the queue;
	 * an error is logged in that case.
	 * @param toAdd the event to add.
	 * @return false if the event could not be added, otherwise true.
	 */
	private boolean addEvent(Event toAdd){
		// With one slot left, event types 3, 5 and 6 are dropped instead of blocking; other types
		// may still use the last slot, so start, timer and close events keep priority. If the
		// queue is already full, put() blocks the caller.
		if(myEvents.size()== myMaxQueueCapacity-1
				&& (toAdd.getType() == 3 || toAdd.getType() == 5 || toAdd.getType() == 6 || toAdd.getType() == 6)){
			logger.error(this + " event queue full. Event dropped: " + toAdd);
			return false;
		}
		InternalStatistics.eventQueueSize = myEvents.size();
		try {
			// Stamped just before put so run() can measure queue wait time.
			toAdd.setTimeInQueue(System.nanoTime());
			myEvents.put(toAdd);
			return true;
		} catch (InterruptedException e) {
			logger.error(this + " event could not be added to event queue: " + toAdd );
			return false;
		}

	}

	/**
	 * Called by the connection when a new message arrives.
	 *
	 * @param message the received message
	 */
	public void receiveMessage(DiameterMessage message){

		if(logger.isDebugLevel()){
			StringBuilder sb = new StringBuilder(toString());
			sb.append(" recieved msg: ");
			sb.append(message);
			logger.debug(sb.toString());
		}

		MessageEvent event;
		// capabilities exchange messages get a higher priority
		if(message.getCommandCode()== 257){
			event = new MessageEvent(5, message, 101);
		}else{
			event = new MessageEvent(5, message, 40);
		}

		addEvent(event);
	}

	/**
	 * Generate a connection closed event.
	 */
	public void connectionClosed(){
		logger.partial(this + " : Closing connection to '" + getFqdn() + "'");
		// Set only while close(int) runs, which already drives the shutdown.
		if (isClosing) {
			return;
		}
		addEvent(new Event(0,100,connection));
	}

	/**
	 * Generate an error event.
	 */
	public void receivedGarbage(){
		addEvent(new Event(3,100));
	}

	/**
	 * Signal a closed connection and close it, if it is still connected.
	 */
	public void linkFailure(){
		// Throws NullPointerException if no connection is set; callers must only report link
		// failure while one exists.
		if(connection.isConnected()){
			connectionClosed();
			connection.close();
		}
	}

	/**
	 * Returns the hopbyhop for this peer
	 * @return the Hop-By-Hop
	 */
	public int getHopByHop(){
		return myInfo.getHopByHop();
	}

	/**
	 * Add event to indicate that a CER has been received.
	 * @param otherConnection the connection the CER was received on
	 * @param msg the received message
	 */
	public void receivedCER(Connection otherConnection, DiameterMessage msg){
		logger.fine(this + " received CER. Peer running: " + isRunning);
		// The second connection is stored before the event is queued so the state machine can find
		// it during election; any outgoing connect attempt is then cancelled, which makes
		// connect() throw.
		myCERConnection = otherConnection;
		addEvent(new MessageEvent(14, msg, 101));
		// Read once: connect() may clear the field at any time.
		FutureTask<Connection> task = createConnectionTask;
		if (task != null) {
			logger.debug(this + " connectionTask in progress, cancelling.");
			task.cancel(true);
		}
	}

	public void clearTimer() {
		logger.debug(this + " clearing timer");
		myTimer = 0;
	}

	public void closeConnection(boolean sendInfo) {
		if (logger.isDebugLevel()) {
			logger.debug(this +" closing with sendInfo="+sendInfo);
		}
		// Locks on the peer so concurrent closers cannot close and tear down the same connection
		// twice.
		synchronized (this) {
			if (connection != null) {
				connection.close();
				connection.teardownMeasurment();
				connection = null;
				if(myInfo!=null){
					logger.partial(this + " connection to " + myInfo.getFqdn() + " closed.");
				}
			}
		}

		//if not static peer, then...
		if (myInfo != null && !myInfo.isStatic()) {
			synchronized (myDiameterStack.peerManager) {
				// A dynamic peer is removed and its thread stopped only if no election connection
				// is pending; otherwise the peer stays alive to take over myCERConnection.
				if (myCERConnection == null) {
					myDiameterStack.peerManager.removeDynamicPeer(myInfo.getFqdn());
					stopPeerActivity();
				}
			}
		}

		if (sendInfo) {
			// tell we are disconnected
			myInfo.setStatus(2);
			// -1 means no explicit reason was recorded, so 2 is used; a reason set through
			// closeConnection(int) stays for all later closes.
			int reason = myDisconnectionReasonCode == -1 ? 2 : myDisconnectionReasonCode;
			myInfo.setDisconnectReason(reason);
			myInfo.isAutoconnecting(true);
			myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(),
					false, reason, -1);
		}
	}

	public void closeConnection(int reason) {
		myDisconnectionReasonCode = reason;
		closeConnection(true);
	}

	public boolean connectToPeer(){
		boolean ok = true;
		try {
			connect();
			logger.partial(this + " connected to " + myInfo.getFqdn());
		} catch (IOException e) {
			logger.error(this + " failed to connect to " + myInfo.getFqdn() +
					" (" + myInfo.getConnectAddress() + ") : " + e);

			// we failed to establish a connection, post connection failure
			// and keep autoconnecting
			myInfo.setStatus(2);
			myInfo.setDisconnectReason(2);
			myInfo.isAutoconnecting(true);
			ok =  false;
			myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(), false, 2, -1);
		}
		return ok;
	}

	public boolean okToConnect(){
		if(myInfo == null){
			logger.partial(this + " no peer info available. Closing connection...");
			close();
			return false;
		}else{
			return true;
		}
	}

	public void disconnectionComplete(int action) {
		logger.partial(this + " : Disconnect complete. action=0x"+Integer.toHexString(action));

		// should the autoconnection flag be set?
		if ((action & 0x20000) > 0) {
			myInfo.isAutoconnecting(false);
		}
		if ((action & 0x10000) > 0) {
			myInfo.isAutoconnecting(true);
		}

		// should the disconnection code be changed?
		if ((action & 0x40000) > 0) {
			// With 0x40000 set, the low 16 bits carry the disconnect cause, so 0x4000A reports
			// cause 0xA.
			int cause = action & 0xFFFF;				
			myInfo.setStatus(2);
			myInfo.setDisconnectReason(0);
			myInfo.setDisconnectCause(cause);
			myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(), 
					myInfo.isAutoconnecting(), 0, cause);
		}
	}

	public boolean processCea(DiameterMessage msg){
		logger.fine(this + " processing CEA");
		try {
			Cea cea = new Cea(msg);
			if(cea.getResultCode() != myDiameterStack.getResultCodes().DIAMETER_SUCCESS()){
				logger.error(this + " connection to " + myInfo.getFqdn() + " not accepted. Result-Code=" + cea.getResultCode());
				return false;
			}
			long secId = cea.getInbandSecurityId();
			// Both sides must agree on TLS: a TLS peer needs id 1 and a non-TLS peer any other
			// value. Ids other than 0 or 1 are rejected by the next check.
			if(myInfo.useTLS() != (secId==1)){
				logger.partial(this + " connection request from " + myInfo.getFqdn() + " rejected due to no common security: ");
				return false;
			}
			if(secId!=0 && secId!=1){
				logger.error(this + " security Id:'" + secId + "' requested by " + cea.getOriginHost() + " is not supported");
				return false;
			}

			myInfo.setSupportedVendors(cea.getSupportedVendorId());
			myInfo.setFirmwareRevision(cea.getFirmwareRevision());

			String originHost = cea.getOriginHost();
			// In draft-8 mode Origin-Host is a DiameterUri, and only its host part is stored; a
			// malformed URI ends up in the catch blocks below.
			if (myDiameterStack.ownPeerInfo.isDraft8CompatibleMode()) {
				originHost = new DiameterUri(cea.getOriginHost()).getHost();
			}
			myInfo.setHostName(originHost);
			myInfo.setIpAddresses(cea.getHostIpAddress());
			myInfo.setRealm(cea.getOriginRealm());
			myInfo.setProductName(cea.getProductName());
			myInfo.setVendorId(cea.getVendorId());

			// a relay application id means all of our own applications are common
			ApplicationId[] appda = cea.getApplicationIds();
			boolean useInternalApplicationIds = false;
			for (int i = 0; i < appda.length; i++) {
				// 0xffffffff is the relay application id; receiving it in either the acct or auth
				// field replaces the list with all of this node's own applications.
				if (appda[i].getAcctApplId() == 0xffffffffL || appda[i].getAuthApplId() == 0xffffffffL) {
					useInternalApplicationIds = true;
					myInfo.setCommonApplications(myDiameterStack.ownPeerInfo.getApplications().toArray(new ApplicationId[0]));
					break;
				}
			}
			if (!useInternalApplicationIds) {
				myInfo.setCommonApplications(appda);
			}
			// All is ok
			return true;
		} catch (BadMessageException e1) {
			logger.error(this + " received CEA could not be parsed: " + e1);
			return false;
		} catch (UnknownServiceException e) {
			logger.error(this + " illegal Origin-Host in received CEA:" + e +
					"\nIn draft mode, Origin-Host must be a valid DiameterUri");
			return false;
		} catch (URISyntaxException e) {
			logger.error(this + " illegal Origin-Host in received CEA:" + e +
					"\nIn draft mode, Origin-Host must be a valid DiameterUri");
			return false;
		}
	}

	public boolean processCer(DiameterMessage msg){
		logger.fine(this + " processing CER");
		try {
			Cer cer = new Cer(msg);

			// A non-null result from verify is an error answer; it is sent and the exchange fails.
			Cea cea = cer.verify();
			if(cea!=null){
				logger.fine(this + " the CEA was faulty");
				cea.send(connection);
				return false;
			}
			cea = cer.processCer(myInfo);
			if(!cer.proceed()){
				logger.fine(this + " the connection failed");
				cea.send(connection);
				return false;
			}
			boolean result = cea.send(connection);
			return result;
		} catch (BadMessageException e) {
			// that was not good - disconnect
			logger.error(this + " received CER could not be parsed: " + e);
			return false;
		}
	}

	public void initiateInbandSecurity(){
		// is this TCP or TLS?
		if(connection instanceof TcpTlsConnection){
			if(myInfo.useTLS()){
				logger.fine(this + " initiating TLS.");
				try{
					((TcpTlsConnection)connection).inititateTLS(myStateMachine.getCurrentState() == 2);
				}catch(Exception e){
					logger.error(this + " could not initiate TLS:\n" + e.getMessage());
					closeConnection(false);
				}
			}else{
				((TcpTlsConnection)connection).useTLS(false);
			}
		}
	}


	public boolean doElection(DiameterMessage msg){
		try {
			Cer cer = new Cer(msg);

			// The election compares identities as strings: the new connection is kept when the
			// remote Origin-Host sorts at or before our own Diameter identity.
			if (cer.getOriginHost().compareTo(myDiameterStack.ownPeerInfo.getDiameterIdentity()) <= 0) {
				// use the new connection
				return true;
			}
			// drop this connection
			return false;
		} catch (BadMessageException e) {
			// the message could not be parsed, use the new connection
			return true;
		}
	}

	public void useOtherConnection(){
		if(myCERConnection != null){
			if(connection != null){
				// The listener is detached before closing so the old connection's close does not
				// send a connection-closed event for the connection taking its place.
				connection.setConnectionListener(null);
				connection.close();
			}
			connection = myCERConnection;
			connection.setupMeasurment(jmxName);
			connection.setConnectionListener(this);
			myCERConnection=null;
			// Start watchdog
			connection.startSendingWatchdogs();
		}
	}

	public void closeOtherConnection(){
		if(myCERConnection != null){
			myCERConnection.close();
		}
	}

	public void startLinkSupervision() {
		if (connection != null) {
			connection.startSendingWatchdogs();

			// tell we are connected
			myInfo.setStatus(1);
			myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(), true, -1, -1);

		} else {
			logger.error(this + " no Connection available");
			// The connection was lost on the way in (a failed TLS handshake closes it): handled
			// like any lost connection, so the peer leaves the open state and reconnects.
			addEvent(new Event(0,100));
		}
	}

	public boolean processDpr(DiameterMessage msg){
		logger.fine(this + " processing DPR");
		try {
			Dpr dpr = new Dpr(msg);
			// The DPA is sent before the status update; false is returned in every case so the
			// state machine proceeds to disconnect.
			send(dpr.createReply(myDiameterStack.getResultCodes().DIAMETER_SUCCESS(), null).getMessage());

			// tell we are disconnected and not autoconnecting
			myInfo.setStatus(2);
			myInfo.setDisconnectReason(1);
			myInfo.setDisconnectCause(dpr.getDisconnectCause());
			myInfo.isAutoconnecting(false);
			myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(), 
					false, 1, dpr.getDisconnectCause());

			return false;
		} catch (BadMessageException e){
			logger.error(this + " recevied faulty DPR: " + e);
		}
		return false;
	}

	public void processMessage(DiameterMessage msg){
		msgListener.receiveMessage(msg,myInfo);
	}

	public void resetConnection(){
		connection.close();
		logger.partial(this + " reset and closed connection to " + myInfo.getFqdn());
	}

	public boolean sendCer(){
		logger.fine(this + " sending CER");
		Cer cer = new Cer(myDiameterStack);

		if(myInfo.useTLS()) cer.setInbandSecurityId(1);

		DiameterMessage msg = cer.getMessage();
		msg.setHopId(myInfo.getHopByHop());
		return send(msg);
	}

	public boolean sendDpr(int cause) {
		logger.fine(this + " sending DPR");
		Dpr dpr =new Dpr(myDiameterStack, cause);
		DiameterMessage msg = dpr.getMessage();
		msg.setHopId(myInfo.getHopByHop());
		boolean success = send(msg);

		// we are disconnected and do not autoconnect
		myInfo.setStatus(2);
		myInfo.setDisconnectReason(0);
		myInfo.setDisconnectCause(cause);
		myInfo.isAutoconnecting(false);
		myDiameterStack.peerManager.sendPeerConnectionInfo(myInfo.getDiameterUri().getUriAsString(), 
				false, 0, cause);

		return success;
	}

	public boolean sendDwa(DiameterMessage msg){
		if(logger.isDebugLevel()) logger.debug(this + " sending DWA");
		try {
			boolean b = send(new Dwr(msg).createReply(myDiameterStack.getResultCodes().DIAMETER_SUCCESS(), null).getMessage());
			return b;
		} catch (BadMessageException e) {
			logger.error(this + " received DWR faulty: " + e);
			// A malformed DWR is logged but treated as handled, so it does not count as a send
			// failure.
			return true;
		}
	}

	public boolean sendDwr(){
		if(logger.isDebugLevel()) logger.debug(this + " sending DWR");
		DiameterMessage msg = new Dwr(myDiameterStack).getMessage();
		msg.setHopId(myInfo.getHopByHop());
		return send(msg);
	}

	public boolean sendMessageToPeer(DiameterMessage message) {
		if (send(message)) {
			message.setMessageSent();
			return true;
		} else {
			logger.partial(this + " failed to send message " +
					message + " to " + myInfo.getFqdn());
			message.setMessageNotSent();
			return false;
		}
	}

	public void setTimer(long timeout){
		if(timeout == 0){
			myTimer = 0;
		}else{
			// The timer holds an absolute wall-clock deadline in milliseconds, which the event
			// loop checks; 0 cancels it.
			myTimer = System.currentTimeMillis() + timeout;
			if (logger.isDebugLevel()) {
				logger.debug(this + " timer set; value = " + timeout);
			}
		}
	}


	/**
	 * Sends a DiameterMessage.
	 * @param message the Message to be sent
	 * @return true if sent successfully, else false.
	 */
	private boolean send(DiameterMessage message){
		if (connection == null)  {
			logger.error(this + " no connection. Failed to send message: " + message);
			return false;
		}

		try {
			connection.sendMessage(message);
			return true;
		} catch(IOException e) {
			logger.error(this + " failed to send message \"" +
					message + "\" because: " + e.getMessage());
			return false;
		}
	}

	public void sendStateChangeInfo(int before, int after){
		if (myInfo != null) {
			myInfo.sendStateChangeInfo(before, after);
		}
	}

	public void blockConnection() {
		connectionBlocked = true;
	}


	public void unBlockConnection() {
		connectionBlocked = false;
	}

	public boolean isConnectionBlocked() {
		return connectionBlocked;
	}

	public int getQueueSize(){
		return myEvents.size();
	}

	public double getAvgQueueTime(){
		return myQueueTimeAvg.getAvg();
	}

	public String getJmxName() {
		return jmxName;
	}
	
	/**
	 * This method is called when initiating connection. It initiates the
	 * connection and waits for result. NOTE That this method may block for
	 * some time.
	 */
	public void initiateConnectionImmediately() {

		if (!myDiameterStack.peerManager.isPeerHandligActive()) {
			return;
		} else {
			checkAndStartMessageHandlerThread();
			connectionBlocked = false;

			final Event disconnectEvent = new Event(13,100);
			// Unlike initiateConnection, the start event is handled on the calling thread,
			// bypassing the queue, and the caller then spins every 3 ms while state 3 lasts; it
			// never times out.
			myStateMachine.handleEvent(disconnectEvent);

			while (myStateMachine.getCurrentState() == 3) {
				try {
					Thread.sleep(3);	
				} catch (InterruptedException e) {
					if (logger.isDebugLevel()) {
						logger.debug(this + " Exception occured while waiting for connection.");
					}
				}
			}
		}
	}
}
