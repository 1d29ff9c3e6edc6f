package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.pps.diameter.api.base.SecondJvm;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SCAPAsynchronousAnswerListener;
import com.ericsson.pps.diameter.api.scap.SCAPStack;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingException;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingFactory;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponse;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingResponseListener;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingServerConnection;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecase;
import com.ericsson.pps.diameter.api.scap.usecase.ChargingUsecaseFactory;
import com.ericsson.pps.diameter.api.scap.usecase.DirectDebit;
import com.ericsson.pps.diameter.api.scap.usecase.DirectRefund;
import com.ericsson.pps.diameter.api.scap.usecase.Session;
import com.ericsson.pps.diameter.api.scap.usecase.impl.DirectDebitImpl;
import com.ericsson.pps.diameter.api.scap.usecase.impl.DirectRefundImpl;
import com.ericsson.pps.diameter.api.scap.usecase.impl.IllegalValueException;
import com.ericsson.pps.diameter.api.scap.usecase.impl.SessionImpl;
import com.ericsson.pps.diameter.api.srap.SRAPAca;
import com.ericsson.pps.diameter.api.srap.SRAPAcr;
import com.ericsson.pps.diameter.api.srap.SRAPAsynchronousAnswerListener;
import com.ericsson.pps.diameter.api.srap.SRAPStack;
import com.ericsson.pps.diameter.api.srap.SubscriptionId;
import com.ericsson.pps.diameter.api.srap.Unit;
import com.ericsson.pps.diameter.api.srap.UserParameterInfo;

/** The charging clients in this JVM against ChargingServerStub in a second JVM. */
public class ChargingTest {

  static final String REALM = "charging.realm";
  static SecondJvm server;
  static ChargingServerConnection connection;
  static ChargingUsecaseFactory factory = ChargingFactory.createUsecaseFactory();

  @BeforeClass
  public static void startServerAndClient() throws Exception {
    String serverUri = "aaa://localhost:" + SecondJvm.freePort();
    server = new SecondJvm(ChargingServerStub.class, serverUri, REALM, "100=100", "200=100", "300=100",
        "400=100", "500=100", "600=100", "700=100", "800=100", "900=100");
    assertNotNull("the stand-in did not start", server.await("READY", 20));
    ChargingServerConnection.startStack("aaa://127.0.0.1:" + SecondJvm.freePort(), "client.realm", "charging test", null);
    SRAPStack.useAsClient();
    connection = ChargingServerConnection.createConnection(serverUri, REALM, 19302, 193);
  }

  @AfterClass
  public static void stop() throws Exception {
    connection.closeConnection();
    ChargingServerConnection.shutDownStack();
    server.stop();
  }

  static <T extends ChargingUsecase> T at(T usecase) {
    usecase.setDestinationRealm(REALM);
    return usecase;
  }

  /** Debits events until the answer is not 2001: what was left on the account. */
  static int eventsLeft(String subscriber, int events) throws ChargingException {
    DirectDebit debit = at(factory.createDirectDebitEvent(subscriber));
    debit.makeDebit(events);
    return debit.getResultCode();
  }

  @Test
  public void directDebitsOfEventsTimeAndVolumeAreTakenOffTheAccount() throws Exception {
    DirectDebit events = at(factory.createDirectDebitEvent("100"));
    events.makeDebit(5);
    assertEquals(2001, events.getResultCode());
    assertEquals("Successful", events.getResultCodeDetails());
    assertEquals(5, events.getGrantedServiceValue());
    assertEquals(5.0, events.getCost(), 0);
    assertEquals(978, events.getCurrencyCode());

    DirectDebit time = at(factory.createDirectDebitTime("100"));
    time.makeDebit(30);
    assertEquals(30, time.getGrantedServiceValue());
    DirectDebit volume = at(factory.createDirectDebitVolume("100"));
    volume.makeDebit(20);
    assertEquals(20, volume.getGrantedServiceValue());

    assertEquals(4241, eventsLeft("100", 46));
    assertEquals(2001, eventsLeft("100", 45));
  }

  @Test
  public void aRefundAddsTheMoneyWithItsCurrencyAndExponent() throws Exception {
    DirectRefund refund = at(factory.createDirectRefund("200"));
    refund.makeRefund(500, 752, -2);
    assertEquals(2001, refund.getResultCode());
    assertEquals(5.0, refund.getCost(), 1e-9);
    assertEquals(752, refund.getCurrencyCode());
    assertEquals(2001, eventsLeft("200", 105));

    DirectRefundImpl set = (DirectRefundImpl) at(factory.createDirectRefund("200"));
    set.setRequestedServiceUnit(set.createMoneyUnit(300, -2, 752));
    set.makeRefund();
    assertEquals(3.0, set.getCost(), 1e-9);
    DirectDebitImpl debit = (DirectDebitImpl) at(factory.createDirectDebitEvent("200"));
    debit.setRequestedServiceUnit(new com.ericsson.pps.diameter.api.scap.Unit(2, 3));
    debit.makeDebit();
    assertEquals(2001, debit.getResultCode());
    assertEquals(4241, eventsLeft("200", 1));
  }

  @Test
  public void aSessionReportsUsedAndRequestedUnits() throws Exception {
    Session session = at(factory.createSessionTime("300"));
    session.startSession(30);
    assertEquals(2001, session.getResultCode());
    assertEquals(30, session.getGrantedServiceValue());
    session.continueSession(20, 40);
    assertEquals(2001, session.getResultCode());
    assertEquals(40, session.getGrantedServiceValue());
    session.endSession(10);
    assertEquals(2001, session.getResultCode());
    assertEquals(4241, eventsLeft("300", 71));
    assertEquals(2001, eventsLeft("300", 70));

    Session unended = at(factory.createSessionEvent("400"));
    unended.startSession(10);
    ((SessionImpl) unended).endSession();
    assertEquals(2001, unended.getResultCode());
    assertEquals(2001, eventsLeft("400", 90));
  }

  @Test
  public void listenersGetTheAnswers() throws Exception {
    final BlockingQueue<ChargingResponse> responses = new ArrayBlockingQueue<ChargingResponse>(2);
    ChargingResponseListener listener = new ChargingResponseListener() {
      public void processResponse(ChargingResponse response) {
        responses.add(response);
      }
    };
    DirectDebitImpl debit = (DirectDebitImpl) at(factory.createDirectDebitEvent("500"));
    debit.makeDebitUsingEvent(3, listener);
    assertNotNull("the listener was not called", responses.poll(10, TimeUnit.SECONDS));
    assertEquals(2001, debit.getResultCode());

    DirectDebit other = at(factory.createDirectDebitVolume("500"));
    other.setResponseListener(listener);
    other.makeDebit(7);
    assertNotNull(responses.poll(10, TimeUnit.SECONDS));
    assertEquals(7, other.getGrantedServiceValue());

    DirectRefundImpl refund = (DirectRefundImpl) at(factory.createDirectRefund("500"));
    refund.setRequestedServiceUnit(refund.createMoneyUnit(200, -2, 978));
    refund.makeRefund(listener);
    assertNotNull(responses.poll(10, TimeUnit.SECONDS));
    assertEquals(2.0, refund.getCost(), 1e-9);
  }

  @Test
  public void chargingDataIsKeptUnderItsOwnKey() throws Exception {
    Session session = at(factory.createSessionEvent("600"));
    session.setChargingData(ChargingUsecase.ACCOUNTING_CORRELATION_ID, 77L);
    session.setChargingData(ChargingUsecase.ABNORMAL_TERMINATION_REASON, 0L);
    session.setChargingData(ChargingUsecase.SERVICE_PROVIDER_ID, 5);
    assertEquals("77", session.getChargingDataAsString(ChargingUsecase.ACCOUNTING_CORRELATION_ID));
    assertEquals(0, session.getChargingDataAsInt(ChargingUsecase.ABNORMAL_TERMINATION_REASON));
    assertEquals(5, session.getChargingDataAsLong(ChargingUsecase.SERVICE_PROVIDER_ID));

    session.startSession(1);
    assertEquals(2001, session.getResultCode());
    session.setChargingData(ChargingUsecase.ABNORMAL_TERMINATION_REASON, 1L);
    assertEquals(1, session.getChargingDataAsLong(ChargingUsecase.ABNORMAL_TERMINATION_REASON));
    try {
      session.setChargingData(ChargingUsecase.ACCOUNTING_CORRELATION_ID, 78L);
      fail("the correlation id changed in a started session");
    } catch (ChargingException expected) {
    }
  }

  static SCAPAcr scapEvent(String subscriber, int action, long units) {
    SCAPAcr acr = new SCAPAcr(subscriber, SCAPStack.END_USER_MSISDN);
    acr.setSessionId("127.0.0.1;" + System.nanoTime());
    acr.setDestinationRealm(REALM);
    acr.setAccountingRecordType(SCAPStack.EVENT_RECORD);
    acr.setAccountingRecordNumber(0);
    acr.setRequestedAction(action);
    acr.addRequestedServiceUnit(new com.ericsson.pps.diameter.api.scap.Unit(2, units));
    return acr;
  }

  @Test
  public void rawScapAsksThePriceAndTheBalance() throws Exception {
    SCAPAca price = scapEvent("700", SCAPStack.PRICE_ENQUIRY, 7).submit();
    assertEquals(2001, price.getResultCode());
    assertEquals(7.0, price.getCostInformation().getCost(), 0);

    final BlockingQueue<SCAPAca> answers = new ArrayBlockingQueue<SCAPAca>(2);
    SCAPAsynchronousAnswerListener listener = new SCAPAsynchronousAnswerListener() {
      public void processAnswer(SCAPAca aca, SCAPAcr request) {
        answers.add(aca);
      }
    };
    scapEvent("700", SCAPStack.CHECK_BALANCE, 100).submit(listener);
    assertEquals(SCAPStack.ENOUGH_CREDIT, answers.poll(10, TimeUnit.SECONDS).getCheckBalanceResult());
    scapEvent("700", SCAPStack.CHECK_BALANCE, 101).submit(listener);
    assertEquals(SCAPStack.NO_CREDIT, answers.poll(10, TimeUnit.SECONDS).getCheckBalanceResult());
  }

  static SRAPAcr srapDebit(String subscriber, double units) {
    SRAPAcr acr = new SRAPAcr();
    acr.setSessionId("127.0.0.1;" + System.nanoTime());
    acr.setSubscriptionId(new SubscriptionId(subscriber, SRAPStack.END_USER_MSISDN));
    acr.setDestinationRealm(REALM);
    acr.setAccountingRecordType(SRAPStack.EVENT_RECORD);
    acr.setAccountingRecordNumber(0);
    acr.setRequestedAction(SRAPStack.DIRECT_DEBITING);
    acr.setRequestedService("sms");
    acr.addCostLimit(new Unit(Unit.MONEY, 50, 978));
    acr.addUserParameterInfo(new UserParameterInfo("language", "sv"));
    acr.addRequestedServiceUnit(new Unit(Unit.EVENT, units));
    return acr;
  }

  @Test
  public void srapRequestsAreChargedByTheSameRules() throws Exception {
    SRAPAca aca = srapDebit("800", 60).submit();
    assertEquals(2001, aca.getResultCode());
    assertEquals(60.0, ((Unit) aca.getGrantedServiceUnitList().get(0)).getUnitValue(), 0);
    assertEquals(60.0, aca.getCostInformation().getCost(), 0);

    final BlockingQueue<SRAPAca> answers = new ArrayBlockingQueue<SRAPAca>(1);
    srapDebit("800", 41).submit(new SRAPAsynchronousAnswerListener() {
      public void processAnswer(SRAPAca answer, SRAPAcr request) {
        answers.add(answer);
      }
    });
    assertEquals(4241, answers.poll(10, TimeUnit.SECONDS).getResultCode());
    assertEquals(2.01, srapDebit("800", 2.01).submit().getCostInformation().getCost(), 1e-9);
  }

  @Test
  public void mistakesAreReported() throws Exception {
    DirectDebit noRealm = factory.createDirectDebitEvent("900");
    try {
      noRealm.makeDebit(1);
      fail("a debit without destination realm was sent");
    } catch (IllegalValueException expected) {
    }
    DirectDebit unknown = at(factory.createDirectDebitEvent("999"));
    unknown.makeDebit(1);
    assertEquals(5241, unknown.getResultCode());
    assertEquals("End user not found", unknown.getResultCodeDetails());
  }
}
