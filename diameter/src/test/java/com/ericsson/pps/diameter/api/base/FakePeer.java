package com.ericsson.pps.diameter.api.base;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A peer on a plain socket that the tests can look into: it answers CER with CEA and DPR with
 * DPA, and keeps every message it receives.
 */
public class FakePeer extends Thread {

  final ServerSocket listener;
  final List<DiameterMessage> received = new CopyOnWriteArrayList<DiameterMessage>();

  public FakePeer() throws IOException {
    // Port 0 picks a free port, bound on loopback only, with a backlog of 5.
    listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    // Daemon, so the accept loop never keeps the test JVM alive.
    setDaemon(true);
    start();
  }

  public String uri() {
    return "aaa://localhost:" + listener.getLocalPort();
  }

  /**
   * Serves one connection at a time. When reading or writing fails, the socket is closed and the
   * next connection accepted. An IOException from accept ends the thread.
   */
  public void run() {
    try {
      while (true) {
        Socket socket = listener.accept();
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        try {
          while (true) {
            // Every message is kept before it is handled, answers included; requests() counts only
            // requests.
            DiameterMessage message = DiameterMessage.readMessage(in);
            received.add(message);
            if (message.getCommandCode() == 257 && message.isRequest()) {
              Cer cer = new Cer(message);
              // The CEA echoes the CER's applications, so every application the client offers is
              // in common.
              new Cea(cer, 2001, null, cer.getApplicationIds()).getMessage().writeMessage(out);
            } else if (message.getCommandCode() == 282 && message.isRequest()) {
              new Dpa(new Dpr(message), 2001, null).getMessage().writeMessage(out);
            } else if (message.isRequest()) {
              DiameterMessage answer = message.copyHeader();
              answer.setRequestBit(false);
              Avp result = new Avp(Avp.RESULTCODE);
              result.setData(2001);
              answer.add(result);
              answer.writeMessage(out);
            }
          }
        } catch (Exception closed) {
          socket.close();
        }
      }
    } catch (IOException stopped) {
    }
  }

  /** How many requests with the command code it has received. */
  public int requests(int commandCode) {
    int count = 0;
    for (DiameterMessage message : received)
      if (message.getCommandCode() == commandCode && message.isRequest())
        count++;
    return count;
  }

  /** Waits until it has received so many requests with the command code. */
  public boolean awaitRequests(int commandCode, int count) throws InterruptedException {
    // Polls every 100 ms for about 10 s.
    for (int i = 0; i < 100 && requests(commandCode) < count; i++)
      Thread.sleep(100);
    return requests(commandCode) >= count;
  }

  /** Starts this JVM's stack as a client of the peer, routed to by the realms. */
  public void startClientStack(String... realms) throws Exception {
    DiameterConfig.setValue("OwnDiameterURI", "aaa://127.0.0.1:" + SecondJvm.freePort());
    DiameterConfig.setValue("OwnRealm", "client.realm");
    DiameterConfig.setValue("OwnProductName", "base test client");
    OwnPeerInfo.getInstance().addApplication(BaseStackTest.APP);
    for (String realm : realms)
      DiameterConfig.addStaticRoute(realm, 0, 0, uri(), true);
    DiameterConfig.start();
    BaseStackTest.awaitState(1);
  }
}
