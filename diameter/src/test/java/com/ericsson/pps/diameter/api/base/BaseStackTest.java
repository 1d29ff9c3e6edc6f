/*
 * Runs the base stack in this JVM as a client of BaseServerMain in a second JVM. It checks the
 * link, blocking, listener and timed-out requests, the stack's own error answers, listener
 * registration, repeated requests and the version strings. Both sides start once for the whole
 * class, so every test shares one peer and the server's call counter.
 */
package com.ericsson.pps.diameter.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The base stack between this JVM (the client) and BaseServerMain in a second JVM. */
public class BaseStackTest {

  /**
   * Vendor 10415 with auth application 4, which is the application BaseServerMain registers its
   * listener for.
   */
  static final ApplicationId APP = new ApplicationId(10415, 0, 4);
  static SecondJvm server;
  static String serverUri;

  @BeforeClass
  public static void startBothSides() throws Exception {
    serverUri = "aaa://localhost:" + SecondJvm.freePort();
    server = new SecondJvm(BaseServerMain.class, serverUri, "server.realm");
    // Waits up to 20 s for READY so the client does not try to connect before the server listens.
    assertNotNull("server did not start", server.await("READY", 20));

    DiameterConfig.setValue("OwnDiameterURI", "aaa://127.0.0.1:" + SecondJvm.freePort());
    DiameterConfig.setValue("OwnRealm", "client.realm");
    DiameterConfig.setValue("OwnProductName", "base test client");
    DiameterConfig.setValue("TWTimer", 1000L);
    DiameterConfig.setValue("AcceptUnknownPeers", true);
    OwnPeerInfo.getInstance().addApplication(APP);
    DiameterConfig.addStaticRoute("server.realm", 0, 0, serverUri, true);
    DiameterConfig.start();
    // No test runs until the server peer has reached state 1, the state the link test expects to
    // hold.
    awaitState(1);
  }

  @AfterClass
  public static void stopBothSides() {
    DiameterConfig.stop();
    server.stop();
  }

  /**
   * Takes the first known peer. With one static route that peer is the server, and DisconnectTest
   * relies on the same helper for its FakePeer.
   */
  static Peer serverPeer() {
    return ((PeerInfo) PeerManager.getInstance().getAllPeers().get(0)).getPeer();
  }

  static void awaitState(int state) throws InterruptedException {
    // Polls at most 100 times at 100 ms, about 10 s in all, then fails through the assertion if
    // the state never came.
    for (int i = 0; i < 100 && serverPeer().getCurrentState() != state; i++)
      Thread.sleep(100);
    assertEquals(state, serverPeer().getCurrentState());
  }

  static DiameterMessage request(int commandCode, ApplicationId app) {
    return request(commandCode, app, "server.realm");
  }

  static DiameterMessage request(int commandCode, ApplicationId app, String realm) {
    DiameterMessage request = new DiameterMessage(commandCode);
    request.setRequestBit(true);
    request.add(BaseClientMain.utf8(Avp.SESSION_ID, "127.0.0.1;" + System.nanoTime()));
    request.add(BaseClientMain.utf8(Avp.ORIGIN_HOST, "127.0.0.1"));
    request.add(BaseClientMain.utf8(Avp.ORIGIN_REALM, "client.realm"));
    request.add(BaseClientMain.utf8(Avp.DESTINATION_REALM, realm));
    if (app != null)
      request.add(BaseClientMain.applicationAvp(app));
    return request;
  }

  static int resultCode(DiameterMessage answer) throws AvpDataException {
    return answer.getAvp(Avp.RESULTCODE).getAsInt();
  }

  @Test
  public void linkOpensWithCapabilitiesExchangeAndWatchdogsKeepItOpen() throws Exception {
    assertEquals(1, serverPeer().getCurrentState());
    // Waits 3.5 s, well past the TWTimer value of 1000 set in startBothSides, and still expects
    // state 1.
    Thread.sleep(3500);
    assertEquals(1, serverPeer().getCurrentState());
    assertEquals(2001, resultCode(request(271, APP).send()));
  }

  @Test
  public void requestsAreAnsweredSynchronouslyAsynchronouslyOrTimeOut() throws Exception {
    assertEquals(2001, resultCode(request(271, APP).send()));

    final BlockingQueue<DiameterMessage> answers = new ArrayBlockingQueue<DiameterMessage>(1);
    request(271, APP).send(new DiameterAnswerListener() {
      public void processAnswer(DiameterMessage answer, DiameterMessage request) {
        answers.add(answer);
      }
    });
    assertEquals(2001, resultCode(answers.poll(10, TimeUnit.SECONDS)));

    // BaseServerMain never answers command 999, so a 1000 timeout makes send return null quickly.
    // The finally block restores 60000 for the other tests.
    DiameterConfig.setValue("DefaultMessageTimeout", 1000L);
    try {
      assertNull(request(999, APP).send());
    } finally {
      DiameterConfig.setValue("DefaultMessageTimeout", 60000L);
    }
  }

  @Test
  public void stackAnswersUnservedApplicationsAndRequestsWithoutApplication() throws Exception {
    // The server serves auth application 4 only, so application 5 draws 3007 with the error bit
    // set. A request with no application AVP draws 5013.
    DiameterMessage unserved = request(271, new ApplicationId(10415, 0, 5)).send();
    assertEquals(3007, resultCode(unserved));
    assertEquals(true, unserved.hasError());
    assertEquals(5013, resultCode(request(271, null).send()));
  }

  @Test
  public void aSecondListenerForAnApplicationIsRefused() throws Exception {
    DiameterRequestListener listener = new DiameterRequestListener() {
      public DiameterMessage processRequest(DiameterMessage message) {
        return null;
      }
    };
    ApplicationId app = new ApplicationId(0, 3, 0);
    DiameterStack.getInstance().addRequestListener(listener, app);
    try {
      DiameterStack.getInstance().addRequestListener(listener, app);
      fail("a second listener for the same application was taken");
    } catch (ApplicationAlreadyInUseException expected) {
    } finally {
      // Removing the listener in finally frees the application even when the test fails.
      DiameterStack.getInstance().removeRequestListener(listener, app);
    }
  }

  @Test
  public void aRepeatedRequestGetsTheStoredAnswerWithoutReachingTheListener() throws Exception {
    DiameterMessage first = request(271, APP);
    // If the first answer carries count 5, the repeat must also carry 5 and a fresh request then
    // 6. This shows the repeat never reached the listener.
    int calls = first.send().getAvp(1000).getAsInt();
    DiameterMessage again = new DiameterMessage(first);
    again.setRequestBit(true);
    DiameterMessage repeated = again.send();
    assertEquals(calls, repeated.getAvp(1000).getAsInt());
    assertEquals(again.getHopId(), repeated.getHopId());
    assertEquals(calls + 1, request(271, APP).send().getAvp(1000).getAsInt());
  }

  @Test
  public void versionsComeFromTheShippedVersionFile() {
    assertEquals("Diameter API 1.0", DiameterConfig.getVersion());
    assertEquals("Diameter SDK 1.0", DiameterConfig.getSDKVersion());
  }
}
