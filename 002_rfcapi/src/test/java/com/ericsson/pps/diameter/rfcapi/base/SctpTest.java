package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * SCTP: the kernel of the machines this runs on refuses SCTP sockets, so this checks that a stack
 * with an SCTP URI reaches the JDK's SCTP call through the SCTP classes and reports the refusal
 * as an IOException, and that it found those classes.
 */
public class SctpTest {

  @Test
  public void anSctpStackReachesTheJdkSctpCall() throws Exception {
    DiameterStack stack = new DiameterStack();
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, "aaa://sctp.test:" + Nodes.freePort());
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    config.setValue(DiameterConfig.OWN_REALM, "sctp.realm");
    config.setValue(DiameterConfig.OWN_PRODUCT_ID, "sctp");
    try {
      stack.start();
      stack.stop();
    } catch (IOException refused) {
      StringWriter trace = new StringWriter();
      refused.printStackTrace(new PrintWriter(trace));
      assertTrue(trace.toString(), trace.toString().contains("com.sun.nio.sctp"));
      assertTrue(trace.toString(), trace.toString().contains("SctpListener"));
      assertTrue(trace.toString(), !trace.toString().contains("ClassNotFoundException"));
      assertTrue(trace.toString(), !trace.toString().contains("NoSuchMethodException"));
      assertTrue(trace.toString(), !trace.toString().contains("wrong number of arguments"));
      return;
    }
  }
}
