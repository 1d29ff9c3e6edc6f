/*
 * Builds a client, an agent and a server, each pair a peer of the other, with only the server
 * answering APP with 2001. All routes, flags and handlers are set before start(), which starts
 * every stack and waits for all three links. The first test sends through the agent acting as
 * relay and as proxy, and sends from the agent to a route whose peer cannot be reached. It then
 * replaces proxying with a user handler on a static route and on a dynamic route. The second test
 * has the agent answer with a redirect, which the client's redirect handler follows to the server.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.RedirectHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;

/** A client, an agent and a server: relay, proxy and redirect through the agent. */
public class RoutingTest {

  final Nodes nodes = new Nodes();
  DiameterStack client, agent, server;

  @After
  public void stop() {
    nodes.stopAll();
  }

  /**
   * The client is also peered with the server directly, which the redirect test needs to reach it.
   */
  void threeNodes() throws Exception {
    client = nodes.node("client");
    agent = nodes.node("agent");
    server = nodes.node("server");
    server.getDiameterConfig().addRequestListener(RfcStackTest.ANSWER_2001, new RoutingInfoHolder(Nodes.APP));
    Nodes.peer(client, agent);
    Nodes.peer(agent, server);
    Nodes.peer(client, server);
  }

  /**
   * Stacks start in the order they were created; the links are then awaited pair by pair.
   */
  void start() throws Exception {
    for (DiameterStack stack : nodes.stacks)
      stack.start();
    Nodes.awaitOpen(client, agent);
    Nodes.awaitOpen(agent, server);
    Nodes.awaitOpen(client, server);
  }

  /**
   * The proxiable bit is set so that the agent may pass the request on; a null answer fails with
   * the realm named.
   */
  DiameterAnswer send(String realm) throws Exception {
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm(realm);
    request.getDiameterMessage().setProxiableBit(true);
    DiameterAnswer answer = request.send();
    assertNotNull("no answer through " + realm, answer);
    return answer;
  }

  @Test
  public void relayAndProxyAgentsPassRequestsOnAndAnswersBack() throws Exception {
    threeNodes();
    // Relay mode is switched on and server.realm is relayed to the server.
    agent.getDiameterConfig().setValue(DiameterConfig.RELAY_AGENT_ACTIVE, true);
    client.getDiameterConfig().addStaticRoute("server.realm", Nodes.APP, Nodes.uri(agent));
    agent.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_RELAY, "server.realm", Nodes.APP, Nodes.uri(server));
    client.getDiameterConfig().addStaticRoute("proxied.realm", Nodes.APP, Nodes.uri(agent));
    // The server routes proxied.realm locally, so it serves requests that the agent proxies to it.
    agent.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_PROXY, "proxied.realm", -1, Nodes.uri(server));
    server.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_LOCAL, "proxied.realm", Nodes.APP, Nodes.uri(server));
    // A peer on a free port that nothing listens on, with sending allowed only over a working
    // connection.
    String closed = Nodes.uri("closed", Nodes.freePort());
    agent.getDiameterConfig().addPeer(closed, "127.0.0.1");
    agent.getDiameterConfig().setValue(DiameterConfig.ONLY_SEND_IF_CONNECTION_WORKING, true);
    agent.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_PROXY, "closed.realm", -1, closed);
    server.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_LOCAL, "closed.realm", Nodes.APP, Nodes.uri(server));
    start();

    assertEquals(2001, RfcStackTest.resultCode(send("server.realm")));
    assertEquals(2001, RfcStackTest.resultCode(send("proxied.realm")));
    DiameterRequest onHost = new DiameterRequest(agent, 271, Nodes.APP);
    onHost.setDestinationRealm("closed.realm");
    // Sent by the agent with the server as Destination-Host. Only the server answers 2001, so this
    // proves the request reached the server and not the unreachable peer on the closed.realm
    // route.
    onHost.setDestinationHost(server.ownPeerInfo.getDiameterIdentity());
    assertEquals(2001, RfcStackTest.resultCode(onHost.send()));

    final AtomicInteger seen = new AtomicInteger();
    // Builds the answer from the request's header with the request bit cleared and result code
    // 5012, counting each call.
    RealmMessageListener answering = new RealmMessageListener() {
      public DiameterMessage processMessage(DiameterMessage request) {
        seen.incrementAndGet();
        DiameterMessage answer = request.copyHeader();
        answer.setRequestBit(false);
        answer.add(new ResultCodeAvp(5012));
        return answer;
      }
    };
    // Once this handler is set on the proxy route, the client gets 5012 and the server is not
    // asked, which seen confirms.
    agent.getDiameterConfig().setUserHandlerForRoute("proxied.realm", DiameterConfig.REALM_TYPE_PROXY, answering);
    assertEquals(5012, RfcStackTest.resultCode(send("proxied.realm")));
    assertEquals(1, seen.get());

    client.getDiameterConfig().addStaticRoute("dynamic.realm", Nodes.APP, Nodes.uri(agent));
    // A dynamic route given the same handler is answered by it too, raising the count to 2.
    agent.getDiameterConfig().addDynamicRoute("dynamic.realm", DiameterConfig.REALM_TYPE_PROXY, -1, Nodes.uri(server), answering);
    assertEquals(5012, RfcStackTest.resultCode(send("dynamic.realm")));
    assertEquals(2, seen.get());
  }

  @Test
  public void aRedirectIsFollowedByTheSendersHandler() throws Exception {
    threeNodes();
    client.getDiameterConfig().addStaticRoute("moved.realm", Nodes.APP, Nodes.uri(agent));
    client.getDiameterConfig().addStaticRoute("server.realm", Nodes.APP, Nodes.uri(server));
    agent.getDiameterConfig().addStaticRoute(DiameterConfig.REALM_TYPE_REDIRECT, "moved.realm", -1, Nodes.uri(server));
    // The agent answers moved.realm with 3006 and a Redirect-Host naming the server.
    agent.getDiameterConfig().setUserHandlerForRoute("moved.realm", DiameterConfig.REALM_TYPE_REDIRECT, new RealmMessageListener() {
      public DiameterMessage processMessage(DiameterMessage request) {
        DiameterMessage answer = request.copyHeader();
        answer.setRequestBit(false);
        answer.add(new ResultCodeAvp(3006));
        answer.add(new RedirectHostAvp(server.ownPeerInfo.getDiameterUri()));
        return answer;
      }
    });
    client.getDiameterConfig().setValue(DiameterConfig.REDIRECT_HANDLING_ACTIVE, true);
    final AtomicInteger followed = new AtomicInteger();
    // Moves the request to server.realm, which the client routes directly to the server. The test
    // expects the resend after true is returned, seen as 2001 and a single call.
    client.getDiameterConfig().setRedirectHandler(new RedirectHandler() {
      public void checkAndModifyRequest(DiameterMessage request) {
      }

      public boolean handleRedirectAnswer(DiameterMessage request, DiameterMessage redirect) {
        followed.incrementAndGet();
        request.remove(request.getDestinationRealmAvp());
        request.add(new DestinationRealmAvp("server.realm"));
        return true;
      }
    });
    start();

    assertEquals(2001, RfcStackTest.resultCode(send("moved.realm")));
    assertEquals(1, followed.get());
  }
}
