package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

/**
 * Interface to be implemented for handling the caching of destination peer for
 * redirect (RFC 3588). Used by the Diameter API for changing the destination
 * realm and host to the cached redirect host.
 * 
 */
public interface RedirectHandler
{
    /**
     * No caching of the redirect.
     */
    public static final int DONT_CASH = 0;
    /**
     * Same value as DONT_CASH; both mean the redirect is not cached.
     */
    public static final int DONT_CACHE = 0;
    
    /**
     * Applies to messages matching a redirected session.
     */
    public static final int ALL_SESSION = 1;

    /**
     * Applies to messages matching a redirected realm.
     */
    public static final int ALL_REALM = 2;

    /**
     * Applies to messages matching a redirected realm and application.
     */
    public static final int REALM_AND_APPLICATION = 3;

    /**
     * Applies to messages matching a redirected application.
     */
    public static final int ALL_APPLICATION = 4;

    /**
     * Applies to messages matching a redirected host.
     */
    public static final int ALL_HOST = 5;
    /**
     * Has no description; its value 6 comes after ALL_HOST.
     */
    public static final int ALL_USER = 6;

    /**
     * Checks and optionally changes a request according to the chosen caching
     * method
     * 
     * @param aRequest
     *            the request to be sent
     */
    public void checkAndModifyRequest(DiameterMessage aRequest);

    /**
     * Handling of an answer with Result-Code REDIRECT_INDICATION
     * 
     * @param aRequest
     *            the original request of the transaction
     * @param aRedirectAnswer
     *            the redirect indication message
     * 
     * @return true if the transaction is to be reattempted
     */
    public boolean handleRedirectAnswer(DiameterMessage aRequest, DiameterMessage aRedirectAnswer);
    
}
