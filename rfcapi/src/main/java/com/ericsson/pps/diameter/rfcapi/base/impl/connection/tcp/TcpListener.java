/*
 * Binds a server socket when constructed, and each accept call blocks until a peer connects, then
 * wraps that socket as a TLS-capable connection with no listener attached. The stored port, bind
 * address and backlog let restart rebind with the same settings after close. The inherited
 * connected flag is raised on each bind and lowered before the socket is closed.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.AbstractConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerAcceptor;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpListener extends PeerListener
{
    
    protected ServerSocket ss;

    
    protected final int port;

    
    private final InetAddress bindAddress;

    
    protected final int backlog;

    
    public TcpListener(DiameterStack stack, int port, PeerAcceptor ac) throws IOException
    {
        // A null bind address makes the server socket accept on all local addresses, and the
        // backlog defaults to 10 pending connections.
        this(stack, port, null, 10, ac);

    }

    
    public TcpListener(DiameterStack stack, int port, InetAddress bindAddress,
            PeerAcceptor ac) throws IOException
    {
        this(stack, port, bindAddress, 10, ac);

    }

    
    public TcpListener(DiameterStack stack, int port,
            InetAddress bindAddress, int backlog, PeerAcceptor ac)
            throws IOException
    {
        super(stack, ac);

        try
        {
            this.port = port;
            this.bindAddress = bindAddress;
            this.backlog = backlog;
            this.ss = new ServerSocket(port, backlog, bindAddress);
            connected = true;
        }
        catch (IOException e)
        {
            // The bind failure is rethrown with the address and port in its text, and the original
            // exception is kept as its cause.
            String txt = "Failed to bind listener socket to " + bindAddress
                    + ":" + port + "\n" + e.getMessage();
            logger.error(this + " : " + txt);
            IOException ioe = new IOException(txt);
            ioe.initCause(e);

            throw ioe;
        }

        logger.fine(this + " : Started");

    }

    
    public void restart() throws IOException
    {
        this.ss = new ServerSocket(port, backlog, bindAddress);
        connected = true;
        logger.fine(this + " : Restarted ");

    }

    
    public void close() throws IOException
    {
        logger.fine(this + " : Closing");

        // The flag is cleared first, so it already reads false when the close makes a blocked
        // accept fail.
        connected = false;
        ss.close();
    }


    
    protected AbstractConnection accept() throws IOException
    {
        Socket socket = ss.accept();

        // No connection listener is given here, so the returned connection starts with a null
        // listener.
        return new TcpTlsConnection(myDiameterStack, socket, null);
    }

    
    public String toString()
    {
        return "PeerListener-" + ss;
    }
}
