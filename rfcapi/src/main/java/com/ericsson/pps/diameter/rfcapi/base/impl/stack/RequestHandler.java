/*
 * Forwards a received Diameter request and relays its answer back to the peer the request came
 * from. handleMessage sends the request with this object as its answer listener, so processAnswer
 * is called with the answer, restores the original hop-by-hop id and queues the answer on the
 * originating peer at answer priority. If sending throws, sendErrorAnswer builds an error answer
 * from the request header, picks a result code from the exception type, and routes it through
 * processAnswer as well.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.stack;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.Event;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessageListener;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;

/**
 * The RequestHandler is responsible to
 * <ul>
 * <li>send a received Request on and pass the answer back to the peer the
 * Request came from</li>
 * <li>create an error answer and send it to the Request sender when the
 * Request could not be sent on</li>
 * </ul>
 */
public class RequestHandler implements DiameterMessageListener {

  private final static DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");

  private final DiameterMessage myRequest;
  private final PeerInfo myPeerInfo;
  /**
   * Captured at construction, before the request is sent on, so every answer can be given back the
   * hop-by-hop id the sender expects.
   */
  private final int myHopId;
  private final DiameterStack myDiameterStack;

  public RequestHandler(DiameterStack diameterStack, DiameterMessage request,
                        PeerInfo peerInfo) {
    myDiameterStack = diameterStack;
    myRequest = request;
    myPeerInfo = peerInfo;
    myHopId = request.getHopId();
  }

  public void handleMessage() {
    try {
      myRequest.setPeerInfo(myPeerInfo);
      myRequest.setExternal();
      myRequest.send(this);
    } catch (Exception exc) {
      // Any exception from tagging or sending, checked or not, is turned into an error answer
      // rather than thrown to the caller.
      sendErrorAnswer(exc);
    }
  }

  public void processAnswer(DiameterMessage answer, DiameterMessage request) {
    // A null answer is ignored, so nothing is sent back in that case.
    if (answer != null) {
      answer.setHopId(myHopId);
      if (!answer.isExternal()) {
        // Only non-external answers are stored as duplicates; error answers built here are marked
        // external, so they are never stored.
        myDiameterStack.ownPeer.storeDuplicateAnswer(answer);
      }
      Peer peer = myPeerInfo.getPeer();
      if (peer != null) {
        answer.setPriority(Event.PRIORITY_ANSWER);
        // A false return means the peer's send queue is full, and the answer is dropped after
        // logging.
        if (!peer.sendMessage(answer)) {
          logger.error("Send queue limit reached");
        }
      } else {
        logger.error("Peer has been removed. Could not send answer");
      }
    }
  }

  private void sendErrorAnswer(Exception exc) {
    DiameterMessage answer = myRequest.copyHeader();
    answer.setRequestBit(false);
    answer.setErrorBit(true);
    answer.setExternal();
    // The default applies to unlisted exception types and to an IOException whose message matches
    // neither check below.
    int resultCode = myDiameterStack.getResultCodes()
            .DIAMETER_UNABLE_TO_DELIVER();
    if (exc instanceof BadMessageException) {
      resultCode = myDiameterStack.getResultCodes()
              .DIAMETER_UNABLE_TO_DELIVER();
      logger.error("Received request resulted in a BadMessageException: " +
                   exc.getMessage());
    } else if (exc instanceof NoRouteException) {
      resultCode = myDiameterStack.getResultCodes()
              .DIAMETER_REALM_NOT_SERVED();
      logger.error("Received request resulted in a NoRouteException: " +
                   exc.getMessage());
    } else if (exc instanceof URISyntaxException) {
      resultCode = myDiameterStack.getResultCodes()
              .DIAMETER_UNABLE_TO_DELIVER();
      logger.error("Received request resulted in a URISyntaxException: " +
                   exc.getMessage());
    } else if (exc instanceof UnknownServiceException) {
      resultCode = myDiameterStack.getResultCodes()
              .DIAMETER_UNABLE_TO_DELIVER();
      logger.error("Received request resulted in a UnknownServiceException: " +
                   exc.getMessage());
    } else if (exc instanceof AvpDataException) {
      resultCode = myDiameterStack.getResultCodes()
              .DIAMETER_UNABLE_TO_DELIVER();
      logger.error("Received request resulted in a AvpDataException: " +
                   exc.getMessage());
    } else if (exc instanceof IOException) {
      // Loop detection is recognised only by an exact message match, so a reworded message falls
      // back to the default code.
      if ("Diameter routing loop detected.".equals(exc.getMessage())) {
        resultCode = myDiameterStack.getResultCodes()
                .DIAMETER_LOOP_DETECTED();
      } else if (exc.getMessage() != null && exc.getMessage().startsWith("Send queue")) {
        resultCode = myDiameterStack.getResultCodes().DIAMETER_TOO_BUSY();
      }
      logger.error("Received request resulted in a IOException: " +
                   exc.getMessage());
    }
    Avp resultCodeAvp = new ResultCodeAvp();
    resultCodeAvp.setData(resultCode);
    answer.add(resultCodeAvp);
    // Origin-Host (264) and Origin-Realm (296) of the request
    answer.add(myRequest.getAvp(264));
    answer.add(myRequest.getAvp(296));
    // Reusing processAnswer gives the error answer the original hop id and sends it to the same
    // peer as a forwarded answer.
    processAnswer(answer, myRequest);
  }

}
