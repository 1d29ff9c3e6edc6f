package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

/**
 * A plain use of the rfcapi stack, as in the README: RfcMain clientPort serverPort.
 * Two stacks in this JVM, each configured with the other as its peer; the client sends one
 * request to the server's realm and prints the Result-Code of the answer.
 */
public class RfcMain {

  static DiameterStack stack(String name, int port) throws Exception {
    DiameterStack stack = new DiameterStack();
    DiameterConfig config = stack.getDiameterConfig();
    config.setValue(DiameterConfig.OWN_DIAMETER_URI, "aaa://" + name + ".test:" + port + ";transport=tcp");
    config.setValue(DiameterConfig.OWN_IP_ADDRESS, "127.0.0.1");
    config.setValue(DiameterConfig.OWN_REALM, name + ".realm");
    config.setValue(DiameterConfig.OWN_PRODUCT_ID, name);
    config.addApplication(new ApplicationId(0, 0, 4));
    return stack;
  }

  public static void main(String[] args) throws Exception {
    // args[0] is the client port and args[1] the server port. A missing argument or a non-number
    // throws before any stack starts.
    DiameterStack client = stack("client", Integer.parseInt(args[0]));
    DiameterStack server = stack("server", Integer.parseInt(args[1]));
    server.getDiameterConfig().addRequestListener(new ApplicationRequestListener() {
      public DiameterAnswer processRequest(DiameterRequest request) {
        return request.createAnswer(2001);
      }
    }, new RoutingInfoHolder(4));
    // Must match the URI built in stack("server"), port included, since peers are named by URI.
    String serverUri = "aaa://server.test:" + args[1] + ";transport=tcp";
    client.getDiameterConfig().addPeer(serverUri, "127.0.0.1");
    server.getDiameterConfig().addPeer("aaa://client.test:" + args[0] + ";transport=tcp", "127.0.0.1");
    // Requests to server.realm for application 4 go to serverUri.
    client.getDiameterConfig().addStaticRoute("server.realm", 4, serverUri);
    server.start();
    client.start();

    // Here the application id comes first and the command code second.
    DiameterRequest request = client.createDiameterRequest(4, 271);
    request.setDestinationRealm("server.realm");
    DiameterAnswer answer = request.send();
    System.out.println("Result-Code " + answer.getResultCode());
    client.stop();
    server.stop();
  }
}
