/*
 * Handles peer events while the connection is open, handing the work to the shared context and
 * choosing the next state through the state machine. Entry clears any pending timer and starts
 * in-band security and link supervision. A disconnection, garbage, a received DPR, or a failed CER
 * send or CER/CEA check closes the connection and returns to state 0, in most cases with a timer
 * armed. Shutdown sends a DPR and moves to state 4 under the peerManager's td timer, or closes at
 * once if the DPR cannot be sent.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

public class PeerStateOpen extends PeerState {

	public PeerStateOpen(PeerStateMachine currentStateMachine, PeerStateContext currentStateContext) {
		super( currentStateMachine, currentStateContext);
	}

	public void entryAction() {
		myContext.clearTimer();
		myContext.initiateInbandSecurity();
		myContext.startLinkSupervision();
	}

	public void exitAction() {}
	void eventDisconnected( Event event) {
		logger.fine(myContext+" : Handling disconnected event");
		myContext.clearTimer();
		myContext.closeConnection( true);
		myContext.setTimer( 10);
		myStateMachine.setNextState( 0);
	}

	void eventConnect( Event event) {
		logger.fine(myContext+" : Handling connect event");
		// Only a failed CER send changes the state: the connection is closed and a timer of 1 is
		// armed before returning to state 0, while a successful send leaves the state unchanged.
		if (!myContext.sendCer()) {
			myContext.closeConnection( true);
			myContext.setTimer( 1);
			myStateMachine.setNextState( 0);
		}
	}
	void eventError( Event event) {}
	void eventGarbage( Event event) {
		logger.fine(myContext+" : Handling garbage event");
		myContext.resetConnection();
		myContext.setTimer( 1);
		myStateMachine.setNextState( 0);
	}
	void eventSystemShutdown( Event event) {
		logger.fine(myContext+" : Handling shutdown event");
		// The shutdown event's information must be an Integer holding the disconnect cause, which
		// is passed on to the DPR.
		int disconnectCause = ((Integer)event.getInformation()).intValue();
		if (myContext.sendDpr( disconnectCause)) {
			myContext.setTimer( peerManager.tdTimer);
			myStateMachine.setNextState( 4);
		}
		else {
			myContext.closeConnection( false);
			myContext.disconnectionComplete( 0);
			myStateMachine.setNextState( 0);
		}
	}
	void eventSendMessage( Event event) {
		DiameterMessage msg = ((MessageEvent)event).getMessage();
		// A message that has already timed out is logged at debug level and never sent to the
		// peer.
		if ( msg.isTimedOut()) {
			logger.debug(myContext+" : Message "+msg.toStringShort()+" timeout");
			return;
			}
		if (!myContext.sendMessageToPeer( ((MessageEvent)event).getMessage())) {
		}
	}
	void eventRecCea( Event event) {
		logger.fine(myContext+" : Handling RecCea event");
		if (!myContext.processCea( ((MessageEvent)event).getMessage())) {
			myContext.closeConnection( true);
			myContext.setTimer( peerManager.reconnectTimer);
			myStateMachine.setNextState( 0);
		}
	}
	void eventRecCer( Event event) {
		logger.fine(myContext+" : Handling RecCer event");
		if (!myContext.processCer( ((MessageEvent)event).getMessage())) {
			logger.partial(myContext+"CER was not accepted. Closing connection...");
			myContext.closeConnection( true);
			myContext.setTimer( peerManager.reconnectTimer);
			myStateMachine.setNextState( 0);
		}
	}
	void eventConnCer( Event event) {
		logger.fine(myContext+" : Handling ConnCer event. Going to close the connection...");
		myContext.closeOtherConnection();
	}
	void eventRecDpr( Event event) {
		logger.fine(myContext+" : Handling RecDpr event");
		boolean sent = myContext.processDpr( ((MessageEvent)event).getMessage());
		// The connection is closed whether or not processDpr succeeded, and the state goes to 0 in
		// both cases. The reconnect timer is armed only when processDpr returns true.
		myContext.closeConnection( false);
		if ( sent) {myContext.setTimer( peerManager.reconnectTimer);}
		myStateMachine.setNextState( 0);
	}



	void eventReceivedMessage( Event event) {
		myContext.processMessage( ((MessageEvent)event).getMessage());
	}

}
