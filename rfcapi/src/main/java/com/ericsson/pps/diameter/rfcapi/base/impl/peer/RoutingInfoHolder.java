/*
 * Holds an immutable routing key made of an application id and an optional destination realm, for
 * use in hashed lookups. Every constructor ends in the (long, String) one, and a null realm stands
 * for no realm.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;

public class RoutingInfoHolder {

    private final long applicationId;

    private final String destinationRealm;

    public RoutingInfoHolder(ApplicationId applicationId) {
        this(applicationId.getApplicationId(), null);
    }

    public RoutingInfoHolder(long applicationId) {
        this(applicationId, null);
    }

    public RoutingInfoHolder(ApplicationId applicationId, String destinationRealm) {
        this(applicationId.getApplicationId(), destinationRealm);
    }

    /**
     * The other three constructors delegate here, so these two final fields are the only state.
     */
    public RoutingInfoHolder(long applicationId, String destinationRealm) {
        this.applicationId = applicationId;
        this.destinationRealm = destinationRealm;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getDestinationRealm() {
        return destinationRealm;
    }

    /*
     * A plain holder is never a wildcard
     */
    boolean isWildcard() {
        return false;
    }

    public boolean equals(Object o) {
        if (o instanceof RoutingInfoHolder) {
            RoutingInfoHolder r = (RoutingInfoHolder) o;
            if (applicationId == r.getApplicationId()) {
                // Ids must match, and realms must be both null or equal strings, so null and "x"
                // differ.
                return equalsWithNull(destinationRealm, r.getDestinationRealm());
            }
        }
        return false;
    }

    private boolean equalsWithNull(String obj1, String obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 != null && obj2 != null) {
            return obj1.equals(obj2);
        }
        return false;
    }

    public int hashCode() {
        // A null realm hashes as 1, so equal holders get equal hashes; for example, realm null and
        // id 4 give 1*31+4 = 35.
        int hash = (destinationRealm == null ? 1 : destinationRealm.hashCode());
        hash = hash * 31 + (Long.valueOf(applicationId)).hashCode();
        return hash;
    }

    public String toString() {
        // With no realm this prints, for example, "null/4".
        return destinationRealm + "/" + applicationId;
    }
}
