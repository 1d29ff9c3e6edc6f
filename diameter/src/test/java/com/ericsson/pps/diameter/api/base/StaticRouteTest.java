/*
 * Routes three realms to one FakePeer and removes the routes one at a time. The peer must stay
 * known while any route to it remains, and must be sent a DPR and forgotten after the last route
 * goes.
 */
package com.ericsson.pps.diameter.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StaticRouteTest {

  @Test
  public void aPeerIsDroppedWithItsLastRoute() throws Exception {
    FakePeer peer = new FakePeer();
    peer.startClientStack("a.realm", "b.realm", "c.realm");

    DiameterConfig.removeStaticRoute("c.realm", 0, 0);
    // Removing the same route a second time is expected not to throw.
    DiameterConfig.removeStaticRoute("c.realm", 0, 0);
    try {
      BaseStackTest.request(271, BaseStackTest.APP, "c.realm").send();
      fail("a removed route was still used");
    } catch (NoRouteException expected) {
    }
    DiameterConfig.removeStaticRoute("b.realm", 0, 0, peer.uri());
    assertEquals(2001, BaseStackTest.resultCode(BaseStackTest.request(271, BaseStackTest.APP, "a.realm").send()));
    // The peer is looked up by the host of its URI, localhost.
    assertNotNull(PeerManager.getInstance().myPeers.getPeerInfo("localhost"));

    DiameterConfig.removeStaticRoute("a.realm", 0, 0, peer.uri());
    assertTrue("the peer was not disconnected", peer.awaitRequests(282, 1));
    assertNull(PeerManager.getInstance().myPeers.getPeerInfo("localhost"));
    DiameterConfig.stop();
  }
}
