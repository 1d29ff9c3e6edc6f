/*
 * Holds the routing table from realm to Route in two maps: exact realms in a HashMap and wildcard
 * realms in a TreeMap ordered longest text first. Adding builds the key with
 * WildcardSupportedRealmKey, whose flag picks the map, then either creates a Route and handler
 * through RealmHandler.createRealmHandler or adds the peer to the handler already present for that
 * application id. Lookups take the realm as given, try the exact map, then scan wildcard keys for
 * the first suffix match, and let Route fall back to its default handler. Removal empties handlers
 * of their peers before dropping them.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.RouteInformation;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RealmRoutes {

    private final Map<RealmKey, Route> myRoutes = new HashMap<RealmKey, Route>();

    // Longest wildcard realms first, so the most specific match wins
    private final Map<RealmKey, Route> wildcardRoutes = new TreeMap<RealmKey, Route>(
            new Comparator<RealmKey>() {
                // TreeMap treats a compare result of 0 as the same key, so equal lengths fall back
                // to text order to keep distinct realms apart. Example: o1 b.example.com (13
                // chars) and o2 example.com (11) give 11 - 13 = -2, so the longer key sorts first.
                public int compare(RealmKey o1, RealmKey o2) {
                    int diff = o2.getLength() - o1.getLength();
                    if (diff != 0) {
                        return diff;
                    }
                    return o1.toString().compareTo(o2.toString());
                }
            });

    private final DiameterStack myDiameterStack;

    private final DiameterLogger logger = DiameterLogger
            .getLogger("com.ericsson.pps.diameter.rfcapi.base");

    /**
     * Constructor
     * 
     * @param diameterStack
     */
    public RealmRoutes(DiameterStack diameterStack) {
        this.myDiameterStack = diameterStack;
    }

    public void addRealmRoute(String realm, int applicationId,
            int applicationIdMask, String destHost) {
        addRealmRoute(realm, applicationId, destHost);
    }

    public void addRealmRoute(String realm, int applicationId, String destHost) {
        addRealmRoute(realm, applicationId, destHost, 1);
    }

    public void addRealmRoute(String realm, int applicationId,
            int applicationIdMask, String destHost, int type) {
        addRealmRoute(realm, applicationId, destHost, type);
    }

    public void addRealmRoute(String realm, int applicationId,
            String destHost, int type) {

        // A null realm is ignored, and so is a null host except for type 0.
        if (realm == null || (destHost == null && type != 0)) {
            return;
        }

        RealmKey key = new WildcardSupportedRealmKey(realm);

        Map<RealmKey, Route> map = getRoutesMap(key);

        // The first route for a key creates the Route and its handler. Later calls use
        // getTrueRoute, which has no default fallback, so a new application id gets its own
        // handler while a known one only gains the peer and type is ignored. Example: (r, 4, A)
        // then (r, 4, B) gives one handler with A and B, and (r, 5, C) adds a second handler.
        Route myRoute = map.get(key);
        if (myRoute == null) {
            RealmHandler realmHandler = RealmHandler.createRealmHandler(
                    myDiameterStack, type, realm, applicationId
                            & 0xFFFFFFFF, destHost);
            myRoute = new Route();
            myRoute.addRoute(realm, applicationId, realmHandler);
            map.put(key, myRoute);
        } else {
            RealmHandler realmHandler = myRoute.getTrueRoute(applicationId);
            if (realmHandler == null) {
                myRoute.addRoute(realm, applicationId,
                        RealmHandler.createRealmHandler(myDiameterStack, type,
                                realm, applicationId & 0xFFFFFFFF, destHost));
            } else {
                realmHandler.addPeer(destHost);
            }
        }

    }

    /**
     * WildcardSupportedRealmKey sets the flag that picks the map; a plain RealmKey never does.
     */
    private Map<RealmKey, Route> getRoutesMap(RealmKey key) {
        if (key.isWildcard()) {
            return wildcardRoutes;
        }
        return myRoutes;
    }

    /**
     * Not supported; always returns null.
     * 
     * @param realm
     * @param applicationId
     * @param applicationIdMask
     * @return null
     */
    public String[] getRealmRoutes(String realm, int applicationId,
            int applicationIdMask) {
        return null;
    }

    /**
     * Returns the realm handler for the realm.
     * 
     * @param realm
     * @param applicationId
     * @param applicationIdMask
     * @return RealmHandler
     */
    public RealmHandler getRealmHandler(String realm, int applicationId,
            int applicationIdMask) {
        return getRealmHandler(realm, applicationId);
    }

    /**
     * Returns the realm handler for the realm.
     * 
     * @param realm
     * @param applicationId
     * @return RealmHandler
     */
    public RealmHandler getRealmHandler(String realm, int applicationId) {
        // Lookup keys are plain RealmKey with the realm text unchanged; they equal stored keys
        // whose text matches.
        return getRealmHandler(new RealmKey(realm), applicationId);
    }

    /**
     * Returns the realm handler for the realm.
     * 
     * @param realm
     * @param applicationId
     * @param applicationIdMask
     * @return RealmHandler
     */
    public RealmHandler getRealmHandler(byte[] realm, int applicationId,
            int applicationIdMask) {
        return getRealmHandler(realm, applicationId);
    }

    /**
     * Returns the realm handler for the realm.
     * 
     * @param realm
     * @param applicationId
     * @return RealmHandler
     */
    public RealmHandler getRealmHandler(byte[] realm, int applicationId) {
        return getRealmHandler(new RealmKey(realm), applicationId);
    }

    /**
     * Returns the realm handler for the realm, or null if no route matches.
     * 
     * @param realm
     * @param applicationId
     * @return RealmHandler
     */
    private RealmHandler getRealmHandler(RealmKey realm, int applicationId) {

        // Route.getRoute may still return null when the id has no handler and no default is set.
        Route myRoute = findRoute(realm);
        if (null == myRoute) {
            if (logger.isDebugLevel()) {
                logger.debug("No DEFAULT_ROUTE Found");
            }
            return null;
        }

        return myRoute.getRoute(applicationId);
    }

    /**
     * Removes all routes to a realm.
     * 
     * @param realm
     * @param applicationId
     * @param applicationIdMask
     */
    public void removeRealmRoute(String realm, int applicationId,
            int applicationIdMask) {
        removeRealmRoute(realm, applicationId);
    }

    /**
     * Removes all routes to a realm.
     * 
     * @param realm
     * @param applicationId
     */
    public void removeRealmRoute(String realm, int applicationId) {
        RealmKey key = new WildcardSupportedRealmKey(realm);
        Map<RealmKey, Route> map = getRoutesMap(key);
        // Each handler of the removed Route is emptied of peers, which also removes them from the
        // handlers' selectors.
        Route myRoute = map.remove(key);

        if (myRoute != null) {
            myRoute.removeAllRoutes();
        }
    }

    /**
     * Removes one peer from the route for realm and applicationId.
     * 
     * @param realm
     * @param applicationId
     * @param applicationIdMask
     * @param destHost
     */
    public void removeRealmRoute(String realm, int applicationId,
            int applicationIdMask, String destHost) {
        removeRealmRoute(realm, applicationId, destHost);
    }

    /**
     * Removes one peer from the route for realm and applicationId.
     * 
     * @param realm
     * @param applicationId
     * @param destHost
     */
    public void removeRealmRoute(String realm, int applicationId,
            String destHost) {
        RealmKey key = new WildcardSupportedRealmKey(realm);
        Map<RealmKey, Route> map = getRoutesMap(key);
        Route myRoute = map.get(key);

        if (myRoute != null) {
            // getTrueRoute finds only the handler for this exact id, or the default for -1; the
            // Route and handler stay in place even after the last peer goes.
            RealmHandler realmHandler = myRoute.getTrueRoute(applicationId);
            if (realmHandler != null) {
                realmHandler.removePeer(destHost);
            }
        }
    }

    /**
     * Removes all routes to all realms.
     */
    public void removeAllRealmRoutes() {
        removeAllRoutesFromMap(myRoutes);
        removeAllRoutesFromMap(wildcardRoutes);
    }

    private void removeAllRoutesFromMap(Map<RealmKey, Route> map) {
        for (Iterator<Route> i = map.values().iterator(); i.hasNext();) {
            Route myRoute = i.next();
            myRoute.removeAllRoutes();
            // Handlers are emptied before the entry is removed through the iterator, the permitted
            // way to delete while iterating.
            i.remove();
        }
    }

    public void setOwnRealmHandler(String realm, RequestMessageListener listener) {

        // Installs an OwnRealmHandler as the default (-1) handler under a plain RealmKey in the
        // exact map, replacing any Route stored for that realm text.
        Route ownRoute = new Route();
        ownRoute.addRoute(realm, -1, new OwnRealmHandler(myDiameterStack,
                realm, -1L, "", listener));
        RealmKey key = new RealmKey(realm);
        myRoutes.put(key, ownRoute);

    }

    public RouteInformation[] getAllRoutes() {

        // Exact routes come first in HashMap order, then wildcard routes longest first.
        List<RouteInformation> thisRoutes = new LinkedList<RouteInformation>();

        getAllRoutesAndAddToList(myRoutes, thisRoutes);
        getAllRoutesAndAddToList(wildcardRoutes, thisRoutes);

        return thisRoutes.toArray(new RouteInformation[thisRoutes.size()]);

    }

    private void getAllRoutesAndAddToList(Map<RealmKey, Route> map,
            List<RouteInformation> thisRoutes) {
        for (Route route : map.values()) {
            route.getRoutes(thisRoutes);
        }
    }

    private Route findRoute(RealmKey realm) {
        // An exact match wins outright. Otherwise the first wildcard key, longest first, that the
        // realm ends with is used: realm a.b.example.com with keys b.example.com and example.com
        // matches b.example.com. Null is returned if none match.
        Route myRoute = myRoutes.get(realm);
        if (null != myRoute) {
            return myRoute;
        }

        String rawRealm = realm.toString();
        int length = rawRealm.length();

        for (Map.Entry<RealmKey, Route> entry : wildcardRoutes.entrySet()) {
            RealmKey key = entry.getKey();
            // The length test skips keys longer than the realm, which cannot be its suffix.
            if (key.getLength() <= length
                    && rawRealm.endsWith(key.toString())) {
                myRoute = entry.getValue();
                break;
            }
        }

        return myRoute;
    }

}
