/*
 * Runs real stacks in this JVM through the Nodes helper, which stops them all after each test. The
 * first test peers a client and a server both ways and waits for both links to open. It then sends
 * requests synchronously, with an answer listener, to an application the server does not serve,
 * and to a realm with no route. It also checks route removal, the rule of one plain listener per
 * application, realm-qualified listeners and session ids, and that stopping leaves no connection
 * threads. The second test round-trips an E2E sequence AVP through its byte form.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.api.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.E2ESequenceAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.E2ESequence;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;

public class RfcStackTest {

  final Nodes nodes = new Nodes();

  @After
  public void stop() {
    nodes.stopAll();
  }

  /**
   * Shared with RoutingTest; answers every request with result code 2001.
   */
  static final ApplicationRequestListener ANSWER_2001 = new ApplicationRequestListener() {
    public DiameterAnswer processRequest(DiameterRequest request) {
      return request.createAnswer(2001);
    }
  };

  /**
   * Reads the answer's Result-Code AVP as an int.
   */
  static int resultCode(DiameterAnswer answer) throws Exception {
    return answer.getDiameterMessage().getResultCodeAvp().getAsInt();
  }

  @Test
  public void twoNodesThatBothConnectOpenTheLinkAndServeRequests() throws Exception {
    DiameterStack client = nodes.node("client");
    DiameterStack server = nodes.node("server");
    server.getDiameterConfig().addRequestListener(ANSWER_2001, new RoutingInfoHolder(Nodes.APP));
    Nodes.peer(client, server);
    // The client routes by realm: requests for server.realm with application APP go to the
    // server's URI.
    client.getDiameterConfig().addStaticRoute("server.realm", Nodes.APP, Nodes.uri(server));
    client.start();
    server.start();
    // Both nodes connect, so the link is awaited from each side.
    Nodes.awaitOpen(client, server);
    Nodes.awaitOpen(server, client);

    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm("server.realm");
    // send() without a listener blocks and returns the answer.
    assertEquals(2001, resultCode(request.send()));

    DiameterRequest created = client.createDiameterRequest(Nodes.APP, 271);
    assertEquals(271, created.getCommandCode());
    assertEquals(Nodes.APP, created.getApplicationId());
    created.setDestinationRealm("server.realm");
    // Capacity 1 is enough for the single answer; poll gives up after 10 s.
    final BlockingQueue<DiameterAnswer> answers = new ArrayBlockingQueue<DiameterAnswer>(1);
    created.send(new DiameterAnswerListener() {
      public void processAnswer(DiameterAnswer answer, DiameterRequest request) {
        answers.add(answer);
      }
    });
    assertEquals(2001, resultCode(answers.poll(10, TimeUnit.SECONDS)));

    // The server has a listener only for APP, so application 5 is routed there but not served, and
    // the test expects 3007.
    DiameterRequest unserved = new DiameterRequest(client, 271, 5);
    unserved.setDestinationRealm("server.realm");
    client.getDiameterConfig().addStaticRoute("server.realm", 5, Nodes.uri(server));
    assertEquals(3007, resultCode(unserved.send()));

    DiameterRequest nowhere = new DiameterRequest(client, 271, Nodes.APP);
    nowhere.setDestinationRealm("nowhere.realm");
    try {
      nowhere.send();
      fail("a request without route was sent");
    } catch (NoRouteException expected) {
    }
    // With its only static route removed, server.realm has no route, and setting a round-robin
    // selector for it does not bring one back.
    client.getDiameterConfig().removeStaticRoute("server.realm", Nodes.APP, Nodes.uri(server));
    assertNoRoute(client, "server.realm");
    client.getDiameterConfig().setPeerSelectorForRoute(RoutingStrategy.ROUND_ROBIN, "server.realm", Nodes.APP);
    assertNoRoute(client, "server.realm");
    try {
      // A second listener for APP without a realm is refused, yet listeners for the same
      // application qualified by realm patterns are accepted below.
      server.getDiameterConfig().addRequestListener(ANSWER_2001, new RoutingInfoHolder(Nodes.APP));
      fail("a second listener for the application was taken");
    } catch (ApplicationAlreadyInUseException expected) {
    }
    server.getDiameterConfig().addRequestListener(ANSWER_2001, new RoutingInfoHolder(Nodes.APP, "*.one.realm"));
    server.getDiameterConfig().addRequestListener(ANSWER_2001, new RoutingInfoHolder(Nodes.APP, "*.two.realm"));
    assertNotNull(client.generateSessionId());

    // Stopped here as well as in the @After, so the thread check can run. It polls up to 50 times
    // at 100 ms for threads named "TcpConnection..." to end.
    nodes.stopAll();
    for (int i = 0; i < 50 && connectionThreads() > 0; i++)
      Thread.sleep(100);
    assertEquals("connection threads left after stop", 0, connectionThreads());
  }

  @Test
  public void anE2ESequenceReadFromBytesCountsOn() throws Exception {
    // Counter 7 with a four-byte value is written out, parsed from offset 0 and incremented, so
    // the parsed counter must read 8.
    byte[] wire = new E2ESequenceAvp(new E2ESequence(new byte[] { 1, 2, 3, 4 }, 7)).getCompleteAvp();
    E2ESequenceAvp received = new E2ESequenceAvp(Avp.readAvp(wire, 0));
    received.increaseCounter();
    assertEquals(8, received.getValue().getCounter());
  }

  static void assertNoRoute(DiameterStack client, String realm) throws Exception {
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm(realm);
    try {
      request.send();
      fail("a request without route was sent to " + realm);
    } catch (NoRouteException expected) {
    }
  }

  /**
   * Counts every live thread in the JVM whose name begins "TcpConnection", not only those of this
   * test's stacks.
   */
  static int connectionThreads() {
    int count = 0;
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread.isAlive() && thread.getName().startsWith("TcpConnection"))
        count++;
    return count;
  }
}
