package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ericsson.pps.diameter.api.base.SecondJvm;

public class ChargingClientMainTest {

  @Test
  public void aPlainClientConnectsDebitsClosesAndEnds() throws Exception {
    String serverUri = "aaa://localhost:" + SecondJvm.freePort();
    SecondJvm server = new SecondJvm(ChargingServerStub.class, serverUri, "charging.realm", "46700000001=100");
    try {
      assertNotNull(server.await("READY", 20));
      SecondJvm client = new SecondJvm(ChargingClientMain.class, "" + SecondJvm.freePort(), serverUri, "46700000001");
      assertEquals("Result-Code 2001 (Successful)", client.await("Result-Code", 20));
      assertEquals("Granted 5, cost 5.0, currency 978", client.await("Granted", 20));
      assertTrue("the client JVM kept running", client.process.waitFor(10, TimeUnit.SECONDS));
    } finally {
      server.stop();
    }
  }
}
