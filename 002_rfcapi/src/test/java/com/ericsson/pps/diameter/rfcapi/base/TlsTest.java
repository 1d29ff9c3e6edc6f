package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

public class TlsTest {

  final Nodes nodes = new Nodes();

  @After
  public void stop() {
    nodes.stopAll();
  }

  /** A node with an aaas:// URI and the test keystore (node.p12) as key and trust store. */
  DiameterStack tlsNode(String name) throws Exception {
    DiameterStack stack = nodes.node(name);
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, "aaas://" + name + ".test:" + Nodes.freePort() + ";transport=tcp");
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    String store = new File(getClass().getResource("/node.p12").toURI()).getPath();
    config.setValue(DiameterConfig.TLS_KEYSTORE_FILE, store);
    config.setValue(DiameterConfig.TLS_KEYSTORE_PASSWORD, "secret123");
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
    assertTrue(client.getDiameterConfig().getPeerInformation(Nodes.uri(server)).isSecureConnection());
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm("server.realm");
    assertEquals(2001, RfcStackTest.resultCode(request.send()));
  }
}
