/*
 * Realm key holding the realm as trimmed by WildcardUtil, plus whether the untrimmed text is a
 * wildcard; RealmRoutes uses that flag to choose its map.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.util.WildcardUtil;

public class WildcardSupportedRealmKey extends RealmKey {

    private final boolean isWildcard;

    public WildcardSupportedRealmKey(String realm) {
        super(WildcardUtil.trimWildcard(realm));
        this.isWildcard = WildcardUtil.isWildcard(realm);
    }

    @Override
    boolean isWildcard() {
        return isWildcard;
    }

}
