/*
 * Holds the realm handlers for one realm: one per application id plus a default handler stored
 * under id -1. getRoute resolves an id with fallback to the default. getTrueRoute returns only an
 * exact match, which RealmRoutes uses when adding and removing peers. The class also empties its
 * handlers on removal and reports its routes as RouteInformation.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.RouteInformation;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class Route {

    private RealmHandler myDefaultHandler = null;

    /**
     * Application-specific handlers; id -1 is never stored here, it goes to myDefaultHandler.
     */
    private final Map<Integer, RealmHandler> myRoutes = new HashMap<Integer, RealmHandler>();

    /**
     * Constructor
     * 
     */
    public Route() {
    }

    /**
     * Constructor
     * 
     * @param defaultHandler
     */
    public Route(RealmHandler defaultHandler) {
        this.myDefaultHandler = defaultHandler;
    }

    public void addRoute(String realm, int applicationId,
            int applicationIdMask, RealmHandler realmHandler) {
        addRoute(realm, applicationId, realmHandler);
    }

    public void addRoute(String realm, int applicationId,
            RealmHandler realmHandler) {
        // Adding for an id that already has a handler replaces it without removing that handler's
        // peers.
        if (applicationId == -1) {
            myDefaultHandler = realmHandler;
        } else {
            myRoutes.put(applicationId, realmHandler);
        }
    }

    public RealmHandler getRoute(int applicationId, int applicationIdMask) {
        return getRoute(applicationId);
    }

    public RealmHandler getRoute(int applicationId) {
        // If no application specified get default
        if (applicationId == -1) {
            return myDefaultHandler;
        }
        
        // If don't have any application specific routes default is ok
        if(myRoutes.isEmpty()){
            return myDefaultHandler;
        }
        
        // Try to get a realm handler based on application
        RealmHandler realmHandler = getRealmHandler(applicationId);
        
        // If realm handler does not exist try default 
        if(null == realmHandler){
            return myDefaultHandler;
        }

        // There is a specific (application) realm handler 
        return realmHandler;
    }

    @Deprecated
    public RealmHandler getTrueRoute(int applicationId, int applicationIdMask) {
        return getTrueRoute(applicationId);
    }

    public RealmHandler getTrueRoute(int applicationId) {
        // No fallback here: an id with no entry gives null even when a default exists.
        if (applicationId == -1) {
            return myDefaultHandler;
        }

        else {
            return getRealmHandler(applicationId);
        }
    }

    private RealmHandler getRealmHandler(int id) {
        return myRoutes.get(id);
    }

    public void removeAllRoutes() {
        // Every handler's peers are removed, then the map is cleared; the default handler
        // reference stays set, now without peers.
        Iterator handlers = myRoutes.values().iterator();
        while (handlers.hasNext()) {
            RealmHandler h = (RealmHandler) handlers.next();
            h.removeAllPeers();
        }
        if (null != myDefaultHandler) {
            myDefaultHandler.removeAllPeers();
        }
        myRoutes.clear();

    }

    public void getRoutes(List<RouteInformation> thisRoutes) {

        // OwnRealmHandler defaults are left out of the report; other defaults are listed with
        // application id -1, followed by one entry per specific id.
        if (myDefaultHandler != null
                && !(myDefaultHandler instanceof OwnRealmHandler)) {
            thisRoutes.add(createRouteInformation(myDefaultHandler, -1));
        }

        for (Map.Entry<Integer, RealmHandler> routeEntry : myRoutes.entrySet()) {
            thisRoutes
                    .add(createRouteInformation(routeEntry.getKey(), routeEntry
                            .getValue()));
        }
    }

    private RouteInformation createRouteInformation(Integer applicationId,
            RealmHandler rh) {
        // Unboxes the map key and forwards to the handler-first overload.
        return createRouteInformation(rh, applicationId);
    }

    private RouteInformation createRouteInformation(RealmHandler rh,
            int applicationId) {

        return new RouteInformation(rh.getRealm(), applicationId,
                getPeerInformationArray(rh));

    }

    private PeerInformation[] getPeerInformationArray(RealmHandler rh) {
        return getPeerInformationArray(getPeerList(rh));
    }

    private PeerInformation[] getPeerInformationArray(
            List<PeerInformation> peerList) {
        return peerList
                .toArray(new PeerInformation[peerList.size()]);

    }

    private List<PeerInformation> getPeerList(RealmHandler rh) {
        List<PeerInformation> peerList = new LinkedList<PeerInformation>();
        // One PeerInformation per peer in the handler's table, in the Hashtable's iteration order.
        for (PeerInfo peerInfo : rh.getPeers().values()) {
            peerList.add(peerInfo.getPeerInformation());
        }
        return peerList;
    }

}
