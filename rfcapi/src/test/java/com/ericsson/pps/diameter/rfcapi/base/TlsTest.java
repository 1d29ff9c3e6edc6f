package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cea;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

public class TlsTest {

  final Nodes nodes = new Nodes();

  @After
  public void stop() {
    nodes.stopAll();
  }

  /**
   * A node with an aaas:// URI and the test keystore (node.p12) as key and trust store, and the
   * default watchdog timer: a DWR sent while a slow handshake runs would break it.
   */
  DiameterStack tlsNode(String name) throws Exception {
    DiameterStack stack = nodes.node(name);
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.TI_TIMER, 30000);
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, "aaas://" + name + ".test:" + Nodes.freePort() + ";transport=tcp");
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    // The keystore is resolved from the test classpath to a file path because the config takes a
    // file name. getResource gives null if node.p12 is not on the classpath, which ends in a
    // NullPointerException.
    String store = new File(getClass().getResource("/node.p12").toURI()).getPath();
    config.setValue(DiameterConfig.TLS_KEYSTORE_FILE, store);
    config.setValue(DiameterConfig.TLS_KEYSTORE_PASSWORD, "secret123");
    // The same store serves as trust store, so each node trusts the certificate the other
    // presents.
    config.setValue(DiameterConfig.TLS_TRUSTSTORE_FILE, store);
    config.setValue(DiameterConfig.TLS_TRUSTSTORE_PASSWORD, "secret123");
    return stack;
  }

  @Test
  public void aaasPeersTalkOverTls() throws Exception {
    DiameterStack client = tlsNode("client");
    DiameterStack server = tlsNode("server");
    server.getDiameterConfig().addRequestListener(RfcStackTest.ANSWER_2001, new RoutingInfoHolder(Nodes.APP));
    Nodes.connect(client, server, Nodes.APP);
    // The client's view of the server peer must be secure, showing that TLS was negotiated and not
    // plain TCP.
    assertTrue(client.getDiameterConfig().getPeerInformation(Nodes.uri(server)).isSecureConnection());
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm("server.realm");
    assertEquals(2001, RfcStackTest.resultCode(request.send()));
  }

  /** The peer accepts the CER with TLS and then ends the handshake: the node must connect again. */
  @Test
  public void aFailedHandshakeIsFollowedByANewConnection() throws Exception {
    DiameterStack node = tlsNode("client");
    DiameterStack peer = tlsNode("server");
    // Port 0 lets the system pick a free port. A raw socket plays the server so the test controls
    // exactly what the node receives.
    ServerSocket listener = new ServerSocket(0);
    node.getDiameterConfig().addPeer("aaas://server.test:" + listener.getLocalPort() + ";transport=tcp", "127.0.0.1");
    node.start();
    Socket first = listener.accept();
    // peer is never started; it only supplies a stack to parse the CER and to build the CEA.
    Cer cer = new Cer(DiameterMessage.readMessage(peer, new DataInputStream(first.getInputStream())));
    Cea cea = new Cea(peer, cer, 2001, null, null);
    // Inband-Security-Id 1 is TLS in RFC 3588, so the node expects a handshake after this CEA.
    // Closing the socket right after means the handshake fails.
    cea.setInbandSecurityId(1);
    DataOutputStream out = new DataOutputStream(first.getOutputStream());
    cea.getMessage().writeMessage(out);
    out.flush();
    first.close();

    // The second accept must come within 5000 ms or a SocketTimeoutException fails the test; that
    // second connection is the reconnect under test.
    listener.setSoTimeout(5000);
    listener.accept().close();
    listener.close();
  }
}
