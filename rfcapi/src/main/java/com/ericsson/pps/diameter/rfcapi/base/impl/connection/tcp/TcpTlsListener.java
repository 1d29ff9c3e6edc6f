package com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerAcceptor;

import java.io.IOException;
import java.net.InetAddress;

public class TcpTlsListener extends TcpListener
{

    /**
     * Initializes the listener listening on the specified port
     */
    
    public TcpTlsListener(DiameterStack stack, int port, PeerAcceptor ac) throws IOException
    {
        // Uses a backlog of 10 and no explicit bind address; this class adds nothing beyond
        // TcpListener's behaviour.
        super(stack, port, null, 10, ac);
        
    }

    /**
     * Initializes the listener listening on the specified port
     */
    
    public TcpTlsListener(DiameterStack stack, int port,
            InetAddress bindAddress, PeerAcceptor ac) throws IOException
    {
        // Same default backlog of 10 as the port-only constructor.
        super(stack, port, bindAddress, 10, ac);
        
    }

    /**
     * Initializes the listener listening on the specified port
     */
    
    public TcpTlsListener(DiameterStack stack, int port,
            InetAddress bindAddress, int backlog, PeerAcceptor ac)
            throws IOException
    {
        super(stack, port, bindAddress, backlog, ac);
    }
}
