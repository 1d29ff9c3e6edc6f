package com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.AbstractConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;
import com.ericsson.pps.diameter.rfcapi.util.ConversionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Reads and writes Diameter messages over a TCP socket. Each message is framed by its own header:
 * a version byte followed by a 24-bit message length that counts the header too.
 */
public class TcpConnection extends AbstractConnection
{

    /**
     * 
     * The socket to read from to / write to. Protected because TCP/TLS
     * connection uses this
     * 
     */

    protected Socket socket;

    /**
     * 
     * The input stream to read from. Protected because TCP/TLS connection uses
     * this
     * 
     */

    protected BufferedInputStream in;

    /**
     * 
     * The output stream to write to. Protected because TCP/TLS connection uses
     * this
     * 
     */

    protected DataOutputStream out;

    /**
     * 
     * Opens a TCP connection to the given remote address and port
     * 
     * 
     * 
     * @param stack
     *            - the diameter stack
     * 
     * @param RemoteAddress
     *            - the remote peer's IP address
     * 
     * @param port
     *            - the remote port to connect to
     * 
     * @param connectionListener
     *            - given ConnectionListener
     * 
     * @throws IOException
     * 
     */

    public TcpConnection(DiameterStack stack, InetAddress RemoteAddress, int port,
            ConnectionListener connectionListener) throws IOException
    {
        // Sets up the socket and streams

        this(stack, new Socket(RemoteAddress, port), connectionListener);
    }

    /**
     * 
     * Opens a TCP connection to the given remote address and port and also
     * binds to a specific local address and port
     * 
     * 
     * 
     * @param stack
     *            - the diameter stack
     * 
     * @param RemoteAddress
     *            - the remote peer's IP address
     * 
     * @param port
     *            - the remote port to connect to
     * 
     * @param LocalAddress
     *            - the local address to bind to
     * 
     * @param LocalPort
     *            - the local port to bind to, -1 for any
     * 
     * @param connectionListener
     *            - given ConnectionListener
     * 
     * @throws IOException
     * 
     */

    public TcpConnection(DiameterStack stack, InetAddress RemoteAddress, int port,
            InetAddress LocalAddress, int LocalPort, ConnectionListener connectionListener)
                    throws IOException
    {
        // Sets up the socket and streams

        this(
                stack,
                new Socket(RemoteAddress, port, LocalAddress, LocalPort == -1 ? 0 : LocalPort),
                connectionListener);
    }

    /**
     * 
     * Wraps an already connected socket
     * 
     * 
     * 
     * @param stack
     *            - the diameter stack
     * 
     * @param socket
     *            - the given socket
     * 
     * @param connectionListener
     *            - given ConnectionListener
     * 
     * @throws IOException
     * 
     */

    public TcpConnection(DiameterStack stack, Socket socket,
            ConnectionListener connectionListener) throws IOException
    {
        super(stack, connectionListener);
        this.socket = socket;
        // Nagle's algorithm is turned off so each flushed message leaves at once instead of
        // waiting to be coalesced with later data.
        this.socket.setTcpNoDelay(true);
        this.in = new BufferedInputStream(socket.getInputStream());
        // Both streams are buffered. writeMessage0 flushes after every message, so no message
        // stays in the buffer.
        this.out = new DataOutputStream(new BufferedOutputStream(
                socket.getOutputStream()));
    }

    /**
     * get the socket address
     * 
     * @return InetAddress of the socket
     */

    public InetAddress getRemoteAddress()
    {
        return socket == null ? null : socket.getInetAddress();
    }

    /**
     * get the port
     * 
     * @return int of the port
     */

    public int getRemotePort()
    {
        // Returns -1 once the connection is no longer connected, even though the socket still
        // knows its port.
        return socket == null || !isConnected() ? -1 : socket.getPort();
    }

    /**
     * read the length from the message and read the message from the stream
     */

    protected boolean readMessage0() throws IOException, AvpDataException
    {

        byte[] header = new byte[4];

        header[0] = 0;
        // read may return fewer bytes than asked for, so the loop continues until all four header
        // bytes are in.
        for (int offset = 0; offset < header.length;)
        {
            int read = in.read(header, offset, header.length - offset);

            if (read != -1)
            {
                offset += read;
            }
            else
            {
                throw new EOFException("Socket closed by other side: "
                        + socket + " while reading header");
            }
        }

        // The first byte is the version, it is masked out of the length
        int length = ConversionHelper.toInt(header, 0) & 0xFFFFFF;

        // A Diameter header alone is 20 bytes, so a smaller length cannot frame a message; nothing
        // more is read and false is returned. For example, bytes 01 00 00 40 give length 64, so 60
        // more bytes are read.
        if (length >= 20)
        {
            readMessage(length, header[0]);
            return true;
        }

        logger.error("Illegal message size: " + length);
        return false;
    }

    /**
     * read the rest of the message and hand it on
     * 
     * @param len
     * @param msg the first byte of the message
     * @throws IOException
     * @throws AvpDataException
     */

    private void readMessage(int len, byte msg) throws IOException,
            AvpDataException
    {

        // len fits in 24 bits (at most 16,777,215), which bounds this allocation. The array holds
        // the whole message, header included.
        byte[] message = new byte[len];

        message[0] = msg;
        // The four bytes already consumed are rebuilt from the version byte and the big-endian
        // length. For len 320 (0x000140), bytes 1 to 3 are 00 01 40.
        message[1] = (byte) (len >>> 16);
        message[2] = (byte) (len >>> 8);
        message[3] = (byte) len;
        // Starts after the rebuilt header and loops until the whole body is in, because a single
        // read may return only part of it.
        for (int offset = 4; offset < message.length;)
        {
            int read = in.read(message, offset, message.length - offset);

            if (read != -1)
            {
                offset += read;
            }
            else
            {
                throw new EOFException("Socket closed by other side: "
                        + socket + " while reading command");
            }
        }

        // Hand the complete message on

        receiveMessage(message, len);
    }

    /**
     * print out the type of connection and socket
     */

    public String toString()
    {
        return "TcpConnection " + socket;
    }

    /**
     * write the message to the socket
     * 
     * @param b
     * @throws IOException
     */

    protected void writeMessage0(byte[] b) throws IOException
    {
        out.write(b);
        out.flush();
        // Counted only after the flush succeeded, so a write that throws adds nothing.
        sentBytes.addAndGet(b.length);
    }

    /**
     * get the hostname from the socket
     */

    public String getHostName()
    {
        return socket != null ? socket.getInetAddress().getHostName()
                : "Unknown host";
    }

    /**
     * close this side of the socket
     */

    protected void localClose() throws IOException
    {
        // Closing the socket also closes its input and output streams.
        socket.close();
    }

    /**
     * close the TCP socket
     */

    protected void localCleanup()
    {
        // Skips a socket that is already closed and swallows any error, so cleanup never throws.
        if (!socket.isClosed())
        {
            try
            {
                localClose();
            }
            catch (Exception e)
            {
                // Ignore this.
            }
        }
    }
}
