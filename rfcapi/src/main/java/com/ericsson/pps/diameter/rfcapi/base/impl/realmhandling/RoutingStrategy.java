/*
 * Peer selection strategies that setPeerSelectionAlgorithm passes to PeerSelector.createSelector.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

public enum RoutingStrategy {
    PLUGIN,
    FAILOVER,
    ROUND_ROBIN,
    FAILOVER_FALLBACK,
    SESSION_MODULO
}
