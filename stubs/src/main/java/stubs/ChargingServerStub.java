/*
 * STAND-IN: a plain charging server for trying and testing the SCAP and SRAP clients of
 * the diameter module. The real charging server is another product and is not part of this project.
 * It runs this project's own api.base stack in the server role and keeps its accounts in memory.
 *
 * Start: ChargingServerStub ownDiameterUri realm subscriber=balance [subscriber=balance ...]
 *
 * Every ACR is answered from what it carries, one money unit a unit:
 * - a Subscription-Id that is no account: 5241;
 * - direct debit, session START and INTERIM: the requested units must be covered by the balance,
 *   else 4241; on success 2001 with a Granted-Service-Unit equal to the requested one and the
 *   Cost-Information; used units (INTERIM, STOP) and direct debits are taken off the balance;
 * - refund: the money is added to the balance, 2001 with the Cost-Information;
 * - check balance: Check-Balance-Result 0 when the balance covers the requested units, else 1;
 * - price enquiry: the Cost-Information, nothing taken.
 * The currency is that of a money unit in the request, else ACCOUNT_CURRENCY.
 */
package stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SCAPStack;
import com.ericsson.pps.diameter.api.srap.SRAPAca;
import com.ericsson.pps.diameter.api.srap.SRAPAcr;
import com.ericsson.pps.diameter.api.srap.SRAPStack;

public class ChargingServerStub implements SCAPStack.SCAPMessageListener, SRAPStack.SRAPMessageListener {

  /** ISO 4217 code of the accounts (EUR), used where the request names no currency. */
  public static final int ACCOUNT_CURRENCY = 978;

  final Map<String, Double> balances = new ConcurrentHashMap<String, Double>();

  /** What one ACR comes to. */
  static class Outcome {
    int resultCode = 2001;
    double cost;
    int checkBalanceResult = -1;
    boolean grant;
  }

  /**
   * The charging rules, the same for SCAP and SRAP. A negative action or record type means the
   * request does not carry it.
   */
  synchronized Outcome charge(String subscriber, int recordType, int action, double requested, double used) {
    Outcome outcome = new Outcome();
    Double balance = balances.get(subscriber);
    if (balance == null) {
      outcome.resultCode = 5241;
      return outcome;
    }
    double left = balance;
    if (recordType == SCAPStack.INTERIM_RECORD || recordType == SCAPStack.STOP_RECORD)
      left -= used;
    outcome.cost = requested > 0 ? requested : used;
    if (recordType == SCAPStack.EVENT_RECORD && action == SCAPStack.REFUND_ACCOUNT) {
      left += requested;
    } else if (recordType == SCAPStack.EVENT_RECORD && action == SCAPStack.CHECK_BALANCE) {
      outcome.checkBalanceResult = left >= requested ? SCAPStack.ENOUGH_CREDIT : SCAPStack.NO_CREDIT;
    } else if (recordType == SCAPStack.EVENT_RECORD && action == SCAPStack.PRICE_ENQUIRY) {
      // the price only
    } else if (requested > 0) {
      if (left < requested) {
        outcome.resultCode = 4241;
        return outcome;
      }
      outcome.grant = true;
      if (recordType == SCAPStack.EVENT_RECORD)
        left -= requested;
    }
    balances.put(subscriber, left);
    return outcome;
  }

  public SCAPAca receiveRequest(SCAPAcr acr) {
    SCAPAca error = acr.verify();
    if (error != null)
      return error;
    try {
      com.ericsson.pps.diameter.api.scap.Unit requested = scapUnit(acr, true);
      com.ericsson.pps.diameter.api.scap.Unit used = scapUnit(acr, false);
      Outcome outcome = charge(acr.getSubscriptionId().getData(), acr.getAccountingRecordType(),
          scapAction(acr), requested == null ? 0 : requested.getUnitValue(), used == null ? 0 : used.getUnitValue());
      SCAPAca aca = new SCAPAca(acr, outcome.resultCode);
      if (outcome.resultCode != 2001)
        return aca;
      if (outcome.grant)
        aca.addGrantedServiceUnit(requested);
      if (outcome.checkBalanceResult >= 0)
        aca.setCheckBalanceResult(outcome.checkBalanceResult);
      else
        aca.setCostInformation(new com.ericsson.pps.diameter.api.scap.CostInformation(outcome.cost,
            currency(requested != null ? requested.getUnitType() : -1, requested != null ? requested.getCurrencyCode() : 0)));
      return aca;
    } catch (Exception unreadable) {
      return new SCAPAca(acr, 5004);
    }
  }

  public SRAPAca receiveRequest(SRAPAcr acr) {
    SRAPAca error = acr.verify();
    if (error != null)
      return error;
    try {
      com.ericsson.pps.diameter.api.srap.Unit requested = srapUnit(acr, true);
      com.ericsson.pps.diameter.api.srap.Unit used = srapUnit(acr, false);
      int action;
      try {
        action = acr.getRequestedAction();
      } catch (Exception absent) {
        action = -1;
      }
      Outcome outcome = charge(acr.getSubscriptionId().getData(), acr.getAccountingRecordType(),
          action, requested == null ? 0 : requested.getUnitValue(), used == null ? 0 : used.getUnitValue());
      SRAPAca aca = new SRAPAca(acr, outcome.resultCode);
      if (outcome.resultCode != 2001)
        return aca;
      if (outcome.grant)
        aca.addGrantedServiceUnit(requested);
      aca.setCostInformation(new com.ericsson.pps.diameter.api.srap.CostInformation(outcome.cost,
          currency(requested != null ? requested.getUnitType() : -1, requested != null ? requested.getCurrencyCode() : 0)));
      return aca;
    } catch (Exception unreadable) {
      return new SRAPAca(acr, 5004);
    }
  }

  static int scapAction(SCAPAcr acr) {
    try {
      return acr.getRequestedAction();
    } catch (Exception absent) {
      return -1;
    }
  }

  static int currency(int unitType, int currencyCode) {
    return unitType == 3 ? currencyCode : ACCOUNT_CURRENCY;
  }

  /** The first Requested- (or Used-) Service-Unit of the request, or null. */
  static com.ericsson.pps.diameter.api.scap.Unit scapUnit(SCAPAcr acr, boolean requested) {
    try {
      List<?> units = requested ? acr.getRequestedServiceUnitList() : acr.getUsedServiceUnitList();
      return (com.ericsson.pps.diameter.api.scap.Unit) units.get(0);
    } catch (Exception absent) {
      return null;
    }
  }

  static com.ericsson.pps.diameter.api.srap.Unit srapUnit(SRAPAcr acr, boolean requested) {
    try {
      List<?> units = requested ? acr.getRequestedServiceUnitList() : acr.getUsedServiceUnitList();
      return (com.ericsson.pps.diameter.api.srap.Unit) units.get(0);
    } catch (Exception absent) {
      return null;
    }
  }

  public static void main(String[] args) throws Exception {
    ChargingServerStub server = new ChargingServerStub();
    for (int i = 2; i < args.length; i++) {
      String[] account = args[i].split("=");
      server.balances.put(account[0], Double.valueOf(account[1]));
    }
    DiameterConfig.setValue("OwnDiameterURI", args[0]);
    DiameterConfig.setValue("OwnRealm", args[1]);
    DiameterConfig.setValue("OwnProductName", "charging server stand-in");
    DiameterConfig.setValue("AcceptUnknownPeers", true);
    new SCAPStack(server);
    new SRAPStack(server);
    DiameterConfig.start();
    System.out.println("READY " + server.balances);
  }
}
