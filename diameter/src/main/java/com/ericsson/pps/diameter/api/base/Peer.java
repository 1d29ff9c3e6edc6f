package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.BoundedPriorityQueue;
import EDU.oswego.cs.dl.util.concurrent.Slot;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *  Class encapsulating a peer connection. Has a queue for keeping the send/receive/received
 *  events to handle sequentially. Also contains a thread for taking events from the event queue.
 */
public class Peer
    implements PeerStateContext, ConnectionListener, Runnable
{
    // Disconnection causes
    public static final int DPR_CAUSE_REBOOT = 0;
    public static final int DPR_CAUSE_BUSY = 1;
    public static final int DPR_CAUSE_DO_NOT_WANT_TO_TALK_TO_YOU = 2;
    public static final int DIAMETER_PORT = 3868;
    /** PeerInfo holding necessary information about this peer */
    PeerInfo myInfo = null;
    /** Current connection to the peer */
    Connection connection;
    /** Reference the the message listener */
    MessageListener msgListener;
    /** Reference back to the PeerController */
    PeerController myController;
    /** A queue for handling the sending/receiving of messages in sequence */
    private final static int EVENT_QUEUE_SIZE = 2000;
    /**
     * The queue holds at most 2000 events, but addEvent keeps one slot back for events of type 2,
     * so other events are dropped once 1999 are queued.
     */
    private BoundedPriorityQueue myEvents = new BoundedPriorityQueue(EVENT_QUEUE_SIZE);
    /** A slot for receiving the information that the peer has disconnected */
    private Slot myDisconnectionResult = new Slot();
    /** Timer value for watchdog and comparable timers */
    private long myTimer = 0;
    /** Flag telling if the event thread is running */
    private volatile boolean isRunning = false;
    /** Flag telling if disconnection message has been sent */
    private boolean isClosing = false;
    /** The event thread */
    private Thread myThread = null;
    /** The state machine handling the state of the peer */
    private PeerStateMachine myStateMachine;

    DiameterLogger logger;

    /**
     *  Constructor creating a peer with the given Connection
     *  @param  connection      The connection to the peer
     *  @param  msgListener     Callback object for receiving messages from the peer
     *  @param  myController    Reference to the PeerController
     */
    public Peer(Connection connection, MessageListener msgListener, PeerController myController) {
        // The state machine is built before any field is set and gets this Peer as its context, so
        // it must not call back into the peer from its constructor.
        myStateMachine = new PeerStateMachine(this);
        this.connection = connection;
        this.msgListener = msgListener;
        this.myController = myController;
        logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
    }

    /**
     *  Method for establishing a connection to the peer.
     */
    void connect() throws URISyntaxException, IOException, UnknownServiceException {
        // Parsing the peer URI first means a bad URI throws before any socket is opened.
        URI uri = getValidUri(myInfo.getDiameterUri());
        int port = DIAMETER_PORT;
        if (uri.getPort() != -1) {
            port = uri.getPort();
        }

        OwnPeerInfo myOwnInfo = OwnPeerInfo.getInstance();
        InetAddress myAddress = myOwnInfo.getIpAddress();
        // Validates the own URI
        getValidUri(myOwnInfo.getDiameterUri());

        int myLocalPort = myInfo.getLocalPort();

        InetAddress peerAddress = InetAddress.getByName(uri.getHost());
        // A local port of -1 means no local binding, so the socket uses the default local address
        // and an ephemeral port.
        if (myLocalPort != -1) {
            connection = new TcpConnection(peerAddress, port, myAddress, myLocalPort, this);
        } else {
            connection = new TcpConnection(peerAddress, port, this);
        }

        // The connection reads on its own thread, so incoming messages reach this peer through
        // receiveMessage while the event thread keeps running.
        Thread thread = new Thread(connection, "DiameterCommandReader-" + uri.getHost());
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        logger.fine("Connected " + this);
    }

    /**
     *  Tells the peer to initiate the connection establishment.
     */
    public void initiateConnection() {
        // Nothing is started or queued while peer handling is inactive.
        if (!PeerManager.getInstance().isPeerHandligActive()) return;
        // isRunning is set before the thread starts, so a second call does not start a second
        // event thread; run sets it again harmlessly.
        if (!isRunning) {
            isRunning = true;
            String instance = "";
            if (myInfo != null) {
                instance = myInfo.getFqdn();
            }
            // Start the event thread
            myThread = new Thread(this, "DiameterEventThread-" + instance);
            myThread.setPriority(Thread.MAX_PRIORITY);
            myThread.start();
        }
        // The start event is queued whether or not the thread was already running, so a repeated
        // call queues it again.
        addEvent(new Event(13, 100));
    }

    /**
     *  Returns true if the URI is a valid Diameter URI and the URI is supported
     */
    public static boolean uriSupported(String uri) {
        boolean result = true;
        try {
            getValidUri(uri);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     *  Returns the parsed URI if it is a valid Diameter URI, throws otherwise
     */
    public static URI getValidUri(String uri) throws URISyntaxException, UnknownServiceException {
        URI result = new URI(uri);
        int port = DIAMETER_PORT;

        // A URI without a host, or with only blanks as host, is rejected before port and scheme
        // are checked.
        if (result.getHost() == null || result.getHost().trim().length() == 0) {
            throw new URISyntaxException(uri + ": URI has no host");
        }
        if (result.getPort() != -1) {
            port = result.getPort();
        }
        // Port 0 or below is rejected; with no port given, the default 3868 passes.
        if (port < 1) {
            throw new URISyntaxException(uri + ": Invalid port: " + port);
        }
        // Only the "aaa" scheme is accepted. A URI without a scheme makes getScheme return null,
        // so this line throws NullPointerException, which uriSupported also reports as false.
        if (!result.getScheme().equals("aaa")) {
            throw new UnknownServiceException("Unsupported service: " + result.getScheme());
        }
        return result;
    }

    /**
     *  Sets the PeerInfo of this peer
     */
    public void setPeerInfo(PeerInfo info) {
        myInfo = info;
    }

    /**
     *  Returns the fully qualified domain name of this peer
     *  @return The fully qualified domain name of this peer
     */
    public String getFqdn() {
        if (myInfo != null) {
            return myInfo.getFqdn();
        }
        return "";
    }

    /**
     *  Get the current state of the state machine.
     *  @return The current state
     */
    public int getCurrentState() {
        return myStateMachine.getCurrentState();
    }

    /**
     *  Trigger the state machine to close
     */
    public void close() {
        close(DPR_CAUSE_DO_NOT_WANT_TO_TALK_TO_YOU);
    }

    /**
     *  Close the peer connection
     *  @param  cause   The cause code to send to the peer
     */
    public void close(int cause) {
        logger.fine("Closing " + this);
        // With no event thread running, the state is set directly to 6 without sending anything to
        // the peer.
        if (!isRunning) {
            if (getCurrentState() != 6) {
                myStateMachine.setNextState(6);
            }
        } else {
            // isClosing makes connectionClosed ignore the disconnect that the DPR exchange itself
            // causes.
            isClosing = true;
            // A type 2 event is never refused for a full queue, so normally only an interrupted
            // put takes the else branch.
            if (addEvent(new Event(2, 100, new Integer(cause)))) {
                Integer temp = null;
                try {
                    // This waits up to 10 seconds for disconnectionComplete; on a timeout or an
                    // interrupt temp stays null and the connection is dropped by force.
                    temp = (Integer)myDisconnectionResult.poll(10000);
                } catch (InterruptedException e) {}
                if (temp == null) {
                    dropConnection();
                } else {
                    isRunning = false;
                    try {
                        if (myThread != null) {
                            // Joining blocks until run sees isRunning false, which takes up to one
                            // 200 ms poll. Calling close from the event thread itself would block
                            // here, since a thread cannot finish while joining itself.
                            myThread.join();
                        }
                    } catch (InterruptedException e) {}
                    myThread = null;
                }
            } else {
                dropConnection();
            }
            isClosing = false;
        }
    }

    /**
     *  Drop the connection to the peer
     */
    public void dropConnection() {
        try {
            logger.fine("Dropping " + this);
            // Clearing isRunning first makes the event loop exit, which is what lets the join
            // below return.
            isRunning = false;
            if (connection != null) {
                connection.close();
            }
            try {
                if (myThread != null) {
                    myThread.join();
                }
            } catch (InterruptedException e) {}
            myThread = null;
        } catch (IOException e) {}
    }

    /**
     *  Send a message to the peer
     *  @param  message The message to send
     *  @return True if the message is OK to send, false if the message should be buffered
     */
    public boolean sendMessage(DiameterMessage message) {
        if (connection != null && !connection.okToSendNewMessage()) {
            logger.fine("Peer " + this + " rejected sending of " + message);
            return false;
        }
        logger.fine("Peer " + this + " sending " + message);
        MessageEvent event = new MessageEvent(6, message, message.getPriority());
        // Timestamp code 3 marks a request and 9 an answer as they enter the peer's queue.
        if (DiameterConfig.setTimestamps) {
            if (message.isRequest()) {
                message.addTimestamp(System.currentTimeMillis(), 3);
            } else {
                message.addTimestamp(System.currentTimeMillis(), 9);
            }
        }
        // This only logs when fewer than 5 free slots are left; the event is still offered to
        // addEvent.
        if (myEvents.capacity() - myEvents.size() < 5) {
            logger.partial("Event queue size: " + myEvents.size() + " (" + myEvents.capacity() + ")");
        }
        return addEvent(event);
    }

    /**
     *  Sets the message listener.
     *  @param  list    The object implementing the MessageListener interface that should receive the messages
     */
    synchronized public void setMessageListener(MessageListener list) {
        this.msgListener = list;
    }

    /**
     *  Sets the PeerController to which the Peer should report
     */
    public void setPeerController(PeerController controller) {
        this.myController = controller;
    }

    /**
     *  Main loop of the event thread. Constantly takes messages from the event queue to
     *  feed into the state machine.
     */
    public void run() {
        // The loop polls with a 200 ms timeout, so isRunning changes and timer expiry are noticed
        // within about 200 ms even when no events arrive.
        isRunning = true;
        Event event;
        while (isRunning) {
            InternalStatistics.eventQueueSize = myEvents.size();
            event = null;
            try {
                try {
                    event = (Event)myEvents.poll(200);
                } catch (InterruptedException e) {
                    logger.partial("Event thread interrupted");
                }
                if (event != null) {
                    // A type 0 (connection closed) event in state 0 closes the peer instead of
                    // going to the state machine.
                    if (myStateMachine.getCurrentState() == 0 &&
                        event.myType == 0) {
                        // Connection severed while in the initial state. The loop is stopped first
                        // so that close sets the state directly instead of waiting on this thread.
                        isRunning = false;
                        myThread = null;
                        close();
                    } else {
                        myStateMachine.handleEvent(event);
                    }
                }
                // The timer is checked only between polls, so it can fire up to about 200 ms late.
                // It is cleared before its type 1 event is queued so that it fires once.
                if (myTimer != 0 && myTimer < System.currentTimeMillis()) {
                    myTimer = 0;
                    addEvent(new Event(1, 100));
                }
            } catch (Exception e) {
                System.out.println("Exception in Peer!");
                logger.error("Exception received in event thread for " + myInfo.getFqdn());
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     *  Returns a String containing the fully qualified domain name of the peer and the connection info
     *  @return A String containing the fully qualified domain name of the peer and the connection info
     */
    public String toString() {
        if (myInfo != null) {
            return myInfo.getFqdn() + " with " + connection;
        } else {
            return "null with " + connection;
        }
    }

    /**
     *  Method for adding an Event to the event queue
     *  @param  event   The Event to add
     */
    private boolean addEvent(Event event) {
        // The last free slot is reserved for type 2 events, so a close request can still be queued
        // when the queue is otherwise full. Only that type can then block in put.
        if (myEvents.size() == myEvents.capacity() - 1 && event.getType() != 2) {
            logger.error("Event queue full. Event dropped: " + event);
            return false;
        } else {
            InternalStatistics.eventQueueSize = myEvents.size();
        }
        try {
            myEvents.put(event);
            return true;
        } catch (InterruptedException e) {
            logger.error("Event could not be added to event queue: " + event);
        }
        return false;
    }

    /**
     *  Implements the ConnectionListener interface. Constructs a receive Event with the message and adds it to the event queue.
     *  @param  message The message that was received
     */
    public void receiveMessage(DiameterMessage message) {
        logger.fine("Peer " + this + "recieved " + message);
        MessageEvent event;
        // Command code 257 messages get priority 101, above the 40 of all other received messages,
        // so they overtake queued traffic.
        if (message.getCommandCode() == 257) {
            event = new MessageEvent(5, message, 101);
        } else {
            event = new MessageEvent(5, message, 40);
        }
        if (DiameterConfig.setTimestamps) {
            if (message.isRequest()) {
                message.addTimestamp(System.currentTimeMillis(), 4);
            } else {
                message.addTimestamp(System.currentTimeMillis(), 10);
            }
        }
        addEvent(event);
    }

    /**
     *  Received when the connection to the peer is closed from the other side. Adds a disconnection Event to the queue.
     */
    public void connectionClosed() {
        // During a close, the disconnect caused by our own DPR must not queue a second
        // disconnection event.
        if (isClosing) {
            // Closing down. Ignore disconnectionmessage.
            return;
        }
        addEvent(new Event(0, 100));
        logger.partial("Connection to " + getFqdn() + " closed.");
    }

    /**
     *  Called when bad data is received on the connection. Adds a receive garbage event to the event queue.
     */
    public void receivedGarbage() {
        addEvent(new Event(3, 100));
    }

    /**
     *  Buffers a message, i.e. sets the buffered flag of the DiameterMessage
     *  @param  msg     The message to buffer
     */
    public void bufferMessage(DiameterMessage msg) {
        logger.fine("Buffer message " + msg);
        msg.setMessageBuffered();
    }

    /**
     *  Clears the event timer
     */
    public void clearTimer() {
        myTimer = 0;
    }

    /**
     *  Disconnects the connection to the peer
     */
    public void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
                // The field is cleared only when close succeeds; on an IOException the old
                // connection stays referenced.
                connection = null;
            } catch (IOException e) {}
            if (myInfo != null) {
                logger.partial("Connection to " + myInfo.getFqdn() + " closed.");
            }
        }
    }

    /**
     *  Connect the connection to the peer.
     *  @return True if the connection was established, false otherwise.
     */
    public boolean connectToPeer() {
        boolean result = true;
        try {
            connect();
            logger.partial("Connected to " + myInfo.getFqdn());
        } catch (URISyntaxException e) {
            logger.error("Failed to connect to " + myInfo.getFqdn() + " : " + e);
            result = false;
        } catch (UnknownServiceException e) {
            logger.error("Failed to connect to " + myInfo.getFqdn() + " : " + e);
            result = false;
        } catch (IOException e) {
            logger.error("Failed to connect to " + myInfo.getFqdn() + " : " + e);
            result = false;
        }
        return result;
    }

    /**
     *  Returns true if it is OK to connect to the peer
     */
    public boolean okToConnect() {
        // Without a PeerInfo the peer has nobody to connect to, so it is closed.
        if (myInfo == null) {
            close();
            return false;
        }
        return myInfo.attemptToConnect();
    }

    /**
     *  Inform the event thread that the disconnection of the peer is complete.
     */
    public void disconnectionComplete() {
        try {
            // This wakes the close method waiting on the slot; any non-null value counts as
            // success.
            myDisconnectionResult.put(new Integer(1));
        } catch (InterruptedException e) {}
    }

    /**
     *  Method for processing a received CEA message. Creates a new Cea object
     *  from the DiameterMessage and stores the list of common applications in
     *  the PeerInfo.
     *  @param  message The CEA message
     *  @return True if the CEA was parsed and accepted, false otherwise
     */
    public boolean processCea(DiameterMessage message) {
        logger.fine("Processing CEA");
        try {
            Cea cea = new Cea(message);
            // Any result code other than 2001 refuses the connection, and the common applications
            // are then left as they were.
            if (cea.getResultCode() != 2001) {
                logger.error("Connection to " + myInfo.getFqdn() + " not accepted. ResultCode=" + cea.getResultCode());
                return false;
            }
            myInfo.setCommonApplications(cea.getApplicationIds());
            return true;
        } catch (BadMessageException e) {
            logger.error("Received CEA could not be parsed: " + e);
        }
        return false;
    }

    /**
     *  Method for processing a received CER message. Creates a new Cer object
     *  from the DiameterMessage and asks the PeerController if it is OK to connect
     *  to this peer. If it is OK, a CEA is sent and the common applications
     *  are stored in the PeerInfo.
     *  @param  message The CER message
     *  @return True if the peer identified in the CER is acceptable and the CEA was sent, false otherwise
     */
    public boolean processCer(DiameterMessage message) {
        logger.fine("Processing CER");
        try {
            Cer cer = new Cer(message);
            PeerInfo peerInfo = new PeerInfo(cer.getOriginHost(), false);
            peerInfo.setCommonApplications(cer.getApplicationIds());
            // myInfo is replaced by the controller's answer, which may be null, so later code that
            // uses myInfo must handle that case.
            myInfo = myController.acceptConnection(this, peerInfo);
            if (myInfo == null) {
                // Unknown peer
                logger.partial("Connection request from unkown peer " + peerInfo.getFqdn() + " rejected.");
                if (PeerManager.getInstance().sendReplyToUnknownPeers()) {
                    // Result code 3010 is sent to an unknown peer only when the PeerManager allows
                    // replies to unknown peers.
                    Cea cea = new Cea(cer, 3010, null, null);
                    send(cea.getMessage());
                }
                return false;
            } else if (myInfo.getCommonApplications().size() == 0) {
                // No common application
                logger.partial("Connection request from " + myInfo.getFqdn() + " rejected due to no common applications: ");
                // Result code 5011 is sent when there is no common application. The send result is
                // ignored because the CER is refused anyway.
                Cea cea = new Cea(cer, 5011, null, null);
                send(cea.getMessage());
                return false;
            }
            logger.partial("Connection to " + myInfo.getFqdn() + " accepted.");
            Cea cea = new Cea(cer, 2001, null, myInfo.getCommonApplications());
            return send(cea.getMessage());
        } catch (BadMessageException e) {
            logger.error("Received CER could not be parsed: " + e);
            return false;
        } catch (URISyntaxException e) {
            logger.error("Received CER contained illegal Origin-Host: " + e);
            return false;
        } catch (UnknownServiceException e) {
            logger.error("Received CER contained illegal Origin-Host: " + e);
            return false;
        }
    }

    /**
     *  Method for processing a received DPR message. Creates a new Dpr object
     *  from the DiameterMessage and sends a DPA.
     *  @param  message The DPR message
     */
    public void processDpr(DiameterMessage message) {
        logger.fine("Processing DPR");
        try {
            Dpr dpr = new Dpr(message);
            send(dpr.createReply(2001, null).getMessage());
        } catch (BadMessageException e) {
            logger.error("Recevied faulty DPR: " + e);
        }
    }

    /**
     *  Method for processing a received message. Forwards the message to the
     *  MessageListener
     *  @param  msg     The received DiameterMessage
     */
    public void processMessage(DiameterMessage msg) {
        logger.partial("Received new message " + msg + " from " + myInfo.getFqdn());
        msgListener.receiveMessage(msg, myInfo);
    }

    /**
     *  Method for freeing the current connection, closing it
     */
    public void resetConnection() {
        try {
            connection.close();
            logger.partial("Reset and closed connection to " + myInfo.getFqdn());
        } catch (IOException e) {}
    }

    /**
     *  Asynchronously sends all buffered messages
     *  @return True
     */
    public boolean sendBuffer() {
        logger.fine("Sending buffer.");
        // The resend runs on a separate thread so the event thread is not held up. It works on a
        // snapshot, so requests added or removed meanwhile are not seen.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Hashtable list = myInfo.getRequestListSnapshot();
                Iterator it = list.values().iterator();
                DiameterMessage msg;
                while (it.hasNext()) {
                    msg = (DiameterMessage)it.next();
                    if (msg.isBuffered()) {
                        // Resent messages get one priority step above their original priority, so
                        // they queue differently from fresh sends of the same priority.
                        addEvent(new MessageEvent(6, msg, msg.getPriority() + 1));
                    }
                }
            }
        });
        thread.start();
        return true;
    }

    /**
     *  Send a CER (Capabilities exchange request message) to the peer
     */
    public boolean sendCer() {
        logger.fine("Sending CER");
        Cer cer = new Cer();
        DiameterMessage msg = cer.getMessage();
        msg.setHopId(myInfo.getHopByHop());
        return send(msg);
    }

    /**
     *  Method for sending a Diameter Peer Disconnection Request to the peer
     *  @param  cause   The disconnection cause, e.g. DPR_CAUSE_BUSY
     */
    public boolean sendDpr(int cause) {
        logger.fine("Sending DPR");
        Dpr dpr = new Dpr(cause);
        DiameterMessage msg = dpr.getMessage();
        msg.setHopId(myInfo.getHopByHop());
        return send(msg);
    }

    /**
     *  Method for sending a Diamter Watchdog Answer to the peer
     *  @return True if the message was sent or the request was faulty, false otherwise.
     */
    public boolean sendDwa(DiameterMessage request) {
        logger.fine("Sending DWA");
        try {
            Dwr dwr = new Dwr(request);
            return send(dwr.createReply(2001, null).getMessage());
        } catch (BadMessageException e) {
            logger.error("Received DWR faulty: " + e);
        }
        // A DWR that cannot be parsed still returns true, so a bad watchdog request does not count
        // as a send failure.
        return true;
    }

    /**
     *  Send a Diameter Watchdog Request.
     *  @return  True if the request is sent, false otherwise.
     */
    public boolean sendDwr() {
        logger.fine("Sending DWR" + myInfo.getFqdn());
        Dwr dwr = new Dwr();
        DiameterMessage msg = dwr.getMessage();
        msg.setHopId(myInfo.getHopByHop());
        return send(msg);
    }

    /**
     *  Sends a message to the peer, setting the appropriate values (sent/not sent/buffered) to the mssage as well
     *  @param  msg     The DiameterMessage to be sent
     *  @return True if the message was sent, false otherwise
     */
    public boolean sendMessageToPeer(DiameterMessage msg) {
        if (send(msg)) {
            logger.partial("Sent message " + msg + " to " + myInfo.getFqdn());
            msg.setMessageSent();
            return true;
        }
        logger.partial("Failed to send message " + msg + " to " + myInfo.getFqdn());
        msg.setMessageNotSent();
        return false;
    }

    /**
     *  Sets a timer of the specified length
     *  @param  time    The interval of time after which the timer should trigger
     */
    public void setTimer(long time) {
        if (time == 0) {
            myTimer = 0;
        } else {
            // A time of 0 clears the timer. Otherwise the value is an absolute deadline, e.g. a
            // current time of 1000 ms plus 3000 gives 4000.
            myTimer = System.currentTimeMillis() + time;
        }
    }

    /**
     *  Sends a message on the connection
     *  @param  msg     The DiameterMessage to send
     *  @return True if the message was sent, false otherwise
     */
    private boolean send(DiameterMessage msg) {
        if (connection == null) {
            logger.error("No connection. Failed to send message: " + msg);
            return false;
        }
        if (DiameterConfig.setTimestamps) {
            if (msg.isRequest()) {
                // Timestamp code 7 marks a request and 12 an answer at the moment they are written
                // to the connection.
                msg.addTimestamp(System.currentTimeMillis(), 7);
            } else {
                msg.addTimestamp(System.currentTimeMillis(), 12);
            }
        }
        try {
            connection.sendMessage(msg);
            return true;
        } catch (IOException e) {
            logger.error("Failed to send message: " + msg);
        }
        return false;
    }

    /**
     *  Tell the PeerInfo about a state change
     *  @param  oldState    The old state
     *  @param  newState    The new state
     */
    public void sendStateChangeInfo(int oldState, int newState) {
        if (myInfo != null) {
            myInfo.sendStateChangeInfo(oldState, newState);
        }
    }
}
