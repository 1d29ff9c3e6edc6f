/*
 * Runs BaseServerMain and BaseClientMain as two separate JVMs. It checks that the client prints
 * Result-Code 2001 for both its blocking request and its listener-answered request, and that each
 * JVM exits within 10 s of being stopped.
 */
package com.ericsson.pps.diameter.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BaseClientMainTest {

  @Test
  public void plainMainsGetTheirAnswersAndTheirJvmsEndAfterStop() throws Exception {
    String serverUri = "aaa://localhost:" + SecondJvm.freePort();
    SecondJvm server = new SecondJvm(BaseServerMain.class, serverUri, "server.realm");
    try {
      assertNotNull(server.await("READY", 20));
      SecondJvm client = new SecondJvm(BaseClientMain.class, "" + SecondJvm.freePort(), serverUri);
      assertEquals("Result-Code 2001", client.await("Result-Code", 20));
      assertEquals("Async Result-Code 2001", client.await("Async", 20));
      // The client reads no stop line and must exit by itself once DiameterConfig.stop returns, so
      // any thread left running fails here.
      assertTrue("the client JVM kept running after stop", client.process.waitFor(10, TimeUnit.SECONDS));
      server.process.getOutputStream().write("stop\n".getBytes());
      server.process.getOutputStream().flush();
      assertTrue("the server JVM kept running after stop", server.process.waitFor(10, TimeUnit.SECONDS));
    } finally {
      server.stop();
    }
  }
}
