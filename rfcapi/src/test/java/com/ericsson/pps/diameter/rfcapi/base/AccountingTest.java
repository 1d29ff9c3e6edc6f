/*
 * Runs a client stack and a server stack on the loopback address with the same accounting
 * application. The server's listener answers each accounting request with 2001 and a record number
 * equal to how many requests it has handled. One test checks the answer's AVPs. The other turns on
 * the server's duplicate request detection and checks that a repeated request gets the stored
 * answer without reaching the listener.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.command.Aca;
import com.ericsson.pps.diameter.rfcapi.base.command.Acr;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/** Accounting requests and answers, and duplicate request detection, between two stacks. */
public class AccountingTest {

  final Nodes nodes = new Nodes();
  /**
   * JUnit makes a new instance for each test, so this count starts at 0 in every test.
   */
  final AtomicInteger calls = new AtomicInteger();

  @After
  public void stop() {
    nodes.stopAll();
  }

  DiameterStack[] accountingPair(boolean detectDuplicates) throws Exception {
    DiameterStack client = nodes.node("client");
    DiameterStack server = nodes.node("server");
    client.getDiameterConfig().addApplication(new ApplicationId(0, 3, 0));
    server.getDiameterConfig().addApplication(new ApplicationId(0, 3, 0));
    server.getDiameterConfig().setValue(DiameterConfig.DUPLICATE_REQUEST_DETECTION_ACTIVE, detectDuplicates);
    server.getDiameterConfig().addRequestListener(new ApplicationRequestListener() {
      public DiameterAnswer processRequest(DiameterRequest request) {
        calls.incrementAndGet();
        try {
          Aca aca = new Aca(new Acr(request), 2001);
          // The count is read after the increment, so the first handled request is answered with
          // record number 1 and the second with 2, whatever number the request itself carried.
          aca.setAccountingRecordNumber(calls.get());
          return aca.getAnswer();
        } catch (Exception e) {
          return request.createAnswer(5004);
        }
      }
    }, new RoutingInfoHolder(3));
    Nodes.connect(client, server, 3);
    return new DiameterStack[] { client, server };
  }

  static Acr acr(DiameterStack client) {
    Acr acr = new Acr(client);
    acr.setSessionId(client.generateSessionId());
    acr.setDestinationRealm("server.realm");
    acr.setAccountingRecordType(1);
    // The request carries 0, so any 1 or 2 in an answer can only have come from the server's
    // listener.
    acr.setAccountingRecordNumber(0);
    acr.setUserName("alice");
    acr.setAccountingInterimInterval(60);
    return acr;
  }

  @Test
  public void anAccountingRequestIsAnsweredWithItsAccountingAvps() throws Exception {
    DiameterStack client = accountingPair(false)[0];
    Acr acr = acr(client);
    Aca aca = new Aca(acr.getRequest().send());
    assertEquals(2001, aca.getResultCode());
    assertEquals(acr.getSessionId(), aca.getSessionId());
    assertEquals(1, aca.getAccountingRecordType());
    assertEquals(1, aca.getAccountingRecordNumber());
    assertEquals("server.test", aca.getOriginHostId());
    assertEquals(3, aca.getApplicationId().getAcctApplId());
  }

  @Test
  public void aRepeatedRequestGetsTheStoredAnswer() throws Exception {
    DiameterStack client = accountingPair(true)[0];
    Acr acr = acr(client);
    // Built from the same request before it is sent. With detection on, the server answers it with
    // the stored record number 1, and calls stays at 1.
    DiameterRequest again = new DiameterRequest(acr.getRequest());
    assertEquals(1, new Aca(acr.getRequest().send()).getAccountingRecordNumber());
    assertEquals(1, new Aca(again.send()).getAccountingRecordNumber());
    assertEquals(1, calls.get());
    // A new request from acr has a fresh session id and is not a repeat, so it reaches the
    // listener and gets 2.
    assertEquals(2, new Aca(acr(client).getRequest().send()).getAccountingRecordNumber());
  }
}
