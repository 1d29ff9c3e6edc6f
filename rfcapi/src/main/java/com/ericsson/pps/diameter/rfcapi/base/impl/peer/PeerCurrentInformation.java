package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;

/**
 * This class implements information about connected Peer.
 * 
 */
public class PeerCurrentInformation extends PeerInformation {
	/**
	 * Wraps the given PeerInfo in the user-facing PeerInformation type.
	 */
	public PeerCurrentInformation(PeerInfo info) {
		super(info);
	}
}
