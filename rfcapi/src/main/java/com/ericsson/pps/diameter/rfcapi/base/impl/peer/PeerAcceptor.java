package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;

/**
 * Callback contract between a listener and whoever decides on incoming peers: CER validation per
 * connection, and notice when a listener stops.
 */
public interface PeerAcceptor {
	/**
	 * Validate incoming CER.
	 * 
	 * @param connection
	 *            the connection on which is CER received
	 * @param ce
	 *            the received CER message
	 * @return true if this node accepts {@link Peer}
	 */
	boolean acceptPeer(Connection connection, Cer ce);

	/**
	 * Peer Listener was disconnected
	 * 
	 * @param peerListener
	 *            disconnected
	 */
	void listenerDisconnected(final PeerListener peerListener);

}
