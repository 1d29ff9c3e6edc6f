/*
 * Key for realm lookup tables that compares, hashes and prints by its realm text alone; byte-array
 * realms are decoded as UTF-8 first.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling;

import java.io.UnsupportedEncodingException;

class RealmKey {

    protected final String myRealmKey;
    
    private static final String STRING_ENCODING = "UTF-8";
    
    public RealmKey(byte[] realm) {
    	this(getKeyAsString(realm));
    }

    public RealmKey(String realm) {
        this.myRealmKey = realm;
    }

   
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rather than an exact class check lets a WildcardSupportedRealmKey equal a
        // plain RealmKey with the same text, which RealmRoutes relies on when it stores with one
        // and looks up with the other.
        if (!(obj instanceof RealmKey)) {
            return false;
        }
        return myRealmKey.equals(((RealmKey) obj).myRealmKey);
    }

    public int getLength() {
        return myRealmKey.length();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return myRealmKey.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return myRealmKey;
    }

    boolean isWildcard() {
        return false;
    }
    
    private static String getKeyAsString(byte[] key) {
        String ret=null;
        try {
            ret= new String(key, STRING_ENCODING);
        } catch (UnsupportedEncodingException ue) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            ret=new String(key);
        }
        return ret;
    }

}
