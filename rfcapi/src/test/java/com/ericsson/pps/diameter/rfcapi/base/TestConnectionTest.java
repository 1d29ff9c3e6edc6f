/*
 * Sends one request from a started node through ConnectionFactory's in-memory test connection,
 * where a TestHandler builds the answer in place of a remote peer, and checks that the answer's
 * Result-Code 2002 reaches the caller. The static testConnection flag is set after the node is
 * built and before it starts, and the @After method clears it. Nodes keeps the stacks it made so
 * stopAll can stop them.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionFactory;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.test.TestConnection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.test.TestHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/** The in-memory connection: a TestHandler plays the peer. */
public class TestConnectionTest {

  final Nodes nodes = new Nodes();

  @After
  public void stop() {
    // testConnection is static and so shared by every test in the JVM; clearing it here keeps
    // later tests on real connections.
    ConnectionFactory.testConnection = false;
    nodes.stopAll();
  }

  @Test
  public void aTestHandlerAnswersInPlaceOfAPeer() throws Exception {
    final DiameterStack client = nodes.node("client");
    ConnectionFactory.testConnection = true;
    TestConnection.setTestHandler(new TestHandler(client) {
      public void handleRequest(TestConnection conn, DiameterAbstractMessage m) {
        try {
          // The received message is wrapped in a DiameterRequest only to build its answer. The
          // checked exception this may throw is rethrown unchecked because this handleRequest
          // declares none.
          conn.returnAnswer(new DiameterRequest((DiameterMessage) m).createAnswer(2002).getDiameterMessage());
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
    // The peer URI and static route give the client a path to server.realm; with the test
    // connection on, the handler takes the request, so the port is not listened on here.
    String peer = Nodes.uri("server", 3999);
    client.getDiameterConfig().addPeer(peer, "127.0.0.1");
    client.getDiameterConfig().addStaticRoute("server.realm", Nodes.APP, peer);
    client.start();
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm("server.realm");
    assertEquals(2002, RfcStackTest.resultCode(request.send()));
  }
}
