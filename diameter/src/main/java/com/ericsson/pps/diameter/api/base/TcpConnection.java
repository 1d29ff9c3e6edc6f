package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * This class represents a TCP connection. The class can write messages to the
 * remote side of the TCP connection. When a new message has been received
 * successfully, the receiveMessage method on the
 * <code>ConnectionListener</code> is called. The receiving loop in
 * <code>run()</code> reads messages and runs until an exception occurs (such
 * as the remote side closing the connection) or you call <code>close()</code>.
 * 
 * A TCP connection is kept separate from the Peer class for easy separation of
 * network and logic layers, making it easier to move to other transport methods
 * with only little changes to the Peer class (if any).
 */
public class TcpConnection implements Connection {

	/**
	 * Capacity of mySendQueue. Once this many messages are waiting, sendMessage throws IOException
	 * rather than blocking in put.
	 */
	public static final int SEND_QUEUE_SIZE = 2500;

	/**
	 * Soft limit read by okToSendNewMessage. It sits below SEND_QUEUE_SIZE, which leaves 500 slots
	 * for callers that send anyway.
	 */
	public static final int SEND_MESSAGE_LIMIT = 2000;

	protected Socket socket;

	protected ConnectionListener msgListener;

	protected BufferedInputStream in;

	protected DataOutputStream out;

	protected DiameterLogger logger;

	/**
	 * Every constructor sets this true and close() sets it false. run() reads it to tell a failure
	 * caused by close() from one caused by the peer.
	 */
	boolean connected = false;

	protected Exception runExitException;

	/**
	 * Constructs a new TCP connection with the given remote address and port.
	 * The supplied ConnectionListener will later receive all messages from the
	 * remote side through its receiveMessage method. This class will also
	 * inform the owner about connection errors or if the connection goes away
	 * directly by calling the connectionClosed method.
	 * 
	 * @param remoteAddress
	 *            the remote IPv4 address or IPv6 address to connect to
	 * @param remotePort
	 *            the remote port to connect to
	 * @param msgListener
	 *            the <code>ConnectionListener</code> to notify when a message
	 *            is received
	 */
	public TcpConnection(InetAddress remoteAddress, int remotePort, ConnectionListener msgListener) throws IOException {
		socket = new Socket(remoteAddress, remotePort);
		this.msgListener = msgListener;

		// Nagle's algorithm is turned off so that short Diameter messages are sent without waiting
		// to be coalesced.
		socket.setTcpNoDelay(true);
		in = new BufferedInputStream(socket.getInputStream());
		// Output is buffered, so bytes reach the socket only when the buffer fills or the stream
		// is flushed.
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        logger=DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
		connected = true;
		// The sender object exists from here on, but its thread starts only in run(). Messages
		// queued before that wait in mySendQueue.
		logger.fine("TCP connection " + socket.toString());
		//Create Sender class
		mySender = new MessageSender(this);
	}

	public TcpConnection(
	            InetAddress remoteAddress, int remotePort, InetAddress localAddress, int localPort,
	            ConnectionListener msgListener
			) throws IOException {	    
        logger=DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
		logger.fine("remoteAddr = "+remoteAddress+" ,port = "+remotePort+", localAddr = "+localAddress+", localPort = "+localPort);
		socket = new Socket(remoteAddress, remotePort, localAddress, localPort);		
		this.msgListener = msgListener;
		socket.setTcpNoDelay(true);
		in = new BufferedInputStream(socket.getInputStream());
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		
		connected = true;		
		logger.fine("TCP connection " + socket.toString());
		//Create Sender class
		mySender = new MessageSender(this);
	}
	
	/**
	 * Constructs a new TCP connection on an already connected socket. The
	 * supplied ConnectionListener will later receive all messages from the
	 * remote side through its receiveMessage method.
	 * 
	 * @param socket
	 *            the <code>Socket</code> to be used for this connection.
	 * @param msgListener
	 *            the <code>ConnectionListener</code> to notify when a message
	 *            is received
	 */
	public TcpConnection(Socket socket, ConnectionListener msgListener) throws IOException {

		// Used for accepted sockets. The listener may be null here; TcpListener sets it with
		// setConnectionListener before run() starts.
		this.socket = socket;
		this.socket.setTcpNoDelay(true);
		this.msgListener = msgListener;

		in = new BufferedInputStream(socket.getInputStream());
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        logger=DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
		connected = true;
		logger.fine("TCP connection " + socket);
		//Create Sender class
		mySender = new MessageSender(this);
	}

	/**
	 * Checks whether or not the socket connection is still up and running
	 * 
	 * @return true if the socket connection is up and running
	 */
	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Closes the connection. Once closed, you cannot send any more messages
	 * without creating a new TcpConnection. The connectionClosed method of the
	 * connection listener will probably not be called, even though the
	 * connection is closed by the read thread throwing an exception.
	 */
	public synchronized void close() throws IOException {

		// connected goes false before the socket is closed. The read failure this causes in run()
		// is therefore not reported to the listener.
		logger.fine("Closing " + socket);
		//Signal Sender to finish
		//There will be an exception on the other
		//thread anyway
		connected = false;
		// This only clears the sender's flag. Its loop stops after the current poll, which waits
		// at most 500 ms, and messages still in the queue are not written.
		mySender.close();
		// A read blocked in run() then fails with an exception, and the read loop ends.
		socket.close();
	}

	/**
	 * Returns the remote IP address for this Connection.
	 * 
	 * @return the remote IP address
	 */
	public synchronized InetAddress getRemoteAddress() {

		return socket.getInetAddress();
	}

	/**
	 * Returns the remote port for this Connection.
	 * 
	 * @return the remote port or -1 if the connection is already closed.
	 */
	public synchronized int getRemotePort() {
		if (isConnected())
			return socket.getPort();
		else
			return -1;
	}

	/**
	 * Sends a message to the remote side of this connection. The message is
	 * put on the send queue and written by the sender thread.
	 */
	public synchronized void sendMessage(DiameterAbstractMessage msg) throws IOException {

	    // Disconnect-Peer (282) messages are written out immediately, not queued
	    if (msg != null && msg.getCommandCode() == 282) {
			// Disconnect-Peer is written on the caller's thread and skips both the queue and its
			// size check, so it can go out ahead of messages still queued.
			msg.writeMessage(out);
			return;
		}

		// Checked first so that a full queue fails at once; put would otherwise block until the
		// sender frees a slot.
		if (mySendQueue.size() == SEND_QUEUE_SIZE) {
            logger.error("Send queue full. Exception thrown.");
			throw new IOException("Send queue full");
			
		}

		// If the caller is interrupted while waiting in put, the message is dropped and only
		// logged. No exception reaches the caller.
		try {
			mySendQueue.put(msg);
		} catch (InterruptedException ie) {
		    logger.error("Interrupted when adding message to send queue. Message dropped.");
		}
	}

	/**
	 * Called from the sender thread when a write fails. It only records the failure and does not
	 * close the connection.
	 */
	private void setSendingFailed(IOException e) {
		myException = e;
		mySendingFailed = true;
	}
	/**
	 * Sets the connection listener
	 * 
	 * @param cl
	 *            the ConnectionListener implementation.
	 */
	public void setConnectionListener(ConnectionListener cl) {
		// run() copies the listener once when it starts, so a listener set after that is not used
		// by the read loop.
		msgListener = cl;
	}

	public void run() {
		ConnectionListener lg;
		synchronized (this) {
			lg = msgListener;
		}

		// Each call to run() starts a new sender thread. The thread's name takes the text after
		// the first '-' in the reading thread's name: "Conn-7" gives "DiameterSender-7". A name
		// with no '-' is kept whole, because indexOf returns -1 and the substring starts at 0.
		mySenderThread = new Thread(mySender);
		String tcpName = Thread.currentThread().getName();
		String shortName = tcpName.substring(tcpName.indexOf('-') + 1);
		mySenderThread.setName("DiameterSender-" + shortName);
		mySenderThread.start();

		logger.fine("Running " + socket);

		while (true) {
			try {
				// The Diameter header starts with a 1-byte version and a 3-byte message length.
				// Replacing the version byte with 0 lets readInt yield the 24-bit length, so bytes
				// 01 00 00 14 give a size of 20.
				byte[] len = new byte[4];
				len[0] = 0;

				// Peek at the length field, then reset to read the whole message
				in.mark(4);

				// End of stream before a new message starts is treated as a normal close by the
				// peer.
				if (in.read() == -1) {
				    logger.partial("Socket closed by other side: " + socket);
					lg.connectionClosed();
					break;
				}
				len[1] = (byte) in.read();
				if (len[1] == -1) {
					throw new EOFException("Stream closed while reading command");
				}
				len[2] = (byte) in.read();
				if (len[2] == -1) {
					throw new EOFException("Stream closed while reading command");
				}
				len[3] = (byte) in.read();
				if (len[3] == -1) {
					throw new EOFException("Stream closed while reading command");
				}

				// Rewinds to the mark so that inBuf also receives the four header bytes, because
				// size counts the whole message including its header.
				in.reset();

				ByteArrayInputStream bais = new ByteArrayInputStream(len);
				DataInputStream dis = new DataInputStream(bais);

				int size = dis.readInt(); // Reads the size
			

				// size ranges from 0 to 16777215, so each message allocates one buffer of up to
				// about 16 MB.
				byte[] inBuf = new byte[size];

				int off = 0;

				// read may return fewer bytes than asked for, so it is repeated until the whole
				// message is in inBuf.
				while (off < size) {
					int n = in.read(inBuf, off, size - off);

					if (n == -1) {
						throw new EOFException("Stream closed while reading command");
					}
					off += n;
				}

				bais = new ByteArrayInputStream(inBuf);
				dis = new DataInputStream(bais);

				DiameterMessage msg = DiameterMessage.readMessage(dis);

				if (DiameterConfig.setTimestamps) {
					if (msg.isRequest()) {
						msg.addTimestamp(System.currentTimeMillis(), 8);
					} else {
						msg.addTimestamp(System.currentTimeMillis(), 11);
					}
				}
				// The listener runs on this reading thread, so the next message is not read until
				// it returns.
				lg.receiveMessage(msg);
				//LOG End-to-End if diagnostic mode is on
                if (DiameterConfig.myInstance.isSentAndRecivedMsgLoged() && msg.getAvp(263) != null) {
                    logger.error("Received msg with End-to-End " + msg.endId);
                }
            } catch (EOFException ex) {
                // When connected is false, close() caused this failure, and the listener is not
                // told.
                if (connected) {
                    logger.error("EOF Exception on " + socket);
                    logger.error(ex.getMessage());
                    lg.connectionClosed();
                }
                break;
            } catch (IOException ex) {
                if (connected) {
                    logger.error("IO Exception on " + socket);
                    logger.error(ex.getMessage());
                    lg.connectionClosed();
                }
                break;
            } catch (AvpDataException ex) {
				// Received an invalid message.
				if (connected) {
                    // Data that cannot be parsed ends the connection through receivedGarbage
                    // instead of connectionClosed.
                    logger.error("Received garbage on " + socket);
                    logger.error(ex.getMessage());
                    lg.receivedGarbage();
				}
				break;
	        } catch (Exception ex) {
	            // Any other exception is printed and the loop goes on. The failing message was
	            // already read in full, so the next read starts at a message boundary.
	            System.out.println("Exception in TcpConnection!");
	            ex.printStackTrace();
			}

		}

            // A failure not caused by close() still closes the socket and stops the sender.
            if (connected) {
                try {
                  close();
                } catch (Exception ex) {
                    logger.error("Failed to close socket: " + ex);
                }
            }
	}

	public String toString() {
		return "TcpConnection " + socket.toString();
	}
	
    public boolean okToSendNewMessage(){
        // Not synchronized, so the answer is only a snapshot. For example, 1999 queued messages
        // give true and 2000 give false.
        return ((mySendQueue.size()<SEND_MESSAGE_LIMIT));
    }

	//Set when the sender thread failed to write a message
	boolean mySendingFailed = false;
	
	/**
	 * Drains mySendQueue on its own thread, so callers of sendMessage never wait for a queued
	 * message to be written.
	 */
	class MessageSender implements Runnable {

		volatile boolean shouldBeRunning;
		
		TcpConnection myOwner;
		
		public MessageSender(TcpConnection owner){
			shouldBeRunning = true;
			myOwner = owner;
		}
		
		public void close(){
			shouldBeRunning = false;
		}

		public void run() {

			DiameterAbstractMessage msg;

			while (shouldBeRunning) {
				InternalStatistics.sendQueueSize = mySendQueue.size();
				try {
					// The 500 ms timeout lets the loop notice close() even when no messages
					// arrive.
					msg = (DiameterAbstractMessage) mySendQueue.poll(500);
					//Send message if it was fetched from queue
					if (msg != null) {
						// A failed write is recorded through setSendingFailed and the loop keeps
						// running. The message is not retried.
						msg.writeMessage(out);
						//LOG End-to-End if diagnostic mode is on
						if (DiameterConfig.myInstance.isSentAndRecivedMsgLoged()
								&& ((DiameterMessage) msg).getAvp(263) != null) {
							logger.error("Sent msg with End-to-End " + msg.endId);
						}
					}
				} catch (IOException ioe) {
					//Signal to main thread this connection is dead
					myOwner.setSendingFailed(ioe);
				} catch (InterruptedException ie) {
					//Ignore
				} catch (Exception e) {
				    logger.error("Exception received in send thread for " + socket.getInetAddress().getHostName());
                    logger.error(e.getMessage());
				}
			}
		}
	}

	//This object will send messages in a new thread
	MessageSender mySender = null;
	//This is the corresponding thread running mySender
	Thread mySenderThread;

	//A queue to store the messages to be sent.
	//It should not keep a lot of messages, just
	//enough for the sender to get them
	BoundedBuffer mySendQueue = new BoundedBuffer(SEND_QUEUE_SIZE);

	IOException myException = null;

}
