/*
 * Starts real stacks on the loopback address and checks peer handling end to end: the capabilities
 * each side learns, connection events and JMX beans, refusal of unknown peers when that setting is
 * off, disconnect and reconnect, and stop. The election test replaces the node's event queues with
 * BusyQueue and plays the other peer by hand over plain sockets. It reads and writes messages with
 * a stack that is never started, so the order in which the node sees a new CER and a close can be
 * forced.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.Event;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/** Peers: exchange, connection events, JMX, an unknown peer, disconnect and reinitiate, stop, election. */
public class PeersTest {

  final Nodes nodes = new Nodes();

  @After
  public void stop() {
    nodes.stopAll();
  }

  /**
   * Turns each peer callback into a line of text in a queue, so a test can wait for the next event
   * of a given kind instead of sleeping.
   */
  static class Events implements PeerConnectionListener {
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    public void peerDisconnected(String name, int reason, int lastCause) {
      events.add("disconnected " + reason);
    }

    public void peerRemoved(String name) {
      events.add("removed");
    }

    public void peerAdded(String name, boolean autoconnect) {
      events.add("added");
    }

    public void peerConnected(String name) {
      events.add("connected");
    }

    String next(String prefix) throws InterruptedException {
      // Skips events that do not start with the prefix. It waits up to 10 seconds for each event
      // and returns null when none comes, which makes the following assertEquals fail.
      for (String event; (event = events.poll(10, TimeUnit.SECONDS)) != null;)
        if (event.startsWith(prefix))
          return event;
      return null;
    }
  }

  @Test
  public void peersExchangeCapabilitiesAndReportTheirLinks() throws Exception {
    // Set before any stack is created; the later query asserts that at least one bean in the
    // DiameterStack domain is registered.
    System.setProperty("com.sun.management.jmxremote", "true");
    DiameterStack client = nodes.node("client");
    DiameterStack server = nodes.node("server");
    server.getDiameterConfig().addSupportedVendor(10415);
    server.getDiameterConfig().addRequestListener(RfcStackTest.ANSWER_2001, new RoutingInfoHolder(Nodes.APP));
    Events events = new Events();
    client.addPeerConnectionListener(events);
    Nodes.connect(client, server, Nodes.APP);
    assertEquals("connected", events.next("connected"));

    PeerInformation info = client.getDiameterConfig().getPeerInformation(Nodes.uri(server));
    assertEquals("server.realm", info.getRealm());
    assertEquals("server", info.getProductName());
    assertEquals(10415, info.getSupportedVendorIds()[0]);
    assertEquals(Nodes.APP, info.getCommonApplications()[0].getAuthApplId());
    assertFalse(ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("DiameterStack:*"), null).isEmpty());

    // A disconnect from the client side is reported with REASON_SENT_DPR. reinitiateConnection
    // then brings the same peer back, and the request with command code 271 sent afterwards shows
    // the link carries traffic.
    client.disconnect(Nodes.uri(server), 0);
    assertEquals("disconnected " + PeerConnectionListener.REASON_SENT_DPR, events.next("disconnected"));
    client.reinitiateConnection(Nodes.uri(server));
    assertEquals("connected", events.next("connected"));
    DiameterRequest request = new DiameterRequest(client, 271, Nodes.APP);
    request.setDestinationRealm("server.realm");
    assertEquals(2001, RfcStackTest.resultCode(request.send()));

    client.stop();
    assertFalse(client.isStarted());
  }

  @Test
  public void anUnknownPeerIsTakenOnlyWhenUnknownPeersAreAccepted() throws Exception {
    DiameterStack server = nodes.node("server");
    DiameterStack stranger = nodes.node("stranger");
    server.getDiameterConfig().setValue(DiameterConfig.ACCEPT_UNKNOWN_PEERS, true);
    stranger.getDiameterConfig().addPeer(Nodes.uri(server), "127.0.0.1");
    server.start();
    stranger.start();
    Nodes.awaitOpen(stranger, server);

    DiameterStack refused = nodes.node("refused");
    server.getDiameterConfig().setValue(DiameterConfig.ACCEPT_UNKNOWN_PEERS, false);
    refused.getDiameterConfig().addPeer(Nodes.uri(server), "127.0.0.1");
    refused.start();
    // There is no event to wait for on a refusal, so the test gives the attempt two seconds before
    // checking.
    Thread.sleep(2000);
    PeerInformation info = refused.getDiameterConfig().getPeerInformation(Nodes.uri(server));
    assertTrue(info.getStatus() != PeerInformation.STATUS_CONNECTED);

  }

  /**
   * Hands out no event while only one of a CER on another connection (type 14) and a closed
   * connection (type 0) waits: the event thread of a busy machine, which finds both.
   */
  static class BusyQueue<T> extends PriorityBlockingQueue<T> {
    boolean bothCame;

    boolean has(int type) {
      for (Object event : toArray())
        if (((Event) event).getType() == type)
          return true;
      return false;
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
      // Checks every 5 ms until the timeout, and returns null if nothing could be handed out in
      // that time.
      for (long end = System.currentTimeMillis() + unit.toMillis(timeout); System.currentTimeMillis() < end; Thread.sleep(5)) {
        // bothCame stays true once types 0 and 14 have been queued together. An event is handed
        // out when that has happened, or when both or neither are present now; while only one of
        // them is queued, nothing comes out, not even other events. For example, a CER alone gives
        // has(0) false and has(14) true, so poll waits; when the close arrives both are true, and
        // the head of the priority order is returned.
        bothCame |= has(0) && has(14);
        T event = bothCame || has(0) == has(14) ? poll() : null;
        if (event != null)
          return event;
      }
      return null;
    }
  }

  /**
   * Both sides dial: the peer keeps its own connection, answers the node's CER by closing the
   * node's connection and sends its CER on its own. The node takes that connection; the close of
   * the one it gave up must not close it.
   */
  @Test
  public void theCloseOfTheConnectionLostInTheElectionLeavesTheLinkOpen() throws Exception {
    DiameterStack node = nodes.node("client");
    DiameterStack peer = nodes.node("server");
    node.getDiameterConfig().setValue(DiameterConfig.TI_TIMER, 30000);
    node.getDiameterConfig().setEventQueueFactory(new EventQueueFactory() {
      public <T> BlockingQueue<T> createQueue(DiameterUri key, int size) {
        return new BusyQueue<T>();
      }
    });
    // A plain server socket plays the peer's listening side; the node is configured with its port,
    // so the node's own connection attempt arrives here.
    ServerSocket listener = new ServerSocket(0);
    node.getDiameterConfig().addPeer("aaa://server.test:" + listener.getLocalPort() + ";transport=tcp", "127.0.0.1");
    node.start();
    Socket lost = listener.accept();
    // The first message on the node's connection is its CER, command code 257.
    assertEquals(257, DiameterMessage.readMessage(peer, new DataInputStream(lost.getInputStream())).getCommandCode());
    // The test then dials the node's own port and sends a CER from the peer stack, so connections
    // in both directions exist before the node's connection is closed.
    Socket kept = new Socket("127.0.0.1", node.ownPeerInfo.getDiameterUri().getPort());
    DataOutputStream out = new DataOutputStream(kept.getOutputStream());
    new Cer(peer).getMessage().writeMessage(out);
    out.flush();
    lost.close();

    DataInputStream in = new DataInputStream(kept.getInputStream());
    // Code 257 here is the node's answer to the CER on the kept connection.
    assertEquals(257, DiameterMessage.readMessage(peer, in).getCommandCode());
    kept.setSoTimeout(1000);
    // The read has a one-second timeout: a timeout means the link is still open and the test
    // passes, while any byte, or -1 from a close, fails it.
    try {
      fail("the link was closed after it opened: " + in.read());
    } catch (SocketTimeoutException open) {
    }
    kept.close();
    listener.close();
  }
}
