/*
 * Checks that taking the PeerManager singleton first still gives one instance, whose request
 * listener is the DiameterStack singleton.
 */
package com.ericsson.pps.diameter.api.base;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PeerManagerFirstTest {

  @Test
  public void thePeerManagerCanBeTheFirstClassTouched() {
    PeerManager manager = PeerManager.getInstance();
    assertSame(manager, PeerManager.getInstance());
    assertSame(DiameterStack.getInstance(), manager.myReqListener);
  }
}
