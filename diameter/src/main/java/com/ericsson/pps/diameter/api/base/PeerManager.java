package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Class responsible for creating, keeping track of and removing Peers.
 * Also responsible for listening for inbound connections, initiating
 * outbound connections, handling requests, and routing answers.
 */
public class PeerManager implements
    PeerAcceptor,MessageListener,PeerController,TimeoutHandler, Configurable {
    /**
     * Fixed size of the request-handling pool, used as both the minimum and the maximum.
     */
    static private final int MAX_POOL_SIZE = 100;
    static PooledExecutor myThreadPool = null;
    /**
     * Created when the class loads, so the constructor registers the config keys once.
     */
    static PeerManager myPeerManager = new PeerManager();
    public static PeerManager getInstance() {
        return myPeerManager;
    }
    
    //Each peer manager also has a logger
    DiameterLogger logger = DiameterLogger.getLogger(
        "com.ericsson.pps.diameter.api.base");
    //The PeerManager keeps track of realm routes...
    RealmRoutes myRealmRoutes = new RealmRoutes();
    //... and peers
    PeerTable myPeers = new PeerTable();
    //There can only be one listener 
	PeerListener peerListener = null;
    //Typically, only one request listener per stack
    DiameterRequestListener myReqListener = null;
    //Accept unknown peers?    
    boolean acceptUnknownPeers = false;
    //Has peer handling been started?
    boolean peerHandlingActive = false;
    //Send replies to unknown peers?
	boolean sendReplyToUnknownPeers = false;
	//Send only iff working connection
	boolean onlySendWhenConnectionWorking = false;
	
    ClockDaemon myTaskExecutor = new ClockDaemon(true);

    //Private constructor, can only be created from within this class
    private PeerManager() {
        // Published before DiameterConfig is touched: its class initialiser builds the
        // DiameterStack, which registers itself with this instance.
        myPeerManager = this;
        DiameterConfig.addConfigurableValue("WaitForCeaTimer",this);
        DiameterConfig.addConfigurableValue("ReconnectTimer",this);
        DiameterConfig.addConfigurableValue("TITimer",this);
        DiameterConfig.addConfigurableValue("TWTimer",this);
        DiameterConfig.addConfigurableValue("TDTimer",this);
        DiameterConfig.addConfigurableValue("AcceptUnknownPeers",this);
        DiameterConfig.addConfigurableValue("DefaultMessageTimeout",this);
        DiameterConfig.addConfigurableValue("SendReplyToUnknownPeers",this);
        DiameterConfig.addConfigurableValue("OnlySendIfConnectionWorking",this);
    }

    public void close() {
	    //Close all peers...
	    Iterator iter = myPeers.getAllPeerInfo();
	    while(iter.hasNext()) {
	        Peer peer = ((PeerInfo)iter.next()).getPeer();
	        if(peer != null) {
	            peer.close();            
	        }
        }        
		//Close the PeerListener
		if(peerListener != null) {
			try {
				peerListener.close();
			} catch(IOException e) {}
		}
		//The pool only exists once peer handling has been started
		if(myThreadPool != null) {
			// shutdownNow is used so that pending requests are dropped when the stack closes.
			myThreadPool.shutdownNow();
		}
		myTaskExecutor.shutDown();
		peerHandlingActive = false;
    }
    
    
    //A set of timer values in milliseconds.
    long waitForCeaTimer  = 10000;
    long reconnectTimer   = 10000;
    long tiTimer          = 30000;
    long twTimer          = 10000;
    long tdTimer          = 5000;
    Random rand = new Random();
    
    /**
     * Adds a static route.
     * 
     * @param realm The realm destined for this route.
     * @param authApplId The authentication application id for the application
     * wanted for this route.
     * @param acctApplId The accounting application id for the application
     * wanted for this route.
     * @param peerUri The URI of the peer for this route.
     */
    synchronized public void addStaticRoute(
        String realm, 
        int authApplId, 
        int acctApplId, 
        String peerUri) throws 
            URISyntaxException,UnknownServiceException {
        URI uri = Peer.getValidUri(peerUri);
        myRealmRoutes.addRealmRoute(
            realm,
            authApplId,
            acctApplId,
            uri.getHost());
	}

    /**
     * Removes all routes for the given realm and application.
     * 
     * @param realm the realm
     * @param authApplId authentication application id
     * @param acctApplId accounting application id
     */
    synchronized public void removeStaticRoute(
        String realm, 
        int authApplId, 
        int acctApplId) {
        // The route hosts are read before the routes are removed, because afterwards the lookup
        // would no longer return them.
        String[] selected = 
            myRealmRoutes.getRealmRoutes(
                realm,
                authApplId,
                acctApplId);
	    myRealmRoutes.removeRealmRoute(realm,authApplId,acctApplId);
	   //Close and remove each affected peer that is no longer found in any route.
		for(int i = 0 ; selected != null && i < selected.length ; i++) {
			// Same rule as the single-route removal: only peers that no remaining route names are
			// closed with cause 2 and dropped from the table.
			if(myRealmRoutes.isPeerInAnyRoute(selected[i])) {
				myPeers.getPeerInfo(selected[i]).getPeer().close(2);
				myPeers.removePeer(selected[i]);
			}
		}
    }

    /**
     * Removes a specific route.
     * 
     * @param realm the realm
     * @param authApplId authentication application id
     * @param acctApplId accounting application id
     * @param peerUri the URI to the peer
     */
    synchronized public void removeStaticRoute(
        String realm, 
        int authApplId, 
        int acctApplId, 
        String peerUri) {
        try {
            URI uri = Peer.getValidUri(peerUri);
            myRealmRoutes.removeRealmRoute(
                realm,
                authApplId,
                acctApplId,
                uri.getHost());

            //Close and remove the peer if it is no longer found in any route.
            String fqdn = uri.getHost();
            // isPeerInAnyRoute is true when no route names the peer any more: only then is it
            // closed and removed.
            if(myRealmRoutes.isPeerInAnyRoute(fqdn)) {
                myPeers.getPeerInfo(fqdn).getPeer().close(2);
                myPeers.removePeer(fqdn);
            }
        } catch(Exception e) {}
    }

    /**
     * Adds a Peer.  
     * 
     * @param uri URI for the peer.
     * @param initiateConnection True if this Peer should be connected to at start
     * and kept alive continuously.
     * @param localPort The local port to use for the peer.
     */
    public void addPeer(String uri,boolean initiateConnection,int localPort) throws 
    	URISyntaxException,UnknownServiceException {
    	//See if peer is already in list (make sure protocol gets 
    	//added/removed if necessary)
		PeerInfo peerInfo = myPeers.getPeerInfoFromURI(uri);
        // For a known peer, the URI, port and connect flag are updated in place. No new Peer is
        // made and nothing is connected here.
        if(peerInfo != null) {
            peerInfo.setDiameterUri(uri);
            peerInfo.setLocalPort(localPort);
            peerInfo.attemptToConnect(initiateConnection);
	    } else {
			//Peer info was not found, create a new peer 
			//and a new peer info
	        Peer peer = new Peer(null,this,this);
			PeerInfo pi = 
				myPeers.addPeer(uri,initiateConnection,localPort,peer);
			peer.setPeerInfo(pi);
	        // Before peer handling starts, the new peer is only registered. initiateConnections
	        // connects it later if its attempt flag is set.
	        if(peerHandlingActive && initiateConnection) {
	            peer.initiateConnection();
	        }
		}
    }

    /**
     * Removes a Peer.
     * 
     * @param uri URI for the peer.
     * @return boolean indicating if the peer could be removed.
     * If a Peer is not closed when this method is called it will not 
     * be removed.
     */
    public boolean removePeer(String uri) { 
        try {
            URI diamUri = Peer.getValidUri(uri);
            PeerInfo peerinfo = myPeers.getPeerInfo(diamUri.getHost());
            if(peerinfo == null) {
                return true;
            } 
            // Only a peer in state 6 counts as closed for removal. In any other state the peer
            // stays and false is returned. An unknown peer or a bad URI still returns true.
            if(peerinfo.getPeer().getCurrentState() != 6) {
                return false;
            }
            myPeers.removePeer(diamUri.getHost());
            return true;
        } catch(URISyntaxException ue) {
            logger.error("Failed to remove peer. "+ue);
            return true;
        } catch(UnknownServiceException us) {
            logger.error("Failed to remove peer. "+us);
            return true;
        }
    }     
    
    /**
     * Sets the default Request listener.  It is this request 
     * listener that will be passed all received requests for
     * processing.
     * 
     * @param myReqListener The default request listener.
     */
    public void setRequestListener(DiameterRequestListener myReqListener) {
        this.myReqListener = myReqListener;
    }
    
    /**
     * Starts peer handling.
     * 
     * @return boolean indicating if peer handling could be started.
     * If the own peer configuration check fails or the listener cannot be
     * started, peer handling will not be started.
     */
    public boolean startPeerHandling() throws 
        URISyntaxException,UnknownServiceException {
        // The own peer configuration is checked before anything starts. If it fails, no listener
        // or pool is created.
        if(!OwnPeerInfo.getInstance().checkConfig()) {
            return false;
        }
		try {
			startPeerListener();	        
		} catch(IOException e) {
			logger.error("Failed to start request listener. "+e);
			return false;
		}
		// The pool is created with both its minimum and maximum set to 100 over an unbounded
		// queue. Requests beyond 100 at once wait in the queue instead of being rejected.
		myThreadPool = new PooledExecutor(
			new LinkedQueue(),MAX_POOL_SIZE); 
		myThreadPool.setMinimumPoolSize(MAX_POOL_SIZE);
        // The flag is set only after the listener and pool exist, so sendMessage and addPeer never
        // act on a half-started stack.
        peerHandlingActive = true;
        initiateConnections();
        logger.partial("DiameterStack started.");
        return true;
    }    

    /**
     * Start the Peerlistener; the diameter uri must be set to make 
     * this possible.
     * @throws URISyntaxException
     * @throws IOException
     * @throws UnknownServiceException 
     */
    public void startPeerListener() throws 
		URISyntaxException,IOException,UnknownServiceException {
        OwnPeerInfo ownpeer = OwnPeerInfo.getInstance();
        InetAddress ownIp = ownpeer.getIpAddress();
        URI uri = Peer.getValidUri(ownpeer.getDiameterUri());
		int port = uri.getPort();
		// With no port in the own URI, the listener uses the port that peers dial by default.
		port = (port == -1 ? Peer.DIAMETER_PORT : port);
		// A listener that is already running is closed first, so restarting never leaves two
		// listeners on the port.
		if(peerListener != null) {
			peerListener.close();
		}
		peerListener = 
			PeerListener.makeListener(ownIp,port,this);	        
	    Thread t = new Thread(peerListener);
		t.setName("DiameterConnectionListener-"+uri.getHost());
	    t.start();
    }
    
    /**
     * Initiates new connections to all peers that have 
     * the attempt to connect flag set.
     */
    public void initiateConnections() {
        Iterator peers = myPeers.getAllPeerInfo();
        while(peers.hasNext()) {
			PeerInfo peerInfo = ((PeerInfo)peers.next());
			if(peerInfo.attemptToConnect()) {
	            peerInfo.getPeer().initiateConnection();       				
			}
        }
    }

    public void reinitiateConnection(String uri) {
	    try {
    	    URI diamUri = Peer.getValidUri(uri);
			PeerInfo peerinfo = myPeers.getPeerInfo(diamUri.getHost());
			if(peerinfo != null) {
				peerinfo.getPeer().initiateConnection();
			} else {
				logger.error("Reinitiation failed. No Peer defined for "+uri);
			}
	    } catch(URISyntaxException ue) {
	        logger.error("Reinitiation failed. "+ue);
	    } catch(UnknownServiceException us) {
	        logger.error("Reinitiation failed. "+us);
	    }        
    }


    /**
     * Has peer handling been started?
     * @return boolean
     */
    public boolean isPeerHandligActive() {
        return peerHandlingActive;
    }
    
    /**
     * Disconnect peer.
     * @param uri Uri Of Peer to disconnect
     * @param cause disconnect cause 
     */
    public void disconnect(String uri, int cause) {
        try {
    	    URI diamUri = Peer.getValidUri(uri);
			PeerInfo peerinfo = myPeers.getPeerInfo(diamUri.getHost());
			if(peerinfo != null) {
				peerinfo.getPeer().close(cause);
			} else {
				logger.error("Disconnection failed. No Peer defined for "+uri);
			}
	    } catch(URISyntaxException ue) {
	        logger.error("Disconnection failed. "+ue);
	    } catch(UnknownServiceException us) {
	        logger.error("Disconnection failed. "+us);
	    }        
    }

    
    /**
     * Accepts a peer for sending and receiving messages.
     * 
     * @param peer Peer to accept 
     */
    public void acceptPeer(Peer peer) {
        peer.setMessageListener(this);  
        peer.setPeerController(this);
        logger.fine("Accepted peer "+peer);
        (new Thread(peer)).start();
    }

    /**
     * Called when PeerListener has disconnected, use this method for
     * restarting if necessary.
     * @param pl PeerListener
     */
    public void listenerDisconnected(PeerListener pl) {
        try {
            pl.restart();
            (new Thread(pl)).start();
        } catch(IOException e) {
            logger.error("Connection listener has been closed and cannot be restarted");
        }
    }
        
    /** 
     * Handles an outbound message.
     * If message is a request, it needs to be routed and then be sent.
     * If it is an answer, it is sent back through the peer stored in it. 
     *
     * @param message DiameterMessage
     * @throws BadMessageException
     * @throws NoRouteException
     * @throws IOException if the stack is not started, no working peer or
     * connection is available, or the send queue is full
     * @throws UnknownServiceException 
     */
    public void sendMessage(DiameterMessage message) 
    	throws BadMessageException,NoRouteException,URISyntaxException,
                    AvpDataException, IOException,
                    UnknownServiceException
    {
    	if(DiameterConfig.myInstance.isSentAndRecivedMsgLoged())
    	{
    		if(message.getAvp(Avp.SESSION_ID) != null)
    			logger.error("Start processing the msg with End-to-End " + message.endId);
    	}
        if(!peerHandlingActive) {
            logger.error("Failed to send message as diameter stack has not yet been started");
            throw new IOException("Diameter stack not yet started");
        }
        if(!message.isRequest()) {
            //Answer: send through the peer stored in the message
            PeerInfo peerInfo = message.getPeerInfo();
            if(peerInfo == null) {
                logger.error(
                    "Information about what peer to use is missing from answer message " +
                    "and it can thus not be sent");
                throw new BadMessageException(
                    message,
                    "Answer message lacks peer information");                
            }
            Peer peer = peerInfo.getPeer();
            if(peer != null) {
                // Answers on both the send path and the request handler get priority 50.
                message.setPriority(50);
                if(!peer.sendMessage(message)) {
                    logger.error("Send queue limit reached");
                    throw new IOException("Send queue limit reached");
                }
                // The answer is stored for duplicate detection only after the peer has queued it.
                // A rejected send throws first and stores nothing.
                DiameterStack.getInstance().storeDuplicateAnswer(message);
            } else {
                logger.error("Peer has been removed. Could not send answer");  
            }
            return;
        }
        Avp destAvp = message.getAvp(Avp.DESTINATION_REALM);
	    if(destAvp == null) {
		    throw new BadMessageException(
		        message,"Destination_Realm AVP not found");
	    }
        String[] destHosts = 
            myRealmRoutes.getRealmRoutes(
                destAvp.getAsUTF8String(),-1,-1);
        if(destHosts == null || destHosts.length == 0) {
            logger.error(
                "Failed to send message. No route for "+
                destAvp.getAsUTF8String());
            throw new NoRouteException("No route for "+destAvp.getAsUTF8String());
        }
        //Candidate peers, picked by the state of their connection
        PeerInfo connectedPeer = null;
        PeerInfo secondChoicePeer = null;
        PeerInfo thirdChoicePeer = null;
        PeerInfo fourthChoicePeer = null;
        PeerInfo closedPeer = null;
        PeerInfo notWorkingPeer = null;
		boolean noWorkingPeer = false;
		boolean workingConnection = false;
	    // The loop stops at the first peer in state 1. Otherwise it keeps the first peer seen in
	    // each other state, so the order of the route list decides ties.
	    for(int i = 0 ; i < destHosts.length ; i++) {
        	PeerInfo peerinfo = myPeers.getPeerInfo(destHosts[i]);
			if(peerinfo == null) {
				continue;
			}
        	switch(peerinfo.getPeer().getCurrentState()) {
        	    case 0 :
        		    if(closedPeer == null) {
						closedPeer = peerinfo;
			        }
			        break;
        	    case 1 :
        		    connectedPeer = peerinfo;
        		    break;
				case 2 :
					if(thirdChoicePeer == null) {
						thirdChoicePeer = peerinfo;
					}
        		    break;
        	    case 3 :
        	    case 6 :
					if(notWorkingPeer == null) {
						notWorkingPeer = peerinfo;
					}
        		    break;
        	    case 4 :
					if(secondChoicePeer == null) {
						secondChoicePeer = peerinfo;
					}
        		    break;
        	    case 5 :
			        if(fourthChoicePeer == null) {
				        fourthChoicePeer = peerinfo;
			        }
			        break;
				default :
					break;
        	}
			//Break in case we have a working connection
			if(connectedPeer != null) {
				break;
			}
        }
	    // Preference order is state 1, then 4, 2, 5, 0, and last 3 or 6. A peer that is picked
	    // only from states 3 or 6 makes the send fail below instead of queueing.
	    PeerInfo selectedPeer = null;
	    if(connectedPeer != null) {
	    	selectedPeer = connectedPeer;
			workingConnection = true;
	    } else if(secondChoicePeer != null) {
	    	selectedPeer = secondChoicePeer;
	    } else if(thirdChoicePeer != null) {
	    	selectedPeer = thirdChoicePeer;
	    } else if(fourthChoicePeer != null) {
	    	selectedPeer = fourthChoicePeer;
	    } else if(closedPeer != null) {
	    	selectedPeer = closedPeer;
	    } else if(notWorkingPeer != null) {
	    	selectedPeer = notWorkingPeer;
			noWorkingPeer = true;
	    } else {
	    	selectedPeer = null;
	    }
	    
	    if(selectedPeer == null) {
            logger.error(
                "Failed to send message. No Peer defined for "+
                destAvp.getAsUTF8String());
            throw new NoRouteException("No peer defined for "+destAvp.getAsUTF8String());
        }
		// This check must come before the connection-working check, so a route with only state 3
		// or 6 peers always reports "no working peer".
		if(noWorkingPeer) {
			logger.error(
				"Message rejected as no working peer was found for "+
				destAvp.getAsUTF8String());
			throw new java.io.IOException(
				"No working peer for "+destAvp.getAsUTF8String());
		}
		// With OnlySendIfConnectionWorking set, a peer in state 4, 2, 5 or 0 is found but the send
		// is refused. Only a state 1 peer passes.
		if(!workingConnection && onlySendWhenConnectionWorking) {
			logger.error(
				"Message rejected as no working connection was found for "+
				destAvp.getAsUTF8String());
			throw new java.io.IOException(
				"No working connection available for "+destAvp.getAsUTF8String());
		}
        //hop id must be assigned for every answer and thus must be 
        //assigned to the outgoing message for every request
        message.setHopId(selectedPeer.getHopByHop());
        // The request is stored before sending so that an answer arriving at once can be matched.
        // If the send queue is full, getRequest takes it out again so no stale entry waits for a
        // timeout.
        selectedPeer.addRequest(message);
        // The selected PeerInfo is passed on to timedOut, which uses it to drop the pending
        // request.
        message.setTimeoutHandler(this,selectedPeer);
        if(!selectedPeer.getPeer().sendMessage(message)) {
            selectedPeer.getRequest(message);
            logger.error("Send queue limit reached");
            throw new java.io.IOException("Send queue limit reached");
        }
    }
        
    public void receiveMessage(final DiameterMessage msg,final PeerInfo peerInfo) {
	        //Requests are handled in the thread pool, answers directly
	        try
	        {
	        	if(msg.isRequest())
	        	{
	        		// Requests run on the pool so the reading thread is not held by the request
	        		// listener. Answers are matched inline, which is cheap. The pool is only
	        		// created by startPeerHandling, so a request received before that point cannot
	        		// be handled.
	        		myThreadPool.execute(new Runnable()
					{
						public void run() 
						{
							if(DiameterConfig.setTimestamps)
								msg.addTimestamp(System.currentTimeMillis(), 5);
							handleReceivedRequest(msg, peerInfo);
						}
					});
	        	} else {
	        		if(DiameterConfig.setTimestamps)
						msg.addTimestamp(System.currentTimeMillis(), 6);
	        		handleReceivedAnswer(msg, peerInfo);
	        	}		
	        } catch(InterruptedException e) {
	            logger.error("Thread handling received message has been interrupted");	            
	        }	
    }
    
    private void handleReceivedRequest(DiameterMessage msg,PeerInfo peerInfo) {
    	msg.setPeerInfo(peerInfo);
    	if(DiameterConfig.myInstance.isSentAndRecivedMsgLoged())
    	{
    		if(msg.getAvp(Avp.SESSION_ID) != null)
    			logger.error("Finished processing the ACR with End-to-End " + msg.endId);
    	}
        // A null answer means the listener will reply later or not at all, so nothing is sent.
        DiameterMessage answer = myReqListener.processRequest(msg);
        if(answer == null) {
            return;
        }    
        Peer peer = peerInfo.getPeer();
        if(peer != null) {
            try {
		        answer.setPriority(50);
		        peer.sendMessage(answer);
            } catch(Exception e) {
                logger.error("Caught exception when sending answer: "+e);  
            }
        } else {
            logger.error("Peer has been removed. Could not send answer");  
        }
    }
    
    private void handleReceivedAnswer(DiameterMessage msg,PeerInfo peerInfo) {
        // getRequest also removes the pending request, so a second answer with the same ids is
        // logged as unknown.
        DiameterMessage request = peerInfo.getRequest(msg);
        if(request == null) {
            logger.error(
                "Received answer to unknown request. Answer will be dropped. " +
                msg);
        } else {
            request.setAnswerMessage(msg);
        }
    }

    /**
     * Handles callback from a PeerController when a new peer connection 
     * has been received.  If the received connection is from a pre-defined
     * peer the connection is accepted.  If the connection is from an 
     * unknown peer it may or may not be accepted depending on the value of 
     * the accept unknown peers property. 
     *
     * @param p the new Peer
     * @param peerInfo received information about the new Peer, 
     * contains a host fqdn.
     * @return the stored peer info, or null if the connection is rejected
     */
    public PeerInfo acceptConnection(Peer p,PeerInfo peerInfo) {
        //Is this host defined?
        PeerInfo pi = myPeers.getPeerInfo(peerInfo.getFqdn());
        // A host that is not configured is refused unless AcceptUnknownPeers is set. In that case
        // it is added with no connect attempt and no local port (-1).
        if(pi == null) {
	        if(!acceptUnknownPeers) {
            	logger.fine("Peer connection rejected: "+p);
                return null;
            } 
            //Create a new peer info based on the received info
			logger.fine("Accepting unknown peer: "+p);
            try {
	        	pi = myPeers.addPeer(peerInfo.getDiameterUri(),false,-1,null);
            } catch(URISyntaxException ue) {
                return null;
            } catch(UnknownServiceException us) {
                return null;
            }
        } 
        //Update the peer info structure
        pi.setIpAddresses(peerInfo.getIpAddresses());
	    LinkedList ownApplications = OwnPeerInfo.getInstance().
	        getApplications();
	    LinkedList newApplications = peerInfo.getCommonApplications();
	    LinkedList commonApplications = new LinkedList();
		boolean useAll = false;
	    Iterator newIter = newApplications.iterator();
		while(newIter.hasNext()) {
		    ApplicationId newAppId = (ApplicationId)newIter.next();
		    Iterator ownIter = ownApplications.iterator();
			while(ownIter.hasNext()) {
			    ApplicationId ownAppId = (ApplicationId)ownIter.next();
				//The first peer application with a -1 auth or acct id 
				//adds our first own application id
				if(!useAll && (newAppId.getAcctApplId() == -1 || 
		        		newAppId.getAuthApplId() == -1)) {
				    useAll = true;
					commonApplications.add(ownAppId);
					continue;
				} else if(newAppId.equals(ownAppId)) {
				    commonApplications.add(newAppId);
					break;
				}
			}
		}
		pi.setCommonApplications(commonApplications);
        //If a connection already exist in the peer info it must be closed
        if(pi.getPeer() != null) {
            pi.getPeer().dropConnection();
        }
        //Store the peer 
        pi.setPeer(p);
        return pi;
    }
        
    /**
     * Function to call if a request times out.
     */
    public void timedOut(DiameterMessage request,Object obj) {
        PeerInfo sourcePeerInfo = (PeerInfo)obj;
        sourcePeerInfo.getRequest(request);
    }
    
    /**
     * @return list containing the peer info structs of all peers handled 
     * by this peer manager
     */
    public List getAllPeers() {
        return myPeers.getPeerInfoCopy();
    }
    
    public boolean addStateChangeListener(
        StateChangeListener listener,
        String peerUri) {
        try {
            URI diamUri = Peer.getValidUri(peerUri);
            PeerInfo peerInfo = myPeers.getPeerInfo(diamUri.getHost());
            if(peerInfo == null) {
                logger.debug(
                    "Failed to add state change listener for non existing peer: "+
                    peerUri);
                return false;
            } 
            logger.debug("State change listener added for peer: "+peerUri);
            peerInfo.addStateChangeListener(listener);
            Peer peer = peerInfo.getPeer();
            if(peer != null) {
                // A new listener gets the current state at once, with the old and new values
                // equal. A peer with no Peer object is reported as state 0.
                int state = peer.getCurrentState();
                logger.debug(
                    "Sending current state ("+PeerStateMachine.toString(state)+") for "+peerUri);
                listener.stateChanged(state,state,peerUri);
            } else {
                logger.debug("Sending current state (closed) for "+peerUri);
                listener.stateChanged(0,0,peerUri);
            }
            return true;
        } catch(URISyntaxException ue) {
            logger.debug(
                "Failed to add state change listener. URI faulty: "+
                peerUri);
            return false;
        } catch(UnknownServiceException us) {
            logger.debug(
                "Failed to add state change listener. URI faulty: "+
                peerUri);
            return false;
        }
    }
    
    public boolean removeStateChangeListener(
        StateChangeListener listener,
        String peerUri) {
        try {
            URI diamUri = Peer.getValidUri(peerUri);
            PeerInfo peerInfo = myPeers.getPeerInfo(diamUri.getHost());
            if(peerInfo == null) {
                logger.debug(
                    "Failed to remove state change listener for non existing peer: "+
                    peerUri);
                return false;
            } 
            logger.debug("State change listener removed for peer: "+peerUri);
            peerInfo.removeStateChangeListener(listener);
            return true;
        } catch(URISyntaxException ue) {
            logger.debug(
                "Failed to remove state change listener. URI faulty: "+
                peerUri);
            return false;
        } catch(UnknownServiceException us) {
            logger.debug(
                "Failed to remove state change listener. URI faulty: "+
                peerUri);
            return false;
        }
    }    

    /**
     * The long and int setters take the same keys. Timers are in milliseconds, and an unknown key
     * returns false.
     */
    public boolean setValue(String key,long value) {
        if(key.equals("WaitForCeaTimer")) {
            waitForCeaTimer = value;
            return true;
        } else if(key.equals("ReconnectTimer")) {
            reconnectTimer = value;
            return true;
        } else if(key.equals("TITimer")) {
            tiTimer = value;
            return true;
        } else if(key.equals("TWTimer")) {
            twTimer = value;
            return true;
        } else if(key.equals("TDTimer")) {
            tdTimer = value;
            return true;
        } else if(key.equals("DefaultMessageTimeout")) {
            DiameterMessage.setDefaultTimeout(value);
            return true;
        } 
        return false;
    }

    /**
     * Sets a String value for use in the diameter stack.
     * No String values are supported, so this always returns false.
     * @param key the key of the value to set
     * @param value the value to set
     */
    public boolean setValue(String key,String value) {
     return false;   
    }

    /**
     * Sets an integer value for use in the diameter stack.
     * @param key the key of the value to set, currently supported values are
     * WaitForCeaTimer, ReconnectTimer, TITimer, TWTimer, TDTimer, DefaultMessageTimeout.
     * @param value the value to set
     */
    public boolean setValue(String key,int value) {
        if(key.equals("WaitForCeaTimer")) {
            waitForCeaTimer = value;
            return true;
        } else if(key.equals("ReconnectTimer")) {
            reconnectTimer = value;
            return true;
        } else if(key.equals("TITimer")) {
            tiTimer = value;
            return true;
        } else if(key.equals("TWTimer")) {
            twTimer = value;
            return true;
        } else if(key.equals("TDTimer")) {
            tdTimer = value;
            return true;
        } else if(key.equals("DefaultMessageTimeout")) {
            DiameterMessage.setDefaultTimeout(value);
            return true;
        } 
        return false;
    }

    /**
     * Sets a boolean value for use in the diameter stack.
     * @param key the key of the value to set, currently supported values are
     * AcceptUnknownPeers, SendReplyToUnknownPeers, OnlySendIfConnectionWorking.
     * @param value the value to set
     */
    public boolean setValue(String key,boolean value) {
        if(key.equals("AcceptUnknownPeers")) {
            acceptUnknownPeers = value;
            return true;
        } else if(key.equals("SendReplyToUnknownPeers")) {
			sendReplyToUnknownPeers = value;
			return true;
	    } else if(key.equals("OnlySendIfConnectionWorking")) {
			onlySendWhenConnectionWorking = value;
			return true;
	    } 
        return false;
    }
    
    /**
     * Returns the TI timer in milliseconds with a spread of -2000 to 1999 added. For example,
     * 30000 gives between 28000 and 31999. A TI timer under 2000 can give a negative value.
     */
    public long getTITimer() {
        //Add a random offset between -2000 and 1999
        return tiTimer+(rand.nextInt(4000)-2000);
    }
    
    public boolean sendReplyToUnknownPeers() {
        return sendReplyToUnknownPeers;
    }
    
    public Object addDelayedTask(long delay,Runnable r) {
        return myTaskExecutor.executeAfterDelay(delay,r);
    }

    public void cancelDelayedTask(Object id) {
        myTaskExecutor.cancel(id);
    }    
}
