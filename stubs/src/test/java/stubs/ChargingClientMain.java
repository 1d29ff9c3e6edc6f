package stubs;

import com.ericsson.pps.diameter.api.scap.usecase.ChargingFactory;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingServerConnection;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecaseFactory;
import com.ericsson.pps.diameter.api.scap.usecase.DirectDebit;

/**
 * A plain charging client, as in the README: ChargingClientMain ownPort serverUri subscriber.
 * It debits the subscriber 5 events at the realm charging.realm and prints the answer.
 */
public class ChargingClientMain {

  public static void main(String[] args) throws Exception {
    ChargingServerConnection.startStack("aaa://127.0.0.1:" + args[0], "client.realm", "charging client", null);
    ChargingServerConnection connection = ChargingServerConnection.createConnection(args[1], "charging.realm", 19302, 193);

    ChargingUsecaseFactory factory = ChargingFactory.createUsecaseFactory();
    DirectDebit debit = factory.createDirectDebitEvent(args[2]);
    debit.setDestinationRealm("charging.realm");
    debit.makeDebit(5);
    System.out.println("Result-Code " + debit.getResultCode() + " (" + debit.getResultCodeDetails() + ")");
    if (debit.getResultCode() == 2001)
      System.out.println("Granted " + debit.getGrantedServiceValue() + ", cost " + debit.getCost()
          + ", currency " + debit.getCurrencyCode());

    connection.closeConnection();
    ChargingServerConnection.shutDownStack();
  }
}
