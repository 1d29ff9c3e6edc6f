package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a hashtable of a domain's peers, keyed by the host
 * name of the peer.
 * 
 */
public class PeerTable {

  /**
   * Holds the domain's peers.
   */
  Hashtable myPeers;

  /**
   * The logger for the class.
   */
  DiameterLogger logger;

  /**
   * Instantiate the table and setup the necessary logistics
   */
  public PeerTable() {
    // initially, there are few peers to connect to
    myPeers = new Hashtable(5);

    // instantiate the logger
    logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
  }

  /**
   * Adds a peer to the list. The peer is added using the host name of its
   * URI.
   */
  public PeerInfo addPeer(String uri, boolean initiatesConnection,
      int localPort, Peer peer) throws URISyntaxException,
      UnknownServiceException {
    // we convert and get the actual host name
    String peerHost = Peer.getValidUri(uri).getHost();

    // check if the peer is instantiated. If so, we just return the peer
    PeerInfo info = (PeerInfo) myPeers.get(peerHost);
    // An existing entry is returned unchanged: the initiatesConnection flag, peer and localPort
    // from this call are ignored for an already known host.
    if (info == null) {
      // create a new PeerInfo to represent the peer
      info = new PeerInfo(uri, initiatesConnection);
      // set the Peer reference also
      info.setPeer(peer);
      // set the local port
      info.setLocalPort(localPort);
      // add the peer to the table
      myPeers.put(peerHost, info);
    }

    return info;
  }

  /**
   * Retrieves a managed peer from the table using the host name of the URI.
   */
  public PeerInfo getPeerInfoFromURI(String uri) {
    // A malformed or unsupported URI gives null, the same result as an unknown host.
    try {
      // we convert and get the actual host name
      String peerHost = Peer.getValidUri(uri).getHost();
      return (PeerInfo) myPeers.get(peerHost);
    } catch (URISyntaxException e) {
      // invalid URI - no peer
    } catch (UnknownServiceException e) {
      // invalid URI - no peer
    }
    return null;
  }

  /**
   * Removes a peer from the table
   */
  public void removePeer(String peerName) {
    // The key must be the bare host name, because the table is keyed by the URI host rather than
    // the full URI.
    myPeers.remove(peerName);
  }

  /**
   * Retrieves the PeerInfo belonging to the peer.
   */
  public PeerInfo getPeerInfo(String peerName) {
    return (PeerInfo) myPeers.get(peerName);
  }

  /**
   * Retrieves an iterator of all the peers in the internal arrays.
   */
  public Iterator getAllPeerInfo() {
    // The returned iterator is backed by the live table, so adding or removing peers while
    // iterating can make it fail.
    return myPeers.values().iterator();
  }

  /**
   * Retrieves an copy of a list of all the peers.
   */
  public List getPeerInfoCopy() {
    // A snapshot list lets callers iterate while the table changes; the PeerInfo objects
    // themselves are shared, not copied.
    List copyOfPeers = new LinkedList();

    Iterator peers = getAllPeerInfo();
    while (peers.hasNext()) {
      copyOfPeers.add(peers.next());
    }
    return copyOfPeers;
  }
}
