package com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP connection that can switch its socket to TLS in place. While TLS is in use, only one
 * message may be read before the handshake has completed.
 */
public class TcpTlsConnection extends TcpConnection implements
        HandshakeCompletedListener
{

    // Variable to store the number of received messages

    private int noOfReceivedMsgs = 0;

    // If TLS enabled or not

    private boolean myUseTLS = true;

    // If TLS has been initialized

    private boolean isTLSinitialized = false;

    /**
     * Opens a connection to the given peer address and port and also binds
     * to a specific local address and port
     * 
     * @param ds
     * @param peerAddress
     * @param port
     * @param localAddress
     * @param localPort
     * @param cl
     * @throws IOException
     */

    public TcpTlsConnection(DiameterStack ds, InetAddress peerAddress,
            int port, InetAddress localAddress, int localPort,
            ConnectionListener cl) throws IOException
    {
        // Call super class constructor

        super(ds, peerAddress, port, localAddress, localPort, cl);
    }

    /**
     * Opens a connection to the given peer address and port
     * 
     * @param ds
     * @param peerAddress
     * @param port
     * @param cl
     * @throws IOException
     */

    public TcpTlsConnection(DiameterStack ds, InetAddress peerAddress,
            int port, ConnectionListener cl) throws IOException
    {
        // Call super class constructor

        super(ds, peerAddress, port, cl);
    }

    /**
     * Wraps an already connected socket
     * 
     * @param ds
     * @param s
     * @param cl
     * @throws IOException
     */

    public TcpTlsConnection(DiameterStack ds, Socket s,
            ConnectionListener cl) throws IOException
    {
        // Call super class constructor

        super(ds, s, cl);
    }

    /**
     * Initialize TLS
     * 
     * @param server
     * @throws IOException
     */

    public void inititateTLS(boolean server) throws IOException
    {
        SSLContext context = null;
        SSLSocketFactory factory = null;

        // Only key managers are supplied. Null trust managers and a null random source make
        // SSLContext fall back to its defaults.
        try
        {
            // Create an SSL Context of a certain protocol

            context = SSLContext.getInstance("TLS");

            // Initialize the Key Manager Factory

            KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            // Create a new empty KeyStore

            KeyStore KStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // Load the JKS given

            String passKey = System.getProperty("javax.net.ssl.keyStorePassword");
            // The key store path and password come from the standard javax.net.ssl system
            // properties. The same password unlocks both the store and its keys.
            char[] passKeystore = passKey.toCharArray();
            KStore.load(new FileInputStream(System.getProperty("javax.net.ssl.keyStore")), passKeystore);

            // Initialize the Key Factory with the KeyStore

            key.init(KStore, passKeystore);

            // Initialize the SSLcontext with the Key Manager

            context.init(key.getKeyManagers(), null, null);

            // Initialize the Factory

            factory = context.getSocketFactory();
        }
        catch (Exception e)
        {
            // Any failure while building the context becomes an IOException that keeps only the
            // original message.
            throw new IOException(e.getMessage());
        }

        // Create the socket using the factory
        // Base the SSL socket on the existing socket

        Socket socket = factory.createSocket(super.socket, super.socket.getInetAddress().getHostName(),
                super.socket.getPort(), true);

        // Add a listener to the handshake event

        ((SSLSocket) socket).addHandshakeCompletedListener(this);

        // Do this based on whether it is a client or a server

        if (server)
        {
            ((SSLSocket) socket).setUseClientMode(false);
            ((SSLSocket) socket).setNeedClientAuth(true); // Require client authentication

        }
        else
        {
            ((SSLSocket) socket).setUseClientMode(true); // Set client mode
        }

        // Get the streams
        
        super.socket = socket;
        // The streams are replaced before the handshake, so every later read and write goes
        // through the TLS socket rather than the plain one underneath.
        super.in = new BufferedInputStream(socket.getInputStream());
        super.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

        ((SSLSocket) socket).startHandshake(); // Start the handshake
    }

    /**
     * Synchronized on the same monitor as okToRead and handshakeCompleted, so the TLS state is
     * reset in one step.
     */
    @Override
    public synchronized void close()
    {
        super.close();
        isTLSinitialized = false;
        // With the counter at 1 and TLS not initialized, okToRead returns false while TLS is
        // enabled, so nothing more is read after close.
        noOfReceivedMsgs = 1;
    }

    /**
     * Set variable useTLS to the given value
     * 
     * @param value
     */

    public synchronized void useTLS(boolean value)
    {
        myUseTLS = value;
    }

    /**
     * Get variable useTLS
     * 
     * @return useTLS
     */

    public synchronized boolean useTLS()
    {
        return myUseTLS;
    }

    /**
     * Method to determine if data can be read or not based on the number of
     * received messages and if TLS is enabled on not
     */

    protected synchronized boolean okToRead()
    {
        // If TLS is disabled, reading is allowed

        if (!myUseTLS)
        {
            return true;
        }

        // If TLS has already been initialized or still has to be initialized

        if (isTLSinitialized == true)
        {
            return true;
        }
        else
        {
            // TLS is enabled but the handshake has not completed. Once one message has been read,
            // further reads are refused until handshakeCompleted sets isTLSinitialized.
            if (isTLSinitialized == false && noOfReceivedMsgs >= 1)
            {
                return false;
            }
            else
            {
                // Counts the single message allowed before TLS. The next call without a completed
                // handshake returns false.
                noOfReceivedMsgs++;
                return true;
            }
        }
    }

    /**
     * Listener used to get notice if TLS has been initialized
     */

    public synchronized void handshakeCompleted(HandshakeCompletedEvent hce)
    {
        // Set TLS initialized to true value if connection was successful

        isTLSinitialized = true;
    }
}
