package com.ericsson.pps.diameter.rfcapi.base.impl.stack;

import EDU.oswego.cs.dl.util.concurrent.BoundedPriorityQueue;

import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.EventQueueFactory;
import com.ericsson.pps.diameter.rfcapi.base.PeerConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.RedirectHandler;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.OwnPeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.config.Configurable;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp.TcpListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.MessageListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerAcceptor;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerTable;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.OwnRealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.PendingRequestInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.ProxyRealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmRoutes;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RequestMessageListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.Event;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import com.ericsson.pps.diameter.api.base.ClockDaemon;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;
import com.ericsson.pps.diameter.rfcapi.util.NamedThreadFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This is one of the main classes of the Diameter stack. It is responsable for the connections with the Diameter entities
 * handled by the application.
 */
public class PeerManager implements PeerAcceptor, MessageListener, Configurable {
  /**
   * ExecutorService used to handle messages
   */
  private ExecutorService myThreadPool = null;
  private final static int MAX_POOL_SIZE = 100;
  
  private final DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

  /**
   * The known peers
   */
  private final PeerTable myPeers;

  private final Map<String, PeerListener> peerListeners = new HashMap<String, PeerListener>();

  /**
   * Used to keep track of the known realm routes
   */
  private final RealmRoutes myRealmRoutes;

  /**
   * This is where the application logic can be used for handling new requests
   */
  private RequestMessageListener myReqListener = null;

  /**
   * True if unknown peers (from the viewpoint of the configuration) are allowed to connect. False if only connections from peers
   * in the configuration are allowed.
   */
  private boolean acceptUnknownPeers = false;

  /**
   * True if the peer handling is active
   */
  private boolean peerHandlingActive = false;

  /**
   * True if a DPA should be sent in response to peers that do not have a valid peer table entry.
   */
  private boolean sendReplyToUnknownPeers = false;

  /**
   * True if requests should not be sent if no connection exists. The peer selection will then select the next peer to send to.
   * 
   * If the alternative to send the request and wait for a timeout to occur then there is a time in which no messages is likely to
   * work since we don't know where the failover will occur. This can be tuned by tuning the peer table.
   */
  private boolean onlySendWhenConnectionWorking = false;

  /**
   * True if the diameter connection should bind to the address specified in DiameterIdentityAddress or IPAddress.
   */
  private boolean bindToOwnIPAddress = true;
  
  /**
   * Set this to true to disable all listeners. This is useful if the diameter stack should not be able to act as server.
   */
  private boolean disableListeners = false;

  /**
   * Used for executing timed tasks
   */
  private final ClockDaemon myTaskExecutor = new ClockDaemon(true);

  private ExecutorService myPeerInfoSender = null;

  /**
   * Time to wait for a CEA
   */
  public long waitForCeaTimer = 10 * 1000;

  /**
   * Reconnect timeout
   */
  public long reconnectTimer = 30 * 1000;

  /**
   * Watchdog timeout
   */
  private long tiTimer = 30 * 1000;

  /**
   * Closing delay for event queue
   */
  public long tdTimer = 5 * 1000;

  /**
   * Fallback timer
   */
  public long primaryFallbackTimer = 5 * 1000;

  /**
   * Size of event queue
   */
  public int eventQueueSize = 2000;

  /**
   * Size of send queue
   */
  public int sendQueueSize = 2500;

  /**
   * Limit when sending is blocked.
   */
  public int sendMessageLimit = 2000;

  /**
   * Used to randomize the watchdog timer
   */
  private final Random rand = new Random();

  /**
   * The diameter stack for this peer manager
   */
  private final DiameterStack myDiameterStack;

  /**
   * Listeners for peer connection events
   */
  private final List<PeerConnectionListener> myPeerConnectionListeners = new CopyOnWriteArrayList<PeerConnectionListener>();

  /**
   * Used for performance closedown. Timestamps may be turned off to get better performance.
   */
  public boolean setTimestamps = false;

  /**
   * Takes care of Redirect messages
   */
  public boolean myHandleRedirects = false;

  /**
   * Handles activities when a redirect happened.
   */
  public RedirectHandler myRedirectHandler = null;
  
  /**
   * Replacing this factory changes only the queues of peers created afterwards. Existing peers
   * keep the queue they were given.
   */
  private EventQueueFactory myEventQueueFactory = DEFAULT_EVENT_QUEUE_FACTORY;
  
  private static EventQueueFactory DEFAULT_EVENT_QUEUE_FACTORY = new EventQueueFactory() {
    
    public <T extends Object> BlockingQueue<T> createQueue(DiameterUri peerUri, int size) {
      // The queue type is chosen per call from the "prioQueue" system property. "jre" and "oswego"
      // build queues sized by the size argument; any other value, or none, gives the
      // PrioBlockingQueue, which ignores size.
      String prioQueue = System.getProperty("prioQueue");
      if (prioQueue != null && "jre".equalsIgnoreCase(prioQueue)) {
        return new PriorityBlockingQueue<T>(size);
      }
      if (prioQueue != null && "oswego".equalsIgnoreCase(prioQueue)) {
        return new OswegoBlockingQueue<T>(size);
      }
      //This is the default implementation
      return new PrioBlockingQueue<T>();
    }
  };

  /***
   * Constructor
   * 
   * @param diameterStack
   *          The diameter stack.
   */
  public PeerManager(DiameterStack diameterStack) {
    this.myPeers = new PeerTable();
    this.myDiameterStack = diameterStack;
    this.myRealmRoutes = new RealmRoutes(myDiameterStack);
    myDiameterStack.diameterConfig.addConfigurableValue("WaitForCeaTimer", this);
    myDiameterStack.diameterConfig.addConfigurableValue("TCTimer", this);
    myDiameterStack.diameterConfig.addConfigurableValue("TITimer", this);
    myDiameterStack.diameterConfig.addConfigurableValue("TDTimer", this);
    myDiameterStack.diameterConfig.addConfigurableValue("PrimaryFallbackTimer", this);
    myDiameterStack.diameterConfig.addConfigurableValue("AcceptUnknownPeers", this);
    myDiameterStack.diameterConfig.addConfigurableValue("DefaultMessageTimeout", this);
    myDiameterStack.diameterConfig.addConfigurableValue("SendReplyToUnknownPeers", this);
    myDiameterStack.diameterConfig.addConfigurableValue("OnlySendIfConnectionWorking", this);
    myDiameterStack.diameterConfig.addConfigurableValue("BindToOwnIPAddress", this);
    myDiameterStack.diameterConfig.addConfigurableValue("DisableListeners", this);
    myDiameterStack.diameterConfig.addConfigurableValue("RedirectHandlingActive", this);
    myDiameterStack.diameterConfig.addConfigurableValue("EventQueueSize", this);
    myDiameterStack.diameterConfig.addConfigurableValue("SendQueueSize", this);
    myDiameterStack.diameterConfig.addConfigurableValue("sendMessageLimit", this);
  }

  /**
   * Closes all connections to peers.
   * 
   * @param reason
   *          Reason for the close.
   * @param wait
   *          true if should wait for sending and receiving of DPR and DPA.
   */
  public void close(int reason, boolean wait) {
    logger.fine(this + " : PeerManager close with reason " + reason);
    // Listeners are stopped first, so no new incoming connection can create a peer while the
    // existing peers are being closed.
    stopAllPeerListeners();
    for (PeerInfo pi : myPeers.getPeerInfoCopy()) {
      Peer p = pi.getPeer();
      if (p != null) {
        // The peer is closed with the given reason before its activity is stopped, so a DPR/DPA
        // exchange can still take place when wait is true.
        p.close(reason, wait);
        p.stopPeerActivity();
      }
    }
    peerHandlingActive = false;
    // The field is cleared before shutdown. Callers such as receiveMessage check it for null, so
    // after close they skip submitting work rather than submitting to a pool that has been shut
    // down.
    final ExecutorService tmpP = myThreadPool;
    myThreadPool = null;
    if (null != tmpP) {
      tmpP.shutdownNow();
    }
    // The same ordering applies to the notifier executor. The sendPeer* methods test it for null
    // before calling execute.
    final ExecutorService tmpPi = myPeerInfoSender;
    myPeerInfoSender = null;
    if (null != tmpPi) {
      tmpPi.shutdownNow();
    }
    myPeerConnectionListeners.clear();

    // Priority -1 is the key used throughout this class to look up the own-realm handler. The cast
    // assumes the handler registered for the own realm is an OwnRealmHandler.
    OwnRealmHandler ownRealmHandler = (OwnRealmHandler) myRealmRoutes.getRealmHandler(myDiameterStack.ownPeerInfo.getRealm(), -1);
    if (ownRealmHandler != null) {
      ownRealmHandler.stop();
    }
    // The timer daemon is shut down last, after the peers whose timers it may be running.
    myTaskExecutor.shutDown();

  }

  private void stopAllPeerListeners() {
    for (PeerListener l : peerListeners.values()) {
      try {
        l.close();
      } catch (IOException e) {
        logger.exception(this + " : Failed to close PeerListener, caught " + e);
      }
    }
    peerListeners.clear();
  }

  /**
   * Adds a new route to the list of known routes.
   */
  @Deprecated
  public synchronized void addStaticRoute(final String realm, final int priority, final int appId, final DiameterUri peerUri) {
    addStaticRoute(realm, priority, peerUri);
  }
  
  public synchronized void addStaticRoute(final String realm, final int appId, final DiameterUri peerUri) {
    myRealmRoutes.addRealmRoute(realm, appId, peerUri.getHost());
  }

  /**
   * Adds a new route to the list of known routes.
   */
  @Deprecated
  public synchronized void addStaticRoute(final int priority, final String realm, final int priority2, final int appId, final DiameterUri peerUri) {
    addStaticRoute(priority, realm, priority2, peerUri);
  }
  
  public synchronized void addStaticRoute(final int priority, final String realm, final int appId, final DiameterUri peerUri) {
    myRealmRoutes.addRealmRoute(realm, appId, peerUri.getHost(), priority);
  }

  /**
   * Adds a new route to the list of known routes.
   */
  @Deprecated
  public synchronized void addStaticRoute(final String realm, final int priority, final int appId, final String peerFqdn) {
    addStaticRoute(realm, priority, peerFqdn);
  }
  
  public synchronized void addStaticRoute(final String realm, final int appId, final String peerFqdn) {
    myRealmRoutes.addRealmRoute(realm, appId, peerFqdn);
  }

  /**
   * Adds a new route to the list of known routes.
   */
  @Deprecated
  public synchronized void addStaticRoute(final int priority, final String realm, final int priority2, final int appId, final String peerFqdn) {
    addStaticRoute(priority, realm, priority2, peerFqdn);
  }
  
  public synchronized void addStaticRoute(final int priority, final String realm, final int appId, final String peerFqdn) {
    myRealmRoutes.addRealmRoute(realm, appId, peerFqdn, priority);
  }

  /**
   * Removes all routes for a specific realm.
   */
  @Deprecated
  public void removeStaticRoute(final String realm, final int priority, final int appId) {
    removeStaticRoute(realm, priority);
  }
  
  public synchronized void removeStaticRoute(final String realm, final int appId) {
    myRealmRoutes.removeRealmRoute(realm, appId);
  }

  /**
   * Removes a specific routes for a specific realm.
   */
  @Deprecated
  public void removeStaticRoute(final String realm, final int priority, final int appId, final DiameterUri peerUri) {
    removeStaticRoute(realm, priority, peerUri);
  }
  
  /**
   * Exceptions from removing a route that does not exist are swallowed, so removing it twice is
   * harmless.
   */
  public synchronized void removeStaticRoute(final String realm, final int appId, final DiameterUri peerUri) {
    try {
      myRealmRoutes.removeRealmRoute(realm, appId, peerUri.getHost());
    } catch (Exception e) {
      // no op
      // if not exists it will not be there
    }
  }

  /**
   * Clears all static configuration. Both the static routes and configured peers are removed.
   */
  public void clearConfig() {
    for (PeerInfo pi : myPeers.getPeerInfoCopy()) {
      Peer currentPeer = pi.getPeer();
      if (null != currentPeer) {
        currentPeer.close();
      }
      // Each peer is closed before removal, but removePeer still keeps any peer whose state has
      // not yet returned to 0.
      removePeer(pi.getDiameterUri());
    }
    myRealmRoutes.removeAllRealmRoutes();
  }

  /**
   * Sets the user handler for a route.
   */
  @Deprecated
  public void setUserHandlerForRoute(final String realm, final int priority, final int appId, final RealmMessageListener userHandler) {
    setUserHandlerForRoute(realm, priority, userHandler);

  }

  public void setUserHandlerForRoute(final String realm, final int priority, final RealmMessageListener userHandler) {
    RealmHandler rs = myRealmRoutes.getRealmHandler(realm, priority);
    if (null != rs) {
      rs.setUserHandler(userHandler);
    }

  }

  /**
   * Sets the peer selector for a certain realm. The peer selector determines how the peers are selected for sending to peers of
   * the specified realm.
   */
  @Deprecated
  public void setPeerSelectorForRoute(final int priority, final String realm, final int priority2, final int appId) {
    setPeerSelectorForRoute(RoutingStrategy.FAILOVER, realm, priority2);

  }

  @Deprecated
  public void setPeerSelectorForRoute(final RoutingStrategy peerSelector, final String realm, final int priority2, final int appId) {
    setPeerSelectorForRoute(peerSelector, realm, priority2);
  }

  public void setPeerSelectorForRoute(final RoutingStrategy peerSelector, final String realm, final int priority) {
    RealmHandler r = myRealmRoutes.getRealmHandler(realm, priority);
    if (r != null) {
      r.setPeerSelectionAlgorithm(peerSelector);
    }
  }

  /**
   * Adds a peer to the peer table. If there already is an entry for the specified peer it will be changed according to the
   * parameters.
   */
  public void addPeer(final DiameterUri peerUri, final int port, final String address) {
    PeerInfo pi = myPeers.getPeerInfoFromURI(peerUri);
    // An existing entry is updated in place and keeps its Peer and event queue. Only a new entry
    // gets a fresh Peer, and a connection attempt only if peer handling is already running.
    if (pi != null) {
      // We need to update the old values
      pi.setDiameterUri(peerUri);
      pi.setLocalPort(port);
      pi.setConnectAddress(address);
    } else {
      pi = myPeers.addPeer(peerUri, port, null, address);
      BlockingQueue<Event> q = myEventQueueFactory.createQueue(peerUri, eventQueueSize);
      logBlockingQueueType(pi, q);
      Peer peer = new Peer(myDiameterStack, null, this, pi, q);
      pi.setPeer(peer);
      myDiameterStack.hostHandler.addPeer(pi);
      if (peerHandlingActive) {
        peer.initiateConnection();
      }
    }
    // The added event is sent for updates too, so listeners may see repeated peerAdded calls for
    // the same URI.
    sendPeerAdded(peerUri.getUriAsString(), true);
  }

  /**
   * Removes a peer. If the peer is not present attempts to remove it will result in no action. This operation fails if the peer
   * is connected.
   */
  public boolean removePeer(final DiameterUri peerUri) {
    // remove from the peertable
    String fqdn = peerUri.getHost();
    PeerInfo info = myPeers.getPeerInfo(fqdn);
    // Removing an unknown peer counts as success.
    if (info == null) {
      return true;
    }
    // only a peer in state 0 (no connection) can be removed
    if (info.getPeer().getCurrentState() != 0) {
      return false;
    }
    myPeers.removePeer(fqdn);
    myDiameterStack.hostHandler.removePeer(info);
    sendPeerRemoved(peerUri.getUriAsString());
    return true;
  }
  
  public void removeDynamicPeer(String fqdn) {
    logger.fine(this + " : Removing dynamic peer: " + fqdn);
    // Unlike removePeer, this removes the entry whatever the connection state, and it does not
    // touch the host handler.
    final PeerInfo peerInfo = myPeers.getPeerInfo(fqdn);
    if (peerInfo != null) {
      myPeers.removePeer(fqdn);
      sendPeerRemoved(peerInfo.getDiameterUri().getUriAsString());
    }
    
  }

  public PeerTable getPeerTable() {
    return this.myPeers;
  }

  public RealmRoutes getRealmRoutes() {
    return myRealmRoutes;
  }

  /**
   * This method is called by the DiameterStack when a request listener is added.
   */
  public void setRequestListener(RequestMessageListener reqListener) {
    this.myReqListener = reqListener;
  }

  /**
   * Starts the peer handling for the peer configuration specified in the peer table. After this method has been invoked diameter
   * connections will be established with all the peers.
   */
  public void startPeerHandling() throws IOException, DiameterConfigException {
    // The own configuration is checked before anything starts, so a bad configuration throws
    // before any listener or pool exists.
    myDiameterStack.ownPeerInfo.checkConfig();

    // The own-realm handler must be registered before listeners start, because requests arriving
    // on new connections are routed through it.
    this.myRealmRoutes.setOwnRealmHandler(myDiameterStack.ownPeerInfo.getRealm(), myReqListener);

    if (!disableListeners) {
      startPeerListener();
    }

    // The pool is created just before the active flag is set. sendMessage refuses to send until
    // the flag is true.
    myThreadPool = Executors.newFixedThreadPool(MAX_POOL_SIZE, new NamedThreadFactory("PeerHandlingPool"));
    peerHandlingActive = true;
    initiateConnections();
    logger.partial(this + " : DiameterStack started.");
  }

  public static enum Transport {
    TCP,
    SCTP
  }

  private PeerListener makeListener(List<InetAddress> addresses, int port, Transport transport, OwnPeerInfo info, PeerAcceptor acceptor) throws IOException {
    PeerListener result = null;
    if (transport == Transport.SCTP) {
      // SCTP classes are loaded by reflection to hide SCTP-dependencies
      try {
        // The SCTP listener is built by reflection, so its classes are needed only when SCTP is
        // used. The two constructor signatures differ only in whether the address list is passed.
        if (bindToOwnIPAddress) {
          result = ((PeerListener) Class.forName("com.ericsson.pps.diameter.rfcapi.base.impl.connection.sctp.SctpListener").getConstructor(DiameterStack.class, Integer.TYPE,
              ArrayList.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE,
              Integer.TYPE, Integer.TYPE, PeerAcceptor.class) // constructor
              .newInstance(myDiameterStack, port, addresses, info.getSctpNumOutStreams(), info.getSctpMaxInStreams(), info.getSctpMaxInitAttempts(), info.getSctpMaxInitTimeout(), info.getSctpRtoInitial(), info.getSctpRtoMax(),
                  info.getSctpRtoMin(), info.getSctpAsocMaxRxt(), info.getSctpValidCookieLife(), info.getSctpHbInterval(), info.getSctpPathMaxRxt(), info.getSctpSendBufferSize(), info.getSctpReceiveBufferSize(), acceptor)); // arguments
        } else {
          result = ((PeerListener) Class.forName("com.ericsson.pps.diameter.rfcapi.base.impl.connection.sctp.SctpListener").getConstructor(DiameterStack.class, Integer.TYPE,
              Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE,
              PeerAcceptor.class) // constructor
              .newInstance(myDiameterStack, port, info.getSctpNumOutStreams(), info.getSctpMaxInStreams(), info.getSctpMaxInitAttempts(), info.getSctpMaxInitTimeout(), info.getSctpRtoInitial(),
                  info.getSctpRtoMax(), info.getSctpRtoMin(), info.getSctpAsocMaxRxt(), info.getSctpValidCookieLife(), info.getSctpHbInterval(), info.getSctpPathMaxRxt(), info.getSctpSendBufferSize(),
                  info.getSctpReceiveBufferSize(), acceptor)); // arguments
        }
      } catch (InvocationTargetException e) {
        final IOException e2 = new IOException("Can not create SCTP classes: " + e.getTargetException());
        e2.initCause(e);
        throw e2;
      } catch (Throwable e) {
        final IOException e2 = new IOException("Can not create SCTP classes: " + e.getMessage());
        e2.initCause(e);
        throw e2;
      }
    } else {
      // assume TCP
      if (bindToOwnIPAddress && addresses.size() > 0) {
        result = new TcpListener(myDiameterStack, port, addresses.get(0), acceptor);
      } else {
        result = new TcpListener(myDiameterStack, port, acceptor);
      }
    }
    return result;
  }

  private void startPeerListener() throws IOException {
    OwnPeerInfo info = myDiameterStack.ownPeerInfo;

    // Any earlier listeners are closed first, so calling start again replaces them rather than
    // duplicating them.
    stopAllPeerListeners();

    // With a Diameter URI, only the one transport named in the URI is started. Without one, both
    // TCP and SCTP are attempted, and each can be turned off with port -1.
    if (info.isUsingDiameterUri()) {
      startListenersUsingDiameterUri();
    } else {
      startListener(Transport.TCP);

      startListener(Transport.SCTP);
    }
  }

  private void startListenersUsingDiameterUri() throws IOException {
    // Any transport other than "tcp", including a null one, is treated as SCTP.
    startListener("tcp".equalsIgnoreCase(myDiameterStack.ownPeerInfo.getDiameterUri().getTransport()) ? Transport.TCP : Transport.SCTP);
  }

  private void startListener(Transport transport) throws IOException {
    OwnPeerInfo info = myDiameterStack.ownPeerInfo;
    List<InetAddress> addresses = info.getIpAddresses();
    int port = 0;
    int sctpPort = info.getSctpPort();
    int tcpPort = info.getTcpPort();
    if (transport == Transport.TCP) {
      if (tcpPort == -1) { // -1 means no TCP listener
        if (logger.isDebugLevel()) {
          logger.debug(this + "TCP listener deactivated due to configuration.");
        }
        return;
      }
      if (tcpPort == 0) {
        // Port 3868 is the listener port used when none is configured (value 0). If SCTP is also
        // left at 0, it takes 3868 and TCP moves up by one to 3869, so the two listeners never try
        // to bind the same port.
        tcpPort = 3868;
        if (info.getSctpPort() == 0) {
          tcpPort += 1;
          logger.partial(this + "SCTP listener is using the default port, using port " + tcpPort + " for TCP listener.");
        }
      }
      port = tcpPort;
    } else {
      if (sctpPort == -1) { // -1 means no SCTP listener
        if (logger.isDebugLevel()) {
          logger.debug(this + " " + transport + " listener deactivated due to configuration.");
        }
        return;
      }
      if (sctpPort == 0) {
        sctpPort = 3868;
      }
      port = sctpPort;
    }

    Thread t = createPeerListenerThread(info, transport, addresses, port);
    t.start();
    if (logger.isDebugLevel()) {
      logger.debug(this + " " + transport + " listener started '" + t.getName() + "'");
    }
  }

  /**
   * Creates and registers a listener for the given transport and port, and returns an unstarted thread running it.
   */
  private Thread createPeerListenerThread(OwnPeerInfo info, Transport transport, List<InetAddress> addresses, int port) throws IOException {
    PeerListener listener = makeListener(addresses, port, transport, info, this);
    // The map key is identity:port(transport). A second listener with the same key replaces the
    // first in the map.
    String listenerName = info.getDiameterIdentity() + ":" + port + "(" + transport + ")";

    peerListeners.put(listenerName, listener);
    String threadName = "DiameterConnectionListener-" + listenerName;
    Thread t = new Thread(listener);
    t.setName(threadName);
    return t;
  }

  private void initiateConnections() {
    Iterator<PeerInfo> i = this.myPeers.getAllPeerInfo();
    while (i.hasNext()) {
      PeerInfo peerInfo = i.next();
      Peer peer = peerInfo.getPeer();
      // Only peers that ask to connect at startup are dialed here. Others wait for an explicit
      // reinitiateConnection.
      if (peer != null && peerInfo.attemptToConnectAtStartup()) {
        peer.initiateConnection();
      }
    }
  }

  /**
   * Instructs the peer layer to try to reconnect to a certain peer and start peer watchdog.
   */
  public void reinitiateConnection(final DiameterUri uri) {
    final String fqdn = uri.getHost();
    PeerInfo peerInfo = myPeers.getPeerInfo(fqdn);
    if (peerInfo != null) {
      peerInfo.getPeer().initiateConnection();
    } else {
      logger.error(this + " :Reinitiation failed. No Peer defined for " + uri);
    }

  }

  /**
   * Returns true if peer handling is active.
   */
  public boolean isPeerHandligActive() {
    return peerHandlingActive;
  }

  /**
   * Returns true if messages should only be sent over working connections.
   */
  public boolean onlySendWhenConnectionWorking() {
    return onlySendWhenConnectionWorking;
  }

  /**
   * Closes a connection with a peer.
   * 
   * @param peerUri
   *          The peer to close down the connection with.
   * @param disconnectCause
   *          The cause for disconnection.
   */
  public void disconnect(final DiameterUri peerUri, final int disconnectCause) {
    final String fqdn = peerUri.getHost();
    PeerInfo pi = myPeers.getPeerInfo(fqdn);
    if (pi != null) {
      pi.getPeer().close(disconnectCause);
    } else {
      logger.error(this + " : Disconnection failed. No Peer defined for " + peerUri);
    }
  }

  /**
   * This function validates a peer based on the CER from the peer. It is used by incoming connections to determine if a
   * connection should be allowed.
   */
  public synchronized boolean acceptPeer(Connection connection, Cer cer) {
    try {
      logger.fine(this + " : Validating peer " + cer.getOriginHost());
      PeerInfo pi = myPeers.getPeerInfo(cer.getOriginHost());
      // A known peer takes over the incoming connection through its own CER handling, and the
      // connection is accepted here without further checks.
      if (pi != null) {
        logger.fine(this + " : Peer for host " + cer.getOriginHost() + " already available.");
        pi.getPeer().receivedCER(connection, cer.getMessage());
        return true;
      }
      if (acceptUnknownPeers) {
        logger.fine(this + " : Accepting unknown peer: " + cer.getOriginHost());
        // An unknown peer gets port -1 and no address. It is marked dynamic and is not added to
        // the host handler, unlike a peer configured through addPeer.
        pi = myPeers.addPeer(cer.getOriginHostAsURI(), -1, null, null);
        pi.setDynamic();
        BlockingQueue<Event> q = myEventQueueFactory.createQueue(pi.getDiameterUri(), eventQueueSize);
        logBlockingQueueType(pi, q);
        Peer peer = new Peer(myDiameterStack, null, this, pi, q);
        pi.setPeer(peer);
        // The peer is announced before the CER is handed over, so listeners learn of the peer
        // before any connection-state event for it.
        sendPeerAdded(pi.getDiameterUri().getUriAsString(), false);
        peer.receivedCER(connection, cer.getMessage());
        connection.setupMeasurment(peer.getJmxName());
        return true;
      }
      StringBuilder errorMessage = new StringBuilder(this.toString());
      errorMessage.append(" : Unknown peers not allowed. Rejectin connection: ");
      errorMessage.append(cer.getOriginHost()).append("\n");
      errorMessage.append("Available peers are ");
      int n = 0;
      for (PeerInfo i : myPeers.getPeerInfoCopy()) {
        errorMessage.append(n++ > 0 ? ", " : "").append(i.getFqdn());
      }
      logger.fine(errorMessage.toString());
      return false;
    } catch (Exception e) {
      // prefer the origin host, fall back to the remote address
      String hostOrAddress = null;
      // The remote address is read first and then replaced by the origin host. If reading the
      // origin host throws, the address is still logged; if both fail, null is logged.
      try {
        hostOrAddress = connection.getRemoteAddress().toString();
        hostOrAddress = cer.getOriginHost();
      } catch (Exception e1) {
        // we can't know the host or address
      }
      logger.error(this + " : Failed to accept new connection from " + hostOrAddress + " due to exception: " + e);
      return false;
    }
  }
  
  @Override
  public String toString() {
    StringBuilder nameBuilder = new StringBuilder("PeerManager-");
    nameBuilder.append(myDiameterStack.ownPeerInfo);
    return nameBuilder.toString();  
  }

  /**
   * Used to try to reopen a closed listener, i.e., can serve many connections.
   */
  public void listenerDisconnected(PeerListener peerListener) {
    try {
      peerListener.restart();
      // The restarted listener runs in a new unnamed thread.
      Thread locaThread = new Thread(peerListener);
      locaThread.start();
    } catch (IOException e) {
      logger.error(this + " : Connection listener has been closed and cannot be restarted");
    }
  }

  /**
   * This method is used to inject a new Diameter message into the peer table for routing and processing.
   */
  public void sendMessage(DiameterMessage message) throws BadMessageException, NoRouteException, AvpDataException, IOException {
    if (!peerHandlingActive) {
      logger.error(this + " : Failed to send message as diameter stack has not yet been started");
      throw new IOException("Diameter stack not yet started");
    }
    // Answers bypass routing and go straight to the own-realm handler.
    if (!message.isRequest()) {
      myRealmRoutes.getRealmHandler(myDiameterStack.ownPeerInfo.getRealm(), -1).handleAnswer(message);
    } else {
      if (myHandleRedirects && myRedirectHandler != null) {
        // Only locally created requests are passed to the redirect handler. Requests relayed from
        // other peers are marked external.
        if (!message.isExternal()) {
          myRedirectHandler.checkAndModifyRequest(message);
        }
      }
      RealmHandler r = fetchRealmHandler(message);
      if (r == null) {
        // Host-based routing is a fallback for local requests only. An external request with no
        // realm route always ends in NoRouteException.
        if (!message.isExternal() && myDiameterStack.hostHandler.routeOnHost(message)) {
          return;
        }
        String msg = "No route for Realm = " + message.getDestinationRealmAvp().getAsUTF8String() + " " + message.getApplicationId();
        logger.error(this + " : Failed to send message. " + msg);
        throw new NoRouteException(msg);

      }
      // A request for the own realm can only be delivered through Destination-Host routing. A
      // realm route alone does not send to ourselves.
      if (r instanceof OwnRealmHandler) {
        if (myDiameterStack.hostHandler.routeOnHost(message)) {
          return;
        }
        String msg = this + " : Not possible to send requests to same realm as own realm without specifying destination host. No route for Realm = " + message.getDestinationRealmAvp().getAsUTF8String() + " " + message.getApplicationId();
        logger.error(msg);
        throw new NoRouteException(msg);
      }
      r.handleMessage(message);
    }
  }

  private RealmHandler fetchRealmHandler(DiameterMessage message) {
    Avp destinationRealmAvp = message.getDestinationRealmAvp();
    // A request with no Destination-Realm is routed as if it were addressed to the own realm.
    if (destinationRealmAvp == null) {
      return myRealmRoutes.getRealmHandler(myDiameterStack.ownPeerInfo.getRealm(), message.getApplicationId());
    }
    
    return myRealmRoutes.getRealmHandler(destinationRealmAvp.getData(), message.getApplicationId());
  }

  /**
   * Receives the message from the peer layer and handles it according to the state of the message.
   */
  public void receiveMessage(final DiameterMessage msg, final PeerInfo peerInfo) {
    if (msg.isRequest()) {
      if (logger.isDebugLevel() && logger.isDebugLevel()) {
        logger.debug(this + " : Received message is a request");
      }
      // the method checked whether the dest realm was the home realm and processed if true
      if (!checkAndProcessLocally(msg, peerInfo)) {
        if (msg.isProxiable()) {
          if (logger.isDebugLevel()) {
            logger.debug(this + " : Message was not processed locally and is proxiable");
          }
          RequestHandler rh = new RequestHandler(myDiameterStack, msg, peerInfo);
          rh.handleMessage();
        } else {
          // send with result code unable_to_deliver is we cant process a
          // non-proxiable request
          if (logger.isDebugLevel()) {
            logger.debug(this + " : Message was not processed locally but is not proxiable. An error answer will be created.");
          }
          // After close the pool is null, and the non-proxiable request is dropped without an
          // answer.
          if (null != myThreadPool) {
            myThreadPool.execute(new Runnable() {
              public void run() {
                RealmHandler r = myRealmRoutes.getRealmHandler(myDiameterStack.ownPeerInfo.getRealm(), msg.getApplicationId());
                try {
                  msg.setPeerInfo(peerInfo);
                  msg.setErrorBit(true);
                  // The error answer carries the Unable-To-Deliver result code and is returned to
                  // the sending peer through the own-realm handler.
                  r.handleAnswer(new DiameterRequest(msg).createAnswer(myDiameterStack.getResultCodes().DIAMETER_UNABLE_TO_DELIVER()).getDiameterMessage());
                } catch (BadMessageException e) {
                  // ignore the error
                }
              }
            });
          }
        }
      }
    } else {
      if (logger.isDebugLevel()) {
        logger.debug(this + " : Received message is an answer");
      }
      handleReceivedAnswer(msg, peerInfo);
    }
  }

  /**
   * Processes a request locally, i.e., the request was targeted for the current realm or a realm for which the peer manager
   * claims to a proxy.
   */
  private boolean checkAndProcessLocally(DiameterMessage msg, PeerInfo peerInfo) {
    try {
      RealmHandler rh = fetchRealmHandler(msg);
      // A proxy realm accepts only proxiable requests. A non-proxiable one falls back to the
      // caller's error path. Accepted proxy requests are marked external.
      if (rh instanceof OwnRealmHandler || rh instanceof ProxyRealmHandler) {
        if (rh instanceof ProxyRealmHandler) {
          if (!msg.isProxiable()) {
            return false;
          }
          // The RequestHandler sends the request on through this realm handler and returns the
          // answer to the peer that sent it.
          new RequestHandler(myDiameterStack, msg, peerInfo).handleMessage();
          return true;
        }
        msg.setPeerInfo(peerInfo);
        rh.handleMessage(msg);
        return true;
      }
    } catch (IOException e) {
      // not processed locally
    } catch (NoRouteException e) {
      // not processed locally
    }
    return false;
  }

  /**
   * Processes an asynchronous answer received from a peer.
   */
  private void handleReceivedAnswer(DiameterMessage msg, PeerInfo msgFromPeer) {
    // Answers from peers are marked external before any handling, so the redirect logic can tell
    // them apart from local messages.
    msg.setExternal();
    PendingRequestInfo pendingRequestInfo = msgFromPeer.getRequest(msg);
    if (pendingRequestInfo == null) {
      StringBuilder m = new StringBuilder(this + " : Received answer to unknown request. Answer will be dropped.\n");
      m.append(msg.toStringFull());
      if (logger.isDebugLevel()) {
        for (Avp a : msg.getAvps()) {
          m.append(a.toString());
        }
      }

      logger.error(m.toString());
    } else {
      // The realm handler always sees the answer first. Only then is a redirect attempted, and the
      // answer is attached to the request only if no redirected resend took place.
      pendingRequestInfo.getRealmHandler().handleAnswer(msg);
      boolean answerSent = false;
      if (myHandleRedirects && !pendingRequestInfo.getMessage().isExternal()) {
        // When neither Result-Code nor a grouped Experimental-Result-Code is present, or decoding
        // fails, the result is treated as success.
        int resultCode = extractResultCode(msg);
        if (resultCode == myDiameterStack.getResultCodes().DIAMETER_REDIRECT_INDICATION()) {
          answerSent = handleRedirect(pendingRequestInfo, msg);
        }
      }
      if (!answerSent) {
        pendingRequestInfo.getMessage().setAnswerMessage(msg);
      }
    }
  }

  private int extractResultCode(DiameterMessage msg) {
    try {
      Avp temp = msg.getResultCodeAvp();
      if (temp != null) {
        return temp.getAsInt();
      }
      // 297 = Experimental-Result, 298 = Experimental-Result-Code
      temp = msg.getAvp(297);
      if (temp != null) {
        Iterator<Avp> erI = temp.getDataAsGroup().iterator();
        while (erI.hasNext()) {
          temp = erI.next();
          if (temp.getAvpCode() == 298) {
            return temp.getAsInt();
          }
        }
      }
    } catch (AvpDataException e) {
      // fall through to the default result code
    }
    // if no result code return success as we don't know any better...
    return myDiameterStack.getResultCodes().DIAMETER_SUCCESS();
  }

  private boolean handleRedirect(PendingRequestInfo requestInfo, DiameterMessage answer) {
    boolean redirectSuccessful = false;
    if (myRedirectHandler != null) {
      redirectSuccessful = myRedirectHandler.handleRedirectAnswer(requestInfo.getMessage(), answer);
      if (redirectSuccessful) {

        try {
          sendMessage(requestInfo.getMessage());
        } catch (Exception e) {
          // A failed resend turns the redirect answer into an Unable-To-Deliver answer. Returning
          // false then delivers that altered answer to the original request.
          answer.remove(answer.getResultCodeAvp());
          answer.add(new ResultCodeAvp(myDiameterStack.getResultCodes().DIAMETER_UNABLE_TO_DELIVER()));
          logger.error("Error when redirecting answer" + answer.toStringFull() + ". Respond with " + myDiameterStack.getResultCodes().DIAMETER_UNABLE_TO_DELIVER() + ". " + e.getMessage());
          return false;
        }
      }
    }
    return redirectSuccessful;
  }

  /**
   * Returns a copy of the list of peer infos in the peer table.
   */
  public List<PeerInfo> getAllPeers() {
    return myPeers.getPeerInfoCopy();
  }

  /**
   * Tries to add a state change listener to a peer with certain uri. Returns true if the peer exists.
   */
  public boolean addStateChangeListener(StateChangeListener sl, final DiameterUri peerUri) {
    final String fqdn = peerUri.getHost();
    PeerInfo pi = myPeers.getPeerInfo(fqdn);
    if (pi == null) {
      logger.debug(this + " : Failed to add state change listener for non existing peer: " + peerUri);
      return false;
    }
    if (logger.isDebugLevel()) {
      logger.debug(this + " : State change listener added for peer: " + peerUri);
    }
    pi.addStateChangeListener(sl);
    return true;
  }

  /**
   * Tries to remove a state change listener from a peer with certain uri. Returns true if the peer exists.
   */
  public boolean removeStateChangeListener(StateChangeListener sl, final DiameterUri peerUri) {
    final String fqdn = peerUri.getHost();
    PeerInfo pi = myPeers.getPeerInfo(fqdn);
    if (pi == null) {
      logger.debug("Failed to remove state change listener for non existing peer: " + peerUri);
      return false;
    }
    if (logger.isDebugLevel()) {
      logger.debug(this + " : State change listener removed for peer: " + peerUri);
    }
    pi.removeStateChangeListener(sl);
    return true;
  }

  /**
   * Adds a listener for peer connection events.
   */
  public void addPeerConnectionListener(final PeerConnectionListener pl) {
    // The notifier thread is created lazily by the first listener, and it is shut down again when
    // the last listener is removed.
    if (myPeerInfoSender == null) {
      myPeerInfoSender = Executors.newSingleThreadExecutor(new NamedThreadFactory("PeerInfoSender"));
    }
    // A listener that is already registered gets no replay. A new one is sent an added event and
    // the current state of every peer.
    if (!myPeerConnectionListeners.contains(pl)) {
      myPeerConnectionListeners.add(pl);

      // Now send connect info for connected
      Iterator<PeerInfo> i = myPeers.getAllPeerInfo();
      while (i.hasNext()) {
        PeerInfo peerInfo = i.next();
        String peerUri = peerInfo.getDiameterUri().getUriAsString();
        boolean connected = false;
        // Peer states 1 and 2 count as connected. States 0, 3 and 4, and any other value, count as
        // disconnected.
        switch (peerInfo.getPeer().getCurrentState()) {
        case 0:
        case 3:
        case 4:
          connected = false;
          break;
        // states in which the connection is up
        case 1:
        case 2:
          connected = true;
          break;
        default:
          break;
        }

        sendPeerAdded(peerUri, peerInfo.isStatic());
        // Peers with status 3 get only the added event, with no connection report. The others are
        // reported with reason 2 and no DPR cause (-1).
        if (peerInfo.getStatus() != 3) {
          sendPeerConnectionInfo(peerUri, connected, 2, -1);
        }
      }
    }
  }

  /**
   * Removes a listener for peer connection events.
   */
  public void removePeerConnectionListener(final PeerConnectionListener peerConnectionListener) {
    myPeerConnectionListeners.remove(peerConnectionListener);
    if (myPeerConnectionListeners.isEmpty()) {
      ExecutorService tmp = myPeerInfoSender;
      myPeerInfoSender = null;
      if (null != tmp) {
        tmp.shutdown();
      }
    }
  }

  /**
   * Sends information about a changed connection state for a certain peer to all PeerConnectionListeners.
   */
  public void sendPeerConnectionInfo(final String peerUri, final boolean connected, final int reason, final int dprCause) {
    if (logger.isDebugLevel()) {
      StringBuilder infoString = new StringBuilder("Connection status changed for ");
      infoString.append(peerUri).append(". Connected: ").append(connected);
      infoString.append(". Reason: ");
      // The reason codes are 0 for sent DPR, 1 for received DPR, 2 for link failure and 3 for not
      // accepted. The DPR cause codes 0 to 2 are listed below; any other value prints N/A.
      switch (reason) {
      case 0: {
        infoString.append("Sent DPR");
        break;
      }
      case 1: {
        infoString.append("Received DPR");
        break;
      }
      case 2: {
        infoString.append("Link failure");
        break;
      }
      case 3: {
        infoString.append("Not accepted");
        break;
      }
      default:
        infoString.append("N/A");
        break;
      }
      infoString.append("; DPR Cause: ");
      switch (dprCause) {
      case 0: {
        infoString.append("Rebooting");
        break;
      }
      case 1: {
        infoString.append("Busy");
        break;
      }
      case 2: {
        infoString.append("Do not want talk to you");
        break;
      }
      default:
        infoString.append("N/A");
        break;
      }

      if (logger.isDebugLevel()) {
        logger.debug(infoString.toString());
      }

    }
    if (myPeerConnectionListeners.isEmpty()) {
      if (logger.isDebugLevel()) {
        logger.debug(this + " : No Peer connection listeners added");
      }
      return;
    }
    // Notifications run on the single notifier thread, so listeners receive them one at a time and
    // in the order they were sent, off the caller's thread.
    if (null != myPeerInfoSender) {
      myPeerInfoSender.execute(new Runnable() {
        public void run() {
          Iterator<PeerConnectionListener> i = myPeerConnectionListeners.iterator();
          while (i.hasNext()) {
            if (logger.isDebugLevel()) {
              logger.debug(PeerManager.this + " : Sending connection info for " + peerUri);
            }
            PeerConnectionListener pl = i.next();
            if (connected) {
              pl.peerConnected(peerUri);
            } else {
              pl.peerDisconnected(peerUri, reason, dprCause);
            }
          }
        }

      });
    }
  }

  public void sendPeerAdded(final String peerUri, final boolean isStatic) {
    if (logger.isDebugLevel()) {
      logger.debug(this + " : Peer added: " + peerUri + ". Is known: " + isStatic);
    }
    if (myPeerConnectionListeners.isEmpty()) {
      if (logger.isDebugLevel()) {
        logger.debug(this + " : No Peer connection listeners added");
      }
      return;
    }
    if (null != myPeerInfoSender) {
      myPeerInfoSender.execute(new Runnable() {
        public void run() {
          Iterator<PeerConnectionListener> i = myPeerConnectionListeners.iterator();
          while (i.hasNext()) {
            if (logger.isDebugLevel()) {
              logger.debug(PeerManager.this + " : Sending peer added for " + peerUri);
            }
            PeerConnectionListener pl = i.next();
            pl.peerAdded(peerUri, isStatic);
          }
        }
      });
    }

  }

  public void sendPeerRemoved(final String peerUri) {
    if (logger.isDebugLevel()) {
      logger.debug(this + " : Peer removed: " + peerUri);
    }
    if (myPeerConnectionListeners.isEmpty()) {
      if (logger.isDebugLevel()) {
        logger.debug(this + " : No Peer connection listeners added");
      }
      return;
    }
    if (null != myPeerInfoSender) {
      myPeerInfoSender.execute(new Runnable() {
        public void run() {
          Iterator<PeerConnectionListener> i = myPeerConnectionListeners.iterator();
          while (i.hasNext()) {
            if (logger.isDebugLevel()) {
              logger.debug(PeerManager.this + " : Sending peer added for " + peerUri);
            }
            PeerConnectionListener pl = i.next();
            pl.peerRemoved(peerUri);
          }
        }
      });
    }

  }

  /**
   * Timer values are in milliseconds. DefaultMessageTimeout is stored globally on DiameterMessage
   * rather than in this instance.
   */
  public boolean setValue(String key, long value) {
    if (key.equals("WaitForCeaTimer")) {
      waitForCeaTimer = value;
      return true;
    } else if (key.equals("TCTimer")) {
      reconnectTimer = value;
      return true;
    } else if (key.equals("TITimer")) {
      tiTimer = value;
      return true;
    } else if (key.equals("TDTimer")) {
      tdTimer = value;
      return true;
    } else if (key.equals("PrimaryFallbackTimer")) {
      primaryFallbackTimer = value;
      return true;
    } else if (key.equals("DefaultMessageTimeout")) {
      DiameterMessage.setDefaultTimeout(value);
      return true;
    }
    return false;
  }

  /**
   * Boolean keys given as text are converted and passed on to the boolean overload.
   * DisableListeners and RedirectHandlingActive are not accepted in text form here.
   */
  public boolean setValue(String key, String value) {
    if (key.equals("AcceptUnknownPeers")) {
      return setValue(key, myDiameterStack.diameterConfig.getStringAsBoolean(value));
    } else if (key.equals("SendReplyToUnknownPeers")) {
      return setValue(key, myDiameterStack.diameterConfig.getStringAsBoolean(value));
    } else if (key.equals("OnlySendIfConnectionWorking")) {
      return setValue(key, myDiameterStack.diameterConfig.getStringAsBoolean(value));
    } else if (key.equals("BindToOwnIPAddress")) {
      return setValue(key, myDiameterStack.diameterConfig.getStringAsBoolean(value));
    }
    return false;
  }

  /**
   * The int overload accepts the same timer keys as the long one, plus the three queue size
   * settings. New sizes apply only to queues created afterwards.
   */
  public boolean setValue(String key, int value) {
    if (key.equals("WaitForCeaTimer")) {
      waitForCeaTimer = value;
      return true;
    } else if (key.equals("TCTimer")) {
      reconnectTimer = value;
      return true;
    } else if (key.equals("TITimer")) {
      tiTimer = value;
      return true;
    } else if (key.equals("TDTimer")) {
      tdTimer = value;
      return true;
    } else if (key.equals("PrimaryFallbackTimer")) {
      primaryFallbackTimer = value;
      return true;
    } else if (key.equals("DefaultMessageTimeout")) {
      DiameterMessage.setDefaultTimeout(value);
      return true;
    } else if (key.equals("EventQueueSize")) {
      eventQueueSize = value;
      return true;
    } else if (key.equals("SendQueueSize")) {
      sendQueueSize = value;
      return true;
    } else if (key.equals("sendMessageLimit")) {
      sendMessageLimit = value;
      return true;
    }
    return false;
  }

  /**
   * These flags are read when peers connect or listeners start. DisableListeners and
   * BindToOwnIPAddress take effect only at the next startPeerHandling.
   */
  public boolean setValue(String key, boolean value) {
    if (key.equals("AcceptUnknownPeers")) {
      acceptUnknownPeers = value;
      return true;
    } else if (key.equals("SendReplyToUnknownPeers")) {
      sendReplyToUnknownPeers = value;
      return true;
    } else if (key.equals("OnlySendIfConnectionWorking")) {
      onlySendWhenConnectionWorking = value;
      return true;
    } else if (key.equals("BindToOwnIPAddress")) {
      bindToOwnIPAddress = value;
      return true;
    } else if (key.equals("DisableListeners")) {
      disableListeners = value;
      return true;
    } else if (key.equals("RedirectHandlingActive")) {
      myHandleRedirects = value;
      return true;
    }
    return false;
  }

  /**
   * Returns the time to wait until the TI timer should expire. This value is randomized
   */
  public long getTITimer() {
    // The watchdog period is spread around the configured value so that peers do not fire their
    // watchdogs in step. nextInt(4000) gives 0..3999, and subtracting 2000 gives an offset of
    // -2000..+1999 ms. With the default 30000 the result falls between 28000 and 31999.
    return tiTimer + (rand.nextInt(4000) - 2000);
  }

  public boolean sendReplyToUnknownPeers() {
    return sendReplyToUnknownPeers;
  }

  /**
   * The returned handle is the only way to cancel the task later with cancelDelayedTask.
   */
  public Object addDelayedTask(long delay, Runnable task) {
    return myTaskExecutor.executeAfterDelay(delay, task);
  }

  public void cancelDelayedTask(Object task) {
    myTaskExecutor.cancel(task);
  }

  public void setEventQueueFactory(EventQueueFactory eventQueueFactory) {
    // Passing null restores the built-in factory instead of leaving the field null, so peer
    // creation never dereferences a null factory.
    if (eventQueueFactory == null) {
      this.myEventQueueFactory = DEFAULT_EVENT_QUEUE_FACTORY;
    } else {
      this.myEventQueueFactory = eventQueueFactory;
    }
    
  }
  

  /*
   * Priority blocking queue guarded by a single lock on the underlying PriorityQueue. This queue implementation is not general
   * purpose.
   */
  public static class PrioBlockingQueue<E> implements BlockingQueue<E> {
    /**
     * All access goes through this queue's own monitor, which also serves for wait and notify.
     */
    final PriorityQueue<E> queue;


    public PrioBlockingQueue(int initialCapacity) {
      queue = new PriorityQueue<E>(initialCapacity);
    }

    public PrioBlockingQueue() {
      queue = new PriorityQueue<E>();
    }

    /**
     * @see java.util.concurrent.BlockingQueue#add(java.lang.Object)
     */
    public boolean add(E o) {
      synchronized (queue) {
        boolean result = queue.add(o);
        queue.notifyAll();
        return result;
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
      synchronized (queue) {
        return queue.contains(o);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection)
     */
    public int drainTo(Collection<? super E> c) {
      // Draining with Integer.MAX_VALUE empties the whole queue under one lock.
      return drainTo(c, Integer.MAX_VALUE);
      
    }

    /**
     * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection, int)
     */
    public int drainTo(Collection<? super E> c, int maxElements) {
      synchronized (queue) {
        int i = 0;
        for (; i < maxElements; i++) {
          Object o = queue.poll();
          if (o == null) {
            break;
          }
          c.add((E) o);
        }
        return i;
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object)
     */
    public boolean offer(E o) {
      synchronized (queue) {
        boolean result = queue.offer(o);
        queue.notifyAll();
        return result;
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object, long, java.util.concurrent.TimeUnit)
     */
    public boolean offer(E o, long timeout, TimeUnit unit) throws InterruptedException {
      // The queue is unbounded, so an offer always succeeds at once and the timeout is never used.
      return offer(o);
    }

    /**
     * @see java.util.concurrent.BlockingQueue#poll(long, java.util.concurrent.TimeUnit)
     */
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
      // The timeout is converted to milliseconds and turned into an absolute deadline. After a
      // spurious or early wake-up, only the time actually left is waited for again.
      long to = unit.toMillis(timeout);
      long deadline = System.currentTimeMillis() + to;
      synchronized (queue) {
        Object result = null;
        do {
          result = queue.poll();
          if (result != null) {
            return (E) result;
          }
          // A zero or negative timeout becomes a single non-blocking poll. Without this check,
          // wait(0) would block with no time limit.
          if (to <= 0) {
            return null;
          }
          try {
            queue.wait(to);
            to = deadline - System.currentTimeMillis();
          } catch (InterruptedException e) {
            // The wake-up is passed on before the interrupt is rethrown, so another thread waiting
            // on the same monitor does not miss a notification this thread may have consumed.
            queue.notifyAll();
            throw e;
          }
        } while (deadline > System.currentTimeMillis());
        // The loop exits once the deadline has passed, and result is still null here, so a
        // timed-out poll returns null.
        return (E) result;
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#put(java.lang.Object)
     */
    public void put(E o) throws InterruptedException {
      synchronized (queue) {
        queue.offer(o);
        queue.notifyAll();
      }

    }

    /**
     * @see java.util.concurrent.BlockingQueue#remainingCapacity()
     */
    public int remainingCapacity() {
      // The underlying PriorityQueue grows without limit, so capacity is always reported as
      // unlimited, and put never blocks.
      return Integer.MAX_VALUE;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
      synchronized (queue) {
        return queue.remove(o);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#take()
     */
    public E take() throws InterruptedException {
      // The lock is taken again on every pass, and the thread waits inside it. An element added
      // between the emptiness check and wait() therefore cannot be missed, because add and put
      // notify while holding the same lock.
      Object result = null;
      while (result == null) {
        synchronized (queue) {
          if (queue.size() > 0) {
            result = queue.poll();
          }
          if (result == null) {
            queue.wait();
          }
        }
      }
      return (E) result;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#element()
     */
    public E element() {
      synchronized (queue) {
        return queue.element();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#peek()
     */
    public E peek() {
      synchronized (queue) {
        return queue.peek();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#poll()
     */
    public E poll() {
      synchronized (queue) {
        return queue.poll();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#remove()
     */
    public E remove() {
      synchronized (queue) {
        return queue.remove();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends E> c) {
      synchronized (queue) {
        return queue.addAll(c);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#clear()
     */
    public void clear() {
      synchronized (queue) {
        queue.clear();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
      synchronized (queue) {
        return queue.containsAll(c);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#isEmpty()
     */
    public boolean isEmpty() {
      synchronized (queue) {
        return queue.isEmpty();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#iterator()
     */
    public Iterator<E> iterator() {
      // The lock covers only the creation of the iterator. Walking it afterwards is not guarded by
      // this queue's lock.
      synchronized (queue) {
        return queue.iterator();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
      synchronized (queue) {
        return queue.removeAll(c);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
      synchronized (queue) {
        return queue.retainAll(c);
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#size()
     */
    public int size() {
      synchronized (queue) {
        return queue.size();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#toArray()
     */
    public Object[] toArray() {
      synchronized (queue) {
        return queue.toArray();
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#toArray(T[])
     */
    public <T> T[] toArray(T[] a) {
      synchronized (queue) {
        return queue.toArray(a);
      }
    }

  }
  
  private void logBlockingQueueType(PeerInfo pi, BlockingQueue<Event> q) {
    if (q instanceof PrioBlockingQueue) {
      logger.fine(this + " : Using PrioBlockingQueue for peer: \n" + pi.getPeerInformation());
    } else if (q instanceof OswegoBlockingQueue) {
      logger.fine(this + " : Using OswegoBlockingQueue for peer: \n" + pi.getPeerInformation());
    } else if (q instanceof PriorityBlockingQueue){
      logger.fine(this + " : Using PriorityBlockingQueue for peer: \n" + pi.getPeerInformation());
    }
  }
  
  
  public static class OswegoBlockingQueue<E> implements BlockingQueue<E> {
    final BoundedPriorityQueue queue;

    public OswegoBlockingQueue(int initialCapacity) {
      queue = new BoundedPriorityQueue(initialCapacity);
    }

    /**
     * @see java.util.concurrent.BlockingQueue#add(java.lang.Object)
     */
    public boolean add(E o) {
      try {
        queue.put(o);
        return true;
      } catch (InterruptedException e) {
        return false;
      }
    }

    /**
     * @see java.util.concurrent.BlockingQueue#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
      //FIXME: IS this really needed?
      return false;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection)
     */
    public int drainTo(Collection<? super E> c) {
      //FIXME: is this really needed?
      return 0;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection, int)
     */
    public int drainTo(Collection<? super E> c, int maxElements) {
      //FIXME: is this really needed?
      return 0;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object)
     */
    public boolean offer(E o) {
      return add(o);
    }

    /**
     * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object, long, java.util.concurrent.TimeUnit)
     */
    public boolean offer(E o, long timeout, TimeUnit unit) throws InterruptedException {
      // The timeout is passed on in milliseconds, as the underlying queue's offer expects.
      return queue.offer(o, unit.toMillis(timeout));
    }

    /**
     * @see java.util.concurrent.BlockingQueue#poll(long, java.util.concurrent.TimeUnit)
     */
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
      return (E) queue.poll(unit.toMillis(timeout));
    }

    /**
     * @see java.util.concurrent.BlockingQueue#put(java.lang.Object)
     */
    public void put(E o) throws InterruptedException {
      queue.put(o);
    }

    /**
     * @see java.util.concurrent.BlockingQueue#remainingCapacity()
     */
    public int remainingCapacity() {
      // Remaining room is the fixed capacity given at construction minus the current size. For
      // example, 2000 - 150 = 1850.
      return queue.capacity() - queue.size();
    }

    /**
     * @see java.util.concurrent.BlockingQueue#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
      return false;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#take()
     */
    public E take() throws InterruptedException {
      return (E) queue.take();
    }

    /**
     * @see java.util.concurrent.BlockingQueue#element()
     */
    public E element() {
      Object o = queue.peek();
      if (o == null) {
        throw new NoSuchElementException();
      }
      return (E) o;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#peek()
     */
    public E peek() {
      return (E) queue.peek();
    }

    /**
     * @see java.util.concurrent.BlockingQueue#poll()
     */
    public E poll() {
      // This loops until an element arrives, polling every 200 ms and ignoring interrupts. On an
      // empty queue the call does not return until something is added.
      Object result = null;
      while (result == null) {
        try {
          result = queue.poll(200);
        } catch (InterruptedException e) {
        }
      }
      return (E) result;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#remove()
     */
    public E remove() {
      // Like poll() above, this blocks until an element is available and discards interrupts while
      // it waits.
      Object result = null;
      while (result == null) {
        try {
          result = take();
        } catch (InterruptedException e) {
        }
      }
      return (E) result;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends E> c) {
      // Elements are put one at a time, so each may block while the bounded queue is full. An
      // interrupt stops the loop, leaving the elements already put in the queue, and false is
      // returned.
      boolean result = true;
      for (Object o : c) {
        try {
          queue.put(o);
        } catch (InterruptedException e) {
         result = false;
         break;
        }
      }
      return result;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#clear()
     */
    public void clear() {
      
    }

    /**
     * @see java.util.concurrent.BlockingQueue#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
      //FIXME: is this really needed?
      return false;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#isEmpty()
     */
    public boolean isEmpty() {
      return queue.size() == 0;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#iterator()
     */
    public Iterator<E> iterator() {
      //FIXME: is this really needed?
      return null;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
      //FIXME: is this really needed?
      return false;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
      //FIXME: is this really needed?
      return false;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#size()
     */
    public int size() {
      return queue.size();
    }

    /**
     * @see java.util.concurrent.BlockingQueue#toArray()
     */
    public Object[] toArray() {
      //FIXME: is this really needed?
      return null;
    }

    /**
     * @see java.util.concurrent.BlockingQueue#toArray(T[])
     */
    public <T> T[] toArray(T[] a) {
      //FIXME: is this really needed?
      return null;
    }
  }

  /**
   * Unknown keys give null, and boolean and numeric values are returned boxed.
   */
  public Object getValue(String key) {
    if (key.equals("AcceptUnknownPeers")) {
      return acceptUnknownPeers;
    } else if (key.equals("SendReplyToUnknownPeers")) {
      return sendReplyToUnknownPeers;
    } else if (key.equals("OnlySendIfConnectionWorking")) {
      return onlySendWhenConnectionWorking;
    } else if (key.equals("BindToOwnIPAddress")) {
      return bindToOwnIPAddress;
    } else if (key.equals("RedirectHandlingActive")) {
      return myHandleRedirects;
    } else if (key.equals("WaitForCeaTimer")) {
      return waitForCeaTimer;
    } else if (key.equals("TCTimer")) {
      return reconnectTimer;
    } else if (key.equals("TITimer")) {
      return tiTimer;
    } else if (key.equals("TDTimer")) {
      return tdTimer;
    } else if (key.equals("PrimaryFallbackTimer")) {
      return primaryFallbackTimer;
    } else if (key.equals("DefaultMessageTimeout")) {
      return DiameterMessage.getDefaultTimeout();
    } else if (key.equals("EventQueueSize")) {
      return eventQueueSize;
    } else if (key.equals("SendQueueSize")) {
      return sendQueueSize;
    } else if (key.equals("sendMessageLimit")) {
      return sendMessageLimit;
    }
    return null;
  }
  

  public void addDynamicPeer(final DiameterUri uri) {
    // For an existing entry the local port is reset to -1 and the connect address to null, and the
    // entry is marked dynamic.
    PeerInfo pi = myPeers.getPeerInfoFromURI(uri);
    if (pi != null) {
      // We need to update the old values
      pi.setDiameterUri(uri);
      pi.setLocalPort(-1);
      pi.setConnectAddress(null);
      pi.setDynamic();
    } else {
      pi = myPeers.addPeer(uri, -1, null, null);
      BlockingQueue<Event> q = myEventQueueFactory.createQueue(uri, eventQueueSize);
      logBlockingQueueType(pi, q);
      Peer peer = new Peer(myDiameterStack, null, this, pi, q);
      pi.setPeer(peer);
      pi.setDynamic();
      myDiameterStack.hostHandler.addPeer(pi);
      if (peerHandlingActive) {
        // A new dynamic peer uses initiateConnectionImmediately, while addPeer uses
        // initiateConnection.
        peer.initiateConnectionImmediately();
      }
    }
    sendPeerAdded(uri.getUriAsString(), true);
  }

}
