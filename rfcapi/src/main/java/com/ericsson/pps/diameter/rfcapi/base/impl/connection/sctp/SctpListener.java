/*
 * Accepts incoming SCTP associations for the PeerListener base and turns each one into an
 * SctpConnection. The constructor stores the bind settings and opens a bound server channel at
 * once, setting connected only on success. close clears connected and closes the channel, and
 * restart opens a new channel from the stored settings. accept blocks on the current channel and
 * wraps whatever it returns.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection.sctp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.AbstractConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerAcceptor;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerListener;
import com.sun.nio.sctp.SctpServerChannel;
import com.sun.nio.sctp.SctpStandardSocketOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Listens for SCTP associations, on the JDK's SCTP API, and hands each one on as an
 * SctpConnection. The PeerManager creates it by name, so that the SCTP classes are needed only
 * when SCTP is used.
 */
public class SctpListener extends PeerListener
{
    /**
     * Not final, because each open, from the constructor or from restart, replaces it with a new
     * server channel; a closed channel cannot be bound again.
     */
    protected SctpServerChannel channel;
    protected final int port;
    private final ArrayList<InetAddress> bindAddresses;
    private final int numOutStreams;
    private final int maxInStreams;
    /**
     * At most this many associations wait to be accepted; the same count is passed to every bind.
     */
    protected final int backlog = 10;

    /**
     * Listens on the port of every local address.
     */
    public SctpListener(DiameterStack stack, int port, int numOutStreams, int maxInStreams,
            int maxInitAttempts, int maxInitTimeout, int rtoInitial, int rtoMax, int rtoMin,
            int asocMaxRxt, int validCookieLife, int hbInterval, int pathMaxRxt,
            int sendBufferSize, int receiveBufferSize, PeerAcceptor ac) throws IOException
    {
        // A null address list makes open bind the wildcard address, on the port alone.
        this(stack, port, null, numOutStreams, maxInStreams, maxInitAttempts, maxInitTimeout,
                rtoInitial, rtoMax, rtoMin, asocMaxRxt, validCookieLife, hbInterval, pathMaxRxt,
                sendBufferSize, receiveBufferSize, ac);
    }

    /**
     * Listens on the port of the given addresses. The JDK's SCTP API sets the stream counts; it
     * has no settings for the other values, which are left to the system.
     */
    public SctpListener(DiameterStack stack, int port, ArrayList<InetAddress> bindAddresses,
            int numOutStreams, int maxInStreams, int maxInitAttempts, int maxInitTimeout,
            int rtoInitial, int rtoMax, int rtoMin, int asocMaxRxt, int validCookieLife,
            int hbInterval, int pathMaxRxt, int sendBufferSize, int receiveBufferSize,
            PeerAcceptor ac) throws IOException
    {
        super(stack, ac);
        this.port = port;
        this.bindAddresses = bindAddresses;
        this.numOutStreams = numOutStreams;
        this.maxInStreams = maxInStreams;
        try
        {
            open();
            connected = true;
        }
        catch (IOException e)
        {
            // The text names the address list, which prints as null in the wildcard case, and the
            // port. The cause is attached with initCause so that the original stack trace stays
            // reachable.
            String txt = "Failed to bind SCTP listener to " + bindAddresses + ":" + port
                    + "\n" + e.getMessage();
            logger.error(this + " : " + txt);
            IOException ioe = new IOException(txt);
            ioe.initCause(e);
            throw ioe;
        }
        logger.fine(this + " : Started");
    }

    private void open() throws IOException
    {
        channel = SctpServerChannel.open();
        try
        {
            channel.setOption(SctpStandardSocketOptions.SCTP_INIT_MAXSTREAMS,
                    SctpStandardSocketOptions.InitMaxStreams.create(maxInStreams, numOutStreams));
            if (bindAddresses == null || bindAddresses.isEmpty())
            {
                channel.bind(new InetSocketAddress(port), backlog);
            }
            else
            {
                // As in SctpConnection, the first address goes through bind and the rest through
                // bindAddress, which needs a channel that is already bound.
                channel.bind(new InetSocketAddress(bindAddresses.get(0), port), backlog);
                for (int i = 1; i < bindAddresses.size(); i++)
                    channel.bindAddress(bindAddresses.get(i));
            }
        }
        catch (IOException e)
        {
            channel.close();
            throw e;
        }
    }

    public void restart() throws IOException
    {
        open();
        connected = true;
        logger.fine(this + " : Restarted ");
    }

    public void close() throws IOException
    {
        logger.fine(this + " : Closing");
        // connected is cleared before the close, so it already reads false when a blocked accept
        // fails on the closing channel.
        connected = false;
        channel.close();
    }

    protected AbstractConnection accept() throws IOException
    {
        // Blocks until an association arrives; the new connection is given no ConnectionListener
        // here.
        return new SctpConnection(myDiameterStack, channel.accept(), null);
    }

    public String toString()
    {
        return "PeerListener-SCTP-" + port;
    }
}
