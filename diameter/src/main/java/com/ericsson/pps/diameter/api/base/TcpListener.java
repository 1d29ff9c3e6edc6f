package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class sets up a server socket to listen for incoming TCP connections.
 * When a connection is made, a Peer object will be set up and added to
 * the PeerAcceptor supplied in the constructor, and the connection is started
 * in its own thread.
 */

public class TcpListener extends PeerListener {
	protected ServerSocket server;

	protected PeerAcceptor peerAcceptor= null;

	InetAddress bindAddress;

	int port;

	int backlog;

	boolean connected = false;
	
	protected DiameterLogger logger;

	/**
	 * Constructs a new TcpListener listening on the given port. A new Peer
	 * will be added to the peer acceptor when a new connection arrives from a
	 * remote host
	 * 
	 * @param port
	 *            the port to listen to for incoming connections.
	 * @param peerAcceptor
	 *            a PeerAcceptor that will add incoming peers to a Transport
	 */
	public TcpListener(int port, PeerAcceptor peerAcceptor) throws IOException {
		// Uses a backlog of 10 and a null bind address, which makes ServerSocket accept on all
		// local addresses.
		this(port, null, 10, peerAcceptor);
	}

	/**
	 * Constructs a new TcpListener listening on the given port. A new Peer
	 * will be added to the peer acceptor when a new connection arrives from a
	 * remote host
	 * 
	 * @param port
	 *            the port to listen to for incoming connections.
	 * @param bindAddress
	 *            the ip address to listen to for incoming connections.
	 * @param acceptor
	 *            a PeerAcceptor that will add incoming peers to a Transport
	 */
	public TcpListener(int port, InetAddress bindAddress, PeerAcceptor acceptor) throws IOException {
		this(port, bindAddress, 10, acceptor);
	}

	/*
	 * The actual constructor creating a new TcpListener. Listens on the port given and backlog parameter in the constructor. 
	 */
	public TcpListener(int port, InetAddress bindAddress, int backlog,
			PeerAcceptor peerAcceptor) throws IOException {

		this.peerAcceptor = peerAcceptor;
		this.port = port;
		this.bindAddress = bindAddress;
		this.backlog = backlog;
		// The port is bound here, so a port already in use makes the constructor fail with
		// IOException.
		server = new ServerSocket(port, backlog, bindAddress);
		connected = true;
        logger=DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
		logger.fine("Started " + server);
	}
	
	public void restart() throws IOException {
		// Opens a fresh server socket with the stored settings. run() must be started again,
		// because it ended when the old socket failed.
		server = new ServerSocket(port, backlog, bindAddress);
		connected = true;
		logger.fine("Restarted " + server);
	}

	public void close() throws IOException {
		logger.fine("Closing " + server);

		// connected goes false first, so run() treats the accept failure caused by closing as
		// expected and does not call listenerDisconnected.
		connected = false;
		server.close();
	}
	
	public synchronized void setPeerAcceptor(PeerAcceptor pa) {
		peerAcceptor = pa;
	}

	public void run() {
		PeerAcceptor pa;
		synchronized (this) {
			pa = peerAcceptor;
		}
		logger.fine("Running " + server);

		try {
			while (true) {
				Socket socket = server.accept();

				// The connection gets its listener before its thread starts, because
				// TcpConnection.run() reads the listener only once, at start.
				Connection connection = new TcpConnection(socket, null);
				Peer peer = new Peer(connection, null, null);
				connection.setConnectionListener(peer);
				pa.acceptPeer(peer);

				//Now the Connection/Peer starts listening as a thread
				Thread thread = new Thread(connection);
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
		} catch (IOException ex) {
			// Any IOException ends the accept loop, including one raised while setting up a single
			// accepted connection.
			if (connected) {
			    logger.error("IO Exception on " + server);
			}
		}
        // An unexpected failure closes the server socket and tells the acceptor that this listener
        // is gone.
        if (connected) {
            try {
                close();
            } catch (IOException e) {
                logger.exception("TCP Listener could not be closed");
            }
            pa.listenerDisconnected(TcpListener.this);
        }		
	}
	
    public String toString() {
        return "TcpListener "+server;
    }
}
