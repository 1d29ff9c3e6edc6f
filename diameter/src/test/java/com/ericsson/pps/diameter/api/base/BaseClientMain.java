package com.ericsson.pps.diameter.api.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A plain client of the base stack, as in the README: BaseClientMain ownPort serverUri.
 * It sends a request to the realm server.realm and waits for the answer, then sends one more
 * and takes its answer in a listener, prints each Result-Code and stops.
 */
public class BaseClientMain {

  /**
   * args[0] is this client's own port and args[1] the server's URI. All configuration is done
   * before DiameterConfig.start.
   */
  public static void main(String[] args) throws Exception {
    ApplicationId app = new ApplicationId(10415, 0, 4);
    DiameterConfig.setValue("OwnDiameterURI", "aaa://127.0.0.1:" + args[0]);
    DiameterConfig.setValue("OwnRealm", "client.realm");
    DiameterConfig.setValue("OwnProductName", "base client");
    OwnPeerInfo.getInstance().addApplication(app);
    // Routes server.realm to args[1]; request() names that realm as Destination-Realm.
    DiameterConfig.addStaticRoute("server.realm", 0, 0, args[1], true);
    DiameterConfig.start();

    // Blocking send. The printed line starts with the prefix BaseClientMainTest waits for.
    DiameterMessage answer = request(app).send();
    System.out.println("Result-Code " + answer.getAvp(Avp.RESULTCODE).getAsInt());

    final CountDownLatch answered = new CountDownLatch(1);
    request(app).send(new DiameterAnswerListener() {
      public void processAnswer(DiameterMessage answer, DiameterMessage request) {
        try {
          System.out.println("Async Result-Code " + answer.getAvp(Avp.RESULTCODE).getAsInt());
        } catch (AvpDataException e) {
          e.printStackTrace();
        }
        answered.countDown();
      }
    });
    // The wait is bounded at 10 s, so stop is still reached if no answer comes. The test checks
    // that the JVM ends after stop.
    answered.await(10, TimeUnit.SECONDS);
    DiameterConfig.stop();
  }

  static DiameterMessage request(ApplicationId app) {
    DiameterMessage request = new DiameterMessage(271);
    request.setRequestBit(true);
    // nanoTime makes each Session-Id differ within the run.
    request.add(utf8(Avp.SESSION_ID, "127.0.0.1;" + System.nanoTime()));
    request.add(utf8(Avp.ORIGIN_HOST, "127.0.0.1"));
    request.add(utf8(Avp.ORIGIN_REALM, "client.realm"));
    request.add(utf8(Avp.DESTINATION_REALM, "server.realm"));
    request.add(applicationAvp(app));
    return request;
  }

  static Avp utf8(int code, String value) {
    Avp avp = new Avp(code);
    avp.setData(value);
    return avp;
  }

  /** The Vendor-Specific-Application-Id AVP that the stack reads the application from. */
  static Avp applicationAvp(ApplicationId app) {
    Avp vendor = new Avp(Avp.VENDOR_ID);
    vendor.setData(app.getVendorId());
    Avp auth = new Avp(Avp.AUTH_APPLICATION_ID);
    auth.setData(app.getAuthApplId());
    List<Avp> members = new ArrayList<Avp>();
    members.add(vendor);
    members.add(auth);
    Avp group = new Avp(Avp.VENDOR_SPEC_APPLIC_ID);
    group.setData(members);
    return group;
  }
}
