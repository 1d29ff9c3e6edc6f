/*
 * Keeps an array of route strings for each combination of realm, application id and vendor id.
 * Callers can add or remove single routes, or replace the whole array. Each lookup builds a fresh
 * RealmKey, so keys match by value.
 */
package com.ericsson.pps.diameter.api.base;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A class for internal use to keep track of routes and realms configured for an
 * application.
 * 
 */
public class RealmRoutes {

	HashMap myRoutes = new HashMap(5);

	static protected class RealmKey {

		public RealmKey(String r, int a, int v) {
			realm = r;
			applicationId = a;
			vendorId = v;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof RealmKey))
				return false;

			RealmKey rh = (RealmKey) obj;
			return (rh.realm.equals(realm) && rh.applicationId == applicationId && rh.vendorId == vendorId);
		}

		/**
		 * Only the realm is hashed, which stays consistent with equals because equal keys share a
		 * realm; keys that differ only in their ids fall into the same bucket and equals tells
		 * them apart.
		 */
		public int hashCode() {
			return realm.hashCode();
		}

		String realm;

		int applicationId;

		int vendorId;

	}

	/**
	 * A null realm or route is ignored, and a route already in the list is not added again.
	 * Otherwise the array is copied into one a slot longer, so {"a","b"} plus "c" becomes
	 * {"a","b","c"}.
	 */
	public void addRealmRoute(String realm, int applicationId, int vendorId, String route) {
		if (realm == null || route == null)
			return;

		RealmKey key = new RealmKey(realm, applicationId, vendorId);
		String[] r = (String[]) myRoutes.get(key);
		if (r == null) {
			r = new String[1];
			r[0] = route;
			myRoutes.put(key, r);
		} else {
			for (int i = 0; i < r.length; i++) {
				if (r[i].equals(route)) {
					return;
				}
			}
			String[] tmp = r;
			r = new String[tmp.length + 1];
			for (int i = 0; i < tmp.length; i++) {
				r[i] = tmp[i];
			}
			r[tmp.length] = route;
			myRoutes.put(key, r);
		}
	}

	public void setRealmRoute(String realm, int applicationId, int vendorId, String[] routes) {
		if (realm == null || routes == null)
			return;

		RealmKey key = new RealmKey(realm, applicationId, vendorId);
		// The map holds the caller's own array reference, so later changes the caller makes to
		// that array show up in lookups.
		myRoutes.put(key, routes);
	}

	public String[] getRealmRoutes(String realm, int applicationId, int vendorId) {
		RealmKey key = new RealmKey(realm, applicationId, vendorId);
		return (String[]) myRoutes.get(key);
	}

	public void removeRealmRoute(String realm, int applicationId, int vendorId) {
		RealmKey key = new RealmKey(realm, applicationId, vendorId);
		myRoutes.remove(key);
	}

	public boolean isPeerInAnyRoute(String peer) {
		String[] peer_routes = null;
		boolean peer_found = true;
		// Go through all route collections.
		Iterator iter = myRoutes.keySet().iterator();
		while (iter.hasNext()) {
			peer_routes = (String[]) myRoutes.get(iter.next());
			// Got the route collection now go through its peers
			for (int i = 0; i < peer_routes.length; i++) {
				if (peer.equals(peer_routes[i])) {
					peer_found = false;
				}
			}
		}
		return peer_found;
	}

	public void removeRealmRoute(String realm, int applicationId, int vendorId, String route) {
		RealmKey key = new RealmKey(realm, applicationId, vendorId);
		String[] r = (String[]) myRoutes.get(key);
		String[] tmp = null;
		int i, j, k;

		boolean found = false;

		if (r == null) {
			return;
		}

		for (i = 0; i < r.length; i++) {
			if (r[i].equals(route)) {
				found = true;
				break;
			}
		}

		if (!found) {
			return;
		}

		// Removing the only route drops the key entirely, so getRealmRoutes then returns null
		// rather than an empty array. Otherwise {"a","b"} minus "a" leaves {"b"}.
		if (r.length == 1) {
			removeRealmRoute(realm, applicationId, vendorId);
			return;
		}

		k = 0;
		tmp = new String[r.length - 1];

		for (i = 0; i < r.length; i++) {
			if (!r[i].equals(route)) {
				tmp[k++] = r[i];
			}
		}

		myRoutes.put(key, tmp);
	}

}
