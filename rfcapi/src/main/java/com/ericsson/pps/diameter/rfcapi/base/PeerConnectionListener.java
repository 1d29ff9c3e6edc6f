package com.ericsson.pps.diameter.rfcapi.base;

/**
 * Interface for implementing classes reacting to peer connections, peer
 * disconnections and a diameter users definition or removal of a peer.
 */
public interface PeerConnectionListener
{
    /**
     * <pre>
     *  The peer is disconnected due to a sent DPR
     * </pre>
     */
    public static final int REASON_SENT_DPR = 0;

    /**
     * <pre>
     *  The peer is disconnected due to a received DPR
     * </pre>
     */
    public static final int REASON_RECEIVED_DPR = 1;

    /**
     * <pre>
     *  The connection is broken unexpectedly 
     * </pre>
     */
    public static final int REASON_LINK_FAILURE = 2;

    /**
     * The peer is not accepted as client of multiplexer
     */
    public static final int RESAON_NOT_ACCEPTED = 3;
    /**
     * Has the same value as RESAON_NOT_ACCEPTED, so either name matches the same disconnect
     * reason.
     */
    public static final int REASON_NOT_ACCEPTED = 3;

    /**
     * <pre>
     *  used when the peer is intentionally shutdown
     * </pre>
     */
    public static final int DPR_CAUSE_REBOOTING = 0;

    /**
     * <pre>
     *  used when the peer's internal condition  prevents it from maintaining
     * an existing connection
     * </pre>
     */
    public static final int DPR_CAUSE_BUSY = 1;

    /**
     * <pre>
     *  used when the peer does not want to keep the connection to the other peer
     * </pre>
     */
    public static final int DPR_CAUSE_DO_NOT_WANT_TO_TALK_TO_YOU = 2;

    /**
     * This method will be called when a peer disconnects
     * 
     * @param theName
     *            name of connected peer
     * @param theDisconnectReason
     *            why the peer disconnects
     * @param lastCause
     *            indicates the cause of the disconnection.
     */
    public void peerDisconnected(final String theName, final int theDisconnectReason, final int lastCause);

    /**
     * This method will be called when a peer configuration is removed
     * 
     * @param theName
     *            name of configured peer
     */
    public void peerRemoved(final String theName);

    /**
     * This method will be called when a peer configuration is added
     * 
     * @param theName
     *            name of defined peer
     * @param theAutoconnectFlag
     *            information if the connection will be reestablished if the
     *            peer intentionally disconnect
     */
    public void peerAdded(final String theName, final boolean theAutoconnectFlag);

    /**
     * This method will be called when a peer connects
     * 
     * @param theName
     *            name of connected peer
     */
    public void peerConnected(final String theName);
}
