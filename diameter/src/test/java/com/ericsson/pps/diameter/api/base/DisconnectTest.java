/*
 * Starts this JVM's stack against a FakePeer. It checks that disconnect sends exactly one DPR
 * carrying the cause, that reinitiating sends a new CER, and that stop leaves stack and peer
 * handling inactive.
 */
package com.ericsson.pps.diameter.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisconnectTest {

  @Test
  public void disconnectSendsOneDprThenReinitiateAndStop() throws Exception {
    FakePeer peer = new FakePeer();
    peer.startClientStack("fake.realm");

    DiameterConfig.disconnect(peer.uri(), Peer.DPR_CAUSE_BUSY);
    assertTrue(peer.awaitRequests(282, 1));
    // Leaves a second for any repeated DPR to arrive before the count is checked.
    Thread.sleep(1000);
    assertEquals("DPR sent more than once", 1, peer.requests(282));
    assertEquals(1, new Dpr(peer.received.get(peer.received.size() - 1)).getMessage().getAvp(Avp.DISCONNECT_CAUSE).getAsInt());

    DiameterConfig.reinitiateConnection(peer.uri());
    // Two CERs are expected: one from startClientStack and one from the reconnect.
    assertTrue(peer.awaitRequests(257, 2));
    BaseStackTest.awaitState(1);

    DiameterConfig.stop();
    assertFalse(DiameterConfig.isStarted());
    assertFalse(PeerManager.getInstance().isPeerHandligActive());
  }
}
