/*
 * Carries Diameter messages over one SCTP association as an AbstractConnection. A connection is
 * built either by opening, binding and connecting a fresh channel, or by wrapping a channel the
 * SctpListener accepted; both paths end in the constructor that stores the channel. readMessage0
 * gathers the parts of one SCTP message into a single byte array, checks the length in its header
 * and hands it to receiveMessage. writeMessage0 sends each byte array as one message and adds its
 * size to sentBytes.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection.sctp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.AbstractConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;
import com.ericsson.pps.diameter.rfcapi.util.ConversionHelper;
import com.sun.nio.sctp.MessageInfo;
import com.sun.nio.sctp.SctpChannel;
import com.sun.nio.sctp.SctpStandardSocketOptions;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This class represents an SCTP association, on the JDK's SCTP API. Each Diameter message is one
 * SCTP message; it is sent on stream 0. ConnectionFactory creates it by name, so that the SCTP
 * classes are needed only when SCTP is used.
 */
public class SctpConnection extends AbstractConnection
{
    protected final SctpChannel channel;

    /** Receives the SCTP messages; a message larger than it comes in more than one part. */
    private final ByteBuffer receiveBuffer = ByteBuffer.allocateDirect(65536);

    /**
     * Opens an association to the remote address and port, from the local addresses and port.
     * The JDK's SCTP API sets the stream counts and the buffer sizes; it has no settings for the
     * init, retransmission, cookie and heartbeat values, which are left to the system.
     */
    public SctpConnection(DiameterStack stack, InetAddress remoteAddress, int port,
            ArrayList<InetAddress> localAddresses, int localPort, int numOutStreams,
            int maxInStreams, int maxInitAttempts, int maxInitTimeout, int rtoInitial,
            int rtoMax, int rtoMin, int asocMaxRxt, int validCookieLife, int hbInterval,
            int pathMaxRxt, int sendBufferSize, int receiveBufferSize,
            ConnectionListener connectionListener) throws IOException
    {
        // The static open binds the channel before the chain call, since this() must come first;
        // the channel is connected only afterwards, once the wrapping constructor has stored it.
        this(stack, open(localAddresses, localPort, numOutStreams, maxInStreams,
                sendBufferSize, receiveBufferSize), connectionListener);
        try
        {
            channel.connect(new InetSocketAddress(remoteAddress, port));
        }
        catch (IOException e)
        {
            // Closes the bound channel so that a failed connect leaves no open socket, then
            // rethrows the original exception.
            channel.close();
            throw e;
        }
    }

    /**
     * Wraps an association accepted by the SctpListener.
     */
    public SctpConnection(DiameterStack stack, SctpChannel channel,
            ConnectionListener connectionListener) throws IOException
    {
        super(stack, connectionListener);
        this.channel = channel;
    }

    private static SctpChannel open(ArrayList<InetAddress> localAddresses, int localPort,
            int numOutStreams, int maxInStreams, int sendBufferSize, int receiveBufferSize)
            throws IOException
    {
        SctpChannel channel = SctpChannel.open();
        try
        {
            channel.setOption(SctpStandardSocketOptions.SCTP_INIT_MAXSTREAMS,
                    SctpStandardSocketOptions.InitMaxStreams.create(maxInStreams, numOutStreams));
            if (sendBufferSize > 0)
                channel.setOption(SctpStandardSocketOptions.SO_SNDBUF, sendBufferSize);
            if (receiveBufferSize > 0)
                channel.setOption(SctpStandardSocketOptions.SO_RCVBUF, receiveBufferSize);
            // A localPort of -1 becomes 0, which lets the system pick a port. For example, -1 with
            // no local addresses ends in bind(null), where both the address and the port are
            // chosen by the system.
            int port = localPort == -1 ? 0 : localPort;
            if (localAddresses == null || localAddresses.isEmpty())
            {
                channel.bind(port == 0 ? null : new InetSocketAddress(port));
            }
            else
            {
                // The first address has to go through bind, because bindAddress only adds
                // addresses to a channel that is already bound. With three addresses, the
                // association is multihomed over all three on the same port.
                channel.bind(new InetSocketAddress(localAddresses.get(0), port));
                for (int i = 1; i < localAddresses.size(); i++)
                    channel.bindAddress(localAddresses.get(i));
            }
            return channel;
        }
        catch (IOException e)
        {
            channel.close();
            throw e;
        }
    }

    public InetAddress getRemoteAddress()
    {
        InetSocketAddress remote = remote();
        return remote == null ? null : remote.getAddress();
    }

    public int getRemotePort()
    {
        InetSocketAddress remote = remote();
        return remote == null || !isConnected() ? -1 : remote.getPort();
    }

    private InetSocketAddress remote()
    {
        try
        {
            // Returns the first remote address of the association; a multihomed peer has several,
            // and which one comes first follows the set's order. An empty set gives null, and so
            // does a closed channel, which throws here.
            for (SocketAddress address : channel.getRemoteAddresses())
                return (InetSocketAddress) address;
        }
        catch (IOException e)
        {
            // closed
        }
        return null;
    }

    /**
     * Reads one Diameter message, which is one SCTP message.
     */
    protected boolean readMessage0() throws IOException, AvpDataException
    {
        ByteBuffer message = null;
        MessageInfo info;
        do
        {
            receiveBuffer.clear();
            // receiveBuffer is reused, so it is cleared first. A null result or -1 bytes both mean
            // the association is gone, and either one ends reading with an EOFException.
            info = channel.receive(receiveBuffer, null, null);
            if (info == null || info.bytes() == -1)
            {
                throw new EOFException("Association closed by other side: " + this);
            }
            receiveBuffer.flip();
            // Each part is appended by copying what was collected so far, plus the new part, into
            // a heap buffer of exactly their joint size, so its array holds the message and
            // nothing else. A 100000-byte message arrives as 65536 bytes and then 34464, giving a
            // final 100000-byte array. A one-part message is copied too, which frees the direct
            // receiveBuffer for the next read.
            ByteBuffer whole = ByteBuffer.allocate((message == null ? 0 : message.position()) + receiveBuffer.remaining());
            if (message != null)
            {
                message.flip();
                whole.put(message);
            }
            whole.put(receiveBuffer);
            message = whole;
        }
        while (!info.isComplete());
        byte[] packet = message.array();
        // The Diameter length sits in the low 24 bits of the first word, so the top byte is masked
        // off; an int of 0x01000094 gives 148. A packet shorter than four bytes gets length 0 and
        // so fails the check below.
        int length = packet.length < 4 ? 0 : ConversionHelper.toInt(packet, 0) & 0xFFFFFF;
        // 20 is the smallest length accepted, and a length beyond the bytes received is refused
        // too. A refused message is logged and dropped by returning false, with no exception.
        if (length >= 20 && length <= packet.length)
        {
            receiveMessage(packet, length);
            return true;
        }
        logger.error("Illegal message size: " + length);
        return false;
    }

    protected void writeMessage0(byte[] b) throws IOException
    {
        // A null address sends to the association's primary peer address. sentBytes grows only
        // after send returns, so a send that throws is not counted.
        channel.send(ByteBuffer.wrap(b), MessageInfo.createOutgoing(null, 0));
        sentBytes.addAndGet(b.length);
    }

    public String getHostName()
    {
        InetAddress remote = getRemoteAddress();
        return remote != null ? remote.getHostName() : "Unknown host";
    }

    protected void localClose() throws IOException
    {
        channel.close();
    }

    protected void localCleanup()
    {
        // Closes only a channel that is still open and swallows any error, so cleanup can run
        // after a failed or earlier close without throwing.
        if (channel.isOpen())
        {
            try
            {
                localClose();
            }
            catch (Exception e)
            {
            }
        }
    }

    public String toString()
    {
        return "SctpConnection " + remote();
    }
}
