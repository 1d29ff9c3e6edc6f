package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionFactory;

/**
 * SCTP: the kernel of the machines this runs on refuses SCTP sockets, so this checks that the
 * stack reaches the JDK's SCTP calls through its SCTP classes, for listening and for connecting,
 * and reports a refusal as an IOException. Where SCTP works, the calls simply succeed.
 */
public class SctpTest {

  /**
   * No peers and no listener are configured. Each test exercises only start/stop or a single
   * connection attempt.
   */
  static DiameterStack sctpStack(String uri) throws Exception {
    DiameterStack stack = new DiameterStack();
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, uri);
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    config.setValue(DiameterConfig.OWN_REALM, "sctp.realm");
    config.setValue(DiameterConfig.OWN_PRODUCT_ID, "sctp");
    return stack;
  }

  /** The refusal came from the SCTP call itself, not from finding or building the class. */
  static String assertReachedSctp(IOException refused) {
    StringWriter trace = new StringWriter();
    refused.printStackTrace(new PrintWriter(trace));
    String text = trace.toString();
    // These texts come from failing to load or invoke the SCTP classes by reflection. A refusal
    // that shows any of them did not come from the SCTP call itself.
    assertTrue(text, !text.contains("ClassNotFoundException") && !text.contains("NoSuchMethodException")
        && !text.contains("wrong number of arguments") && !text.contains("IllegalArgumentException"));
    return text;
  }

  @Test
  public void anSctpStackListensThroughTheJdkSctpApi() throws Exception {
    DiameterStack stack = sctpStack("aaa://sctp.test:" + Nodes.freePort());
    try {
      stack.start();
      stack.stop();
    } catch (IOException refused) {
      String text = assertReachedSctp(refused);
      // The trace must pass through both the JDK's SCTP package and the stack's own SctpListener.
      assertTrue(text, text.contains("com.sun.nio.sctp") && text.contains("SctpListener"));
    }
  }

  @Test
  public void anSctpPeerIsConnectedThroughTheJdkSctpApi() throws Exception {
    DiameterStack stack = sctpStack(Nodes.uri("tcp", Nodes.freePort()));
    String peer = "aaa://peer.test:" + Nodes.freePort();
    stack.getDiameterConfig().addPeer(peer, "127.0.0.1");
    try {
      // The connection is created directly, without starting the stack. On success it is just
      // closed.
      ConnectionFactory.createConnection(stack, stack.peerManager.getPeerTable().getPeerInfoFromURI(new DiameterUri(peer)), null).close();
    } catch (IOException refused) {
      assertReachedSctp(refused);
    }
  }
}
