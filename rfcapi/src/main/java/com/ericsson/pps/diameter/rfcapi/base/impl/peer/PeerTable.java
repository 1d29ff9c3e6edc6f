package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the peer table. It contains information about all known peers, some of them are connected, some
 * not. Peers are identified by their hostname.
 */
public class PeerTable {
	/**
	 * Keyed by FQDN (the URI host); Hashtable makes each single call synchronized, not compound
	 * ones.
	 */
	private final Map<String, PeerInfo> myPeers = new Hashtable<String, PeerInfo>(5);

	/**
	 * Add a new peer (with status inactive) to the table
	 * 
	 * @param uri Diameter URI associated with the peer (used to determine FQDN)
	 * @param localPort Initiator port for peer - must be unique in the node
	 * @param peer
	 * @param connectAddress FQDN or IP to connect to the peer
	 *
	 * @return new added peer info
	 */
	public PeerInfo addPeer(DiameterUri uri, int localPort, Peer peer, String connectAddress) {
	    String fqdn = uri.getHost();
	    // The check and put are separate calls, so two concurrent adds of one FQDN can each create
	    // a PeerInfo.
	    PeerInfo peerInfo = myPeers.get(fqdn);
		// For an already known FQDN, peer, local port and connect address are ignored; only the
		// URI is replaced.
		if (peerInfo == null) {
            peerInfo = new PeerInfo(uri);
            peerInfo.setPeer(peer);
            peerInfo.setLocalPort(localPort);
            peerInfo.setConnectAddress(connectAddress);
            myPeers.put(fqdn, peerInfo);
		} else if (peerInfo.getDiameterUri() != uri) {
		    peerInfo.setDiameterUri(uri);
		}
		return peerInfo;
	}

	/**
	 * Get peer info based on diameter URI
	 * 
	 * @param uri diameter URI associated with peer
	 * @return peer info associated with URI
	 */
	public PeerInfo getPeerInfoFromURI(DiameterUri uri) {
		return myPeers.get(uri.getHost());
	}

	/**
	 * Remove a peer identified by its hostname from the table
	 */
	public void removePeer(String hostname) {
		myPeers.remove(hostname);
	}

	/**
	 * Get peer info associated with FQDN
	 * 
	 * @param fqdn of the peer
	 * @return peer info associated with FQDN
	 */
	public PeerInfo getPeerInfo(String fqdn) {
		return myPeers.get(fqdn);
	}

	/**
	 * Get all known peer info
	 * 
	 * @return collection of all known peer info
	 */
	public Iterator<PeerInfo> getAllPeerInfo() {
		// Live view of the table; changes during iteration can make it fail.
		return myPeers.values().iterator();
	}

	/**
	 * Get copy of all peer infos (not thread safe)
	 * 
	 * @return copy of all peer infos
	 */
	public List<PeerInfo> getPeerInfoCopy() {
		final List<PeerInfo> peers = new LinkedList<PeerInfo>();
		for (final Iterator<PeerInfo> it = myPeers.values().iterator(); it.hasNext();) {
			peers.add(it.next());
		}
		return peers;
	}
}
