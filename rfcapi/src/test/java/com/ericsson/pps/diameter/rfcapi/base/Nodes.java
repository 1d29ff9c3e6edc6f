package com.ericsson.pps.diameter.rfcapi.base;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;

/**
 * Stacks of this JVM set up as a user sets up nodes: each listens on its own free port of
 * 127.0.0.1 and is named by its own host name, with the peer address given beside it.
 */
public class Nodes {

  static final int APP = 4;
  final List<DiameterStack> stacks = new ArrayList<DiameterStack>();

  /**
   * Binding to port 0 lets the system pick a port; the socket is closed at once so the stack can
   * bind it.
   */
  static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /** A configured stack, not yet started: host "name.test", realm "name.realm". */
  DiameterStack node(String name) throws Exception {
    DiameterStack stack = new DiameterStack();
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, uri(name, freePort()));
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    config.setValue(DiameterConfig.OWN_REALM, name + ".realm");
    config.setValue(DiameterConfig.OWN_PRODUCT_ID, name);
    config.setValue(DiameterConfig.TI_TIMER, 2000);
    config.setValue(DiameterConfig.WAIT_FOR_CEA_TIMER, 3000);
    config.setValue(DiameterConfig.TC_TIMER, 1000);
    // Every node carries auth application APP, which PeersTest expects among the common
    // applications.
    config.addApplication(new ApplicationId(0, 0, APP));
    stacks.add(stack);
    return stack;
  }

  static String uri(String name, int port) {
    return "aaa://" + name + ".test:" + port + ";transport=tcp";
  }

  static String uri(DiameterStack stack) {
    // Read back from the stack so the URI matches the port the node was given.
    return stack.ownPeerInfo.getDiameterUri().getUriAsString();
  }

  /** Each of the two stacks gets the other as a peer. */
  static void peer(DiameterStack a, DiameterStack b) throws Exception {
    a.getDiameterConfig().addPeer(uri(b), "127.0.0.1");
    b.getDiameterConfig().addPeer(uri(a), "127.0.0.1");
  }

  /** Waits until the stack has the peer open. */
  static void awaitOpen(DiameterStack stack, DiameterStack other) throws Exception {
    // 150 polls of 100 ms, so about 15 seconds, before the AssertionError.
    for (int i = 0; i < 150; i++) {
      PeerInformation info = stack.getDiameterConfig().getPeerInformation(uri(other));
      if (info != null && info.getStatus() == PeerInformation.STATUS_CONNECTED)
        return;
      Thread.sleep(100);
    }
    throw new AssertionError(uri(other) + " did not open at " + uri(stack));
  }

  /** Peers the two stacks, routes the server's realm from the client, starts both, waits. */
  static void connect(DiameterStack client, DiameterStack server, int app) throws Exception {
    peer(client, server);
    // Only the client needs a route: requests to the server's realm and app go to the server's
    // URI.
    client.getDiameterConfig().addStaticRoute(server.ownPeerInfo.getRealm(), app, uri(server));
    client.start();
    server.start();
    // Each side reports the link by itself, so both sides are awaited.
    awaitOpen(client, server);
    awaitOpen(server, client);
  }

  void stopAll() {
    for (DiameterStack stack : stacks)
      stack.stop();
  }
}
