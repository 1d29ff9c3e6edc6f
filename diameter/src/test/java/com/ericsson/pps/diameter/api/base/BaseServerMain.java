package com.ericsson.pps.diameter.api.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The server side of the base stack tests, started by them as a second JVM:
 * BaseServerMain ownUri realm. It serves application (vendor 10415, auth 4) and answers
 * each request with 2001 and the number of times its listener has been called (AVP 1000);
 * a request with command code 999 gets no answer. It prints READY once started, and stops
 * when it reads the line "stop".
 */
public class BaseServerMain {

  /**
   * Raised once per listener call, so a client can tell from AVP 1000 whether its request reached
   * the listener.
   */
  static int calls;

  public static void main(String[] args) throws Exception {
    DiameterConfig.setValue("OwnDiameterURI", args[0]);
    DiameterConfig.setValue("OwnRealm", args[1]);
    DiameterConfig.setValue("OwnProductName", "base test server");
    // Clients connect without being configured here, so unknown peers must be accepted and
    // answered.
    DiameterConfig.setValue("AcceptUnknownPeers", true);
    DiameterConfig.setValue("SendReplyToUnknownPeers", true);
    DiameterStack.getInstance().addRequestListener(new DiameterRequestListener() {
      public DiameterMessage processRequest(DiameterMessage request) {
        // Returning null sends no answer, which lets clients exercise their timeout.
        if (request.getCommandCode() == 999)
          return null;
        DiameterMessage answer = request.copyHeader();
        answer.setRequestBit(false);
        answer.add(utf8(Avp.ORIGIN_HOST, OwnPeerInfo.getInstance().getDiameterIdentity()));
        answer.add(utf8(Avp.ORIGIN_REALM, OwnPeerInfo.getInstance().getRealm()));
        Avp result = new Avp(Avp.RESULTCODE);
        result.setData(2001);
        answer.add(result);
        Avp count = new Avp(1000);
        count.setData(++calls);
        answer.add(count);
        return answer;
      }
    }, new ApplicationId(10415, 0, 4));
    DiameterConfig.start();
    System.out.println("READY");
    // Blocks on standard input. Any other first line, or end of input, ends main without calling
    // stop.
    if ("stop".equals(new BufferedReader(new InputStreamReader(System.in)).readLine()))
      DiameterConfig.stop();
  }

  static Avp utf8(int code, String value) {
    Avp avp = new Avp(code);
    avp.setData(value);
    return avp;
  }
}
