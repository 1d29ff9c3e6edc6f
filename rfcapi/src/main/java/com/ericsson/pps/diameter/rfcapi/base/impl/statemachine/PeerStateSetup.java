/*
 * Waits for the peer's CEA, with the wait bounded by the waitForCeaTimer armed on entry. An
 * accepted CEA moves to state 1. A rejected CEA, a timeout, a disconnection, garbage or a shutdown
 * ends the attempt and returns to state 0. A CER that arrives on another connection goes through
 * an election that decides which of the two connections is kept.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.statemachine;

import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

public class PeerStateSetup extends PeerState {

	public PeerStateSetup(PeerStateMachine currentStateMachine, PeerStateContext currentStateContext) {
		super( currentStateMachine, currentStateContext);
	}

	public void entryAction() {
		myContext.setTimer( peerManager.waitForCeaTimer);
	}

	public void exitAction() {}

	void eventDisconnected( Event event) {
		logger.fine(myContext+" : Handling disconnected event");
		myContext.setTimer( peerManager.reconnectTimer);
		myStateMachine.setNextState( 0);
	}

	void eventError( Event event) {}
	void eventSendMessage( Event event) {}

	void eventTimeout( Event event) {
		logger.partial(myContext+" : Timeout. CEA not received. Going to close the connection...");
		myContext.closeConnection( false);	
		myContext.setTimer( 1);
		myStateMachine.setNextState( 0);
	}

	void eventGarbage( Event event) {
		logger.fine(myContext+" : Handling garbage event");
		myContext.clearTimer();
		myContext.closeConnection( false);
		myContext.setTimer( 1);
		myStateMachine.setNextState( 0);
	}
	void eventSystemShutdown( Event event) {
		logger.fine(myContext+" : Handling shutdown event");
		myContext.clearTimer();
		myContext.closeConnection( false);
		int disconnectCause = ((Integer)event.getInformation()).intValue();
		// Only the low 16 bits of the cause are kept, then OR'd with 0x60000, so a cause of 2
		// gives 0x60002.
		int errorCode = (0x60000|(disconnectCause&0xffff));
		myContext.disconnectionComplete( errorCode);		
		myStateMachine.setNextState( 0);
	}
		
	void eventRecCea( Event event) {
		logger.fine(myContext+" : Handling RecCea event");
		// The timer is cleared before the CEA is checked, so the CEA timeout cannot fire after the
		// answer has arrived.
		myContext.clearTimer();
		if (myContext.processCea( ((MessageEvent)event).getMessage())) {
			myStateMachine.setNextState( 1);			
		}
		else {
			try {
				// A Result-Code equal to DIAMETER_UNKNOWN_PEER closes the connection with argument
				// 3. Other codes, or a Result-Code that cannot be read, close it with false. Every
				// rejected case then arms the reconnect timer.
				if ( ((MessageEvent)event).getMessage().getResultCodeAvp().getAsInt()==myStateMachine.myDiameterStack.getResultCodes().DIAMETER_UNKNOWN_PEER())
					myContext.closeConnection( 3);	
				else
					myContext.closeConnection( false);	
			} 
			catch ( AvpDataException e) {myContext.closeConnection( false);}
			myContext.setTimer( peerManager.reconnectTimer);
			myStateMachine.setNextState( 0);
		}
	}


	void eventConnCer( Event event) {
		logger.fine(myContext+" : Handling ConnCer event");
		// When doElection returns true, the CER's connection is closed and the state does not
		// change: this side goes on waiting for the CEA on its own connection.
		if (myContext.doElection( ((MessageEvent)event).getMessage())) {
			myContext.closeOtherConnection();
			return;
		}
		myContext.useOtherConnection();
		// After switching to the other connection, its CER is processed there. A rejected CER
		// closes that connection and returns to state 0 with the reconnect timer.
		if (!myContext.processCer( ((MessageEvent)event).getMessage())) {
			logger.partial(myContext+" : CER was not accepted. Closing connection...");
			myContext.closeConnection( false);
			myContext.setTimer( peerManager.reconnectTimer);
			myStateMachine.setNextState( 0);
		}
		else {
			logger.partial(myContext+" : CER was accepted");
			// This side answered the CER on the other connection: it is the responder there.
			myStateMachine.setNextState( PeerState.STATE_R_OPEN);
		}
	}

}
