package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.OwnPeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.tcp.TcpTlsConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.test.TestConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ConnectionFactory {

    /**
     * Global switch: while true, every connection is a TestConnection whatever its transport.
     */
    public static boolean testConnection = false;

    /**
     * createConnection: either create a testConnection or an sctp or tcp.. depending on the
     * transport of the peer's URI.
     * 
     * @throws IOException
     * @return the connection, or null if the transport is neither sctp nor tcp
     */
    public static Connection createConnection(DiameterStack diameterStack, PeerInfo peerInfo, ConnectionListener connectionListener) throws IOException {

        Connection connection = null;

        if (testConnection) {
            connection = new TestConnection(diameterStack, peerInfo, connectionListener);
        }
        else if (peerInfo.getDiameterUri().getTransport().equalsIgnoreCase("sctp")) {
            connection = createSctpConnection(diameterStack, peerInfo, connectionListener);
        }
        else if (peerInfo.getDiameterUri().getTransport().equalsIgnoreCase("tcp")) {
            // useTLS is read but changes nothing; TcpTlsConnection is built the same way in both
            // cases.
            if (peerInfo.useTLS()) {
            }
            connection = createTcpConnection(diameterStack, peerInfo, connectionListener);
        }

        return connection;
    }

    /**
     * Creates a TCP connection to the first of the peer's connect addresses that succeeds.
     * 
     * @throws IOException
     * @return Connection (TCP)
     */
    private static Connection createTcpConnection(DiameterStack dStack, PeerInfo peerInfo, ConnectionListener connectionListener) throws IOException {
        int port = getPort(peerInfo);
        OwnPeerInfo ownPeerInfo = dStack.ownPeerInfo;
        InetAddress localInetAddress = ownPeerInfo.getIpAddress();
        int localPort = peerInfo.getLocalPort();
        // Connect addresses are comma-separated and are tried in order.
        String[] peerAddresses = peerInfo.getConnectAddress().split("\\,");
        // try each address in turn (multiple homing)
        IOException ex = null;
        for (String address : peerAddresses) {
            ex = null;
            try {
                InetAddress peerInetAddress = InetAddress.getByName(address);
                // create connect
                if (peerInetAddress.equals(localInetAddress) && port == ownPeerInfo.getTcpPort()) {
                    throw new // kind of its own configuration..
                    IllegalArgumentException("Bad configuration - " + "trying to set up a route/redirect to own peer? " + "Own URI=" + ownPeerInfo.getDiameterUri()
                            + " Route/redirect URI=" + peerInfo.getDiameterUri());
                }
                TcpTlsConnection con = new TcpTlsConnection(dStack, peerInetAddress, port, localInetAddress, localPort, connectionListener);
                return con;

            }
            catch (IOException e) {
                // Only the last failure is kept; earlier addresses' errors are lost unless they
                // were logged elsewhere.
                ex = e;
            }

        }
        // if we got here connect did not succeed
        if (null == ex) {
            throw new IOException("No connect address specified");
        }
        else {
            throw ex;
        }
    }

    /**
     * @throws IOException
     *         This method is for creating SCTP connections.<br>
     *         May throw instance of some Throwable and in that case an
     *         IOException is thrown instead with the throwable in its message.
     * @return Connection (SCTP)
     */
    private static Connection createSctpConnection(final DiameterStack dStack, final PeerInfo peerInfo, final ConnectionListener connectionListener) throws IOException {
        int port = getPort(peerInfo);
        final OwnPeerInfo ownPeerInfo = dStack.ownPeerInfo;
        List<InetAddress> localAddresses = ownPeerInfo.getIpAddresses();
        int localPort = peerInfo.getLocalPort();
        final Constructor constructor = createSctpConstructor();
        String[] peerAddresses = peerInfo.getConnectAddress().split("\\,");
        IOException ex = null;
        DiameterLogger logger = DiameterLogger.getLogger(AbstractConnection.LOG_NAME);
        for (String address : peerAddresses) {
            ex = null;
            try {
                InetAddress peerInetAddress = InetAddress.getByName(address);
                // create connect
                if (peerInetAddress.equals(ownPeerInfo.getIpAddress()) && port == ownPeerInfo.getTcpPort()) {
                    throw new // kind of its own configuration..
                    IllegalArgumentException("Bad configuration - " + "trying to set up a route/redirect to own peer? " + "Own URI=" + ownPeerInfo.getDiameterUri()
                            + " Route/redirect URI=" + peerInfo.getDiameterUri());
                }
                try {
                    // invoke at reflection to force init with passing the peerInetAddress as parameter
                    logger.debug("Creating SCTP Connection instance for address: " + peerInetAddress);
                    return (Connection) constructor.newInstance(dStack, peerInetAddress, port, localAddresses, localPort, ownPeerInfo.getSctpNumOutStreams(),
                            ownPeerInfo.getSctpMaxInStreams(),
                            ownPeerInfo.getSctpMaxInitAttempts(), ownPeerInfo.getSctpMaxInitTimeout(),
                            ownPeerInfo.getSctpRtoInitial(), ownPeerInfo.getSctpRtoMax(), ownPeerInfo.getSctpRtoMin(),
                            ownPeerInfo.getSctpAsocMaxRxt(), ownPeerInfo.getSctpValidCookieLife(), ownPeerInfo.getSctpHbInterval(), ownPeerInfo.getSctpPathMaxRxt(),
                            ownPeerInfo.getSctpSendBufferSize(), ownPeerInfo.getSctpReceiveBufferSize(), connectionListener);
                }
                catch (InvocationTargetException e) {
                    // if throwable is an ioexception just throw it instead
                    if (e.getTargetException() instanceof IOException) {
                        throw (IOException) e.getTargetException();
                    }
                    throw new IOException("Can not create a SCTP connection: " + e.getTargetException());
                }
                catch (Throwable t) {
                    throw new IOException("Can not create a SCTP connection: " + t);
                }

            }
            catch (IOException e) {
                logger.exception("Got IOException, when creating SCTP connection but will continue if there are more address to use. " + e.getMessage());
                ex = e;
            }

        }
        // if we got here connect did not succeed
        if (null == ex) {
            throw new IOException("No connect address specified");
        }
        else {
            throw ex;
        }
    }

    private static int getPort(PeerInfo peerInfo) {
        // Used only when the URI has no port, which getPort reports as -1.
        int port = 3868;
        if (peerInfo.getDiameterUri().getPort() != -1) {
            port = peerInfo.getDiameterUri().getPort();
        }
        return port;
    }

    private static Constructor createSctpConstructor() throws IOException {
        try {
            // the SCTP implementation is looked up by name so it is only needed when SCTP is used
            return Class.forName("com.ericsson.pps.diameter.rfcapi.base.impl.connection.sctp.SctpConnection").getConstructor(
                    DiameterStack.class, InetAddress.class, Integer.TYPE, ArrayList.class, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    ConnectionListener.class);
        }
        catch (Throwable t) {
            throw new IOException("Can not create a SCTP connection: " + t);
        }
    }
}
