/*
 * Declares one int accessor per Diameter result code, grouped by class from 1xxx information to
 * 5xxx permanent failures, so callers get code numbers through an implementation rather than fixed
 * literals. Draft8ResultCodes returns fixed constants for all of them except
 * DIAMETER_NO_COMMON_SECURITY, which throws, so callers cannot assume every accessor returns a
 * value.
 */
package com.ericsson.pps.diameter.rfcapi.base;

/**
 * Definition of the current result codes in Diameter (RFC 3588 - Diameter Base
 * Protocol).
 * 
 */
public interface ResultCodes
{
    /* Information (1xxx) */
    public abstract int DIAMETER_MULTI_ROUND_AUTH();



    /* Success (2xxx) */
    public abstract int DIAMETER_SUCCESS();
    public abstract int DIAMETER_LIMITED_SUCCESS();

    /* Protocol Errors (3xxx) */
    public abstract int DIAMETER_COMMAND_UNSUPPORTED();
    public abstract int DIAMETER_UNABLE_TO_DELIVER();
    public abstract int DIAMETER_REALM_NOT_SERVED();
    public abstract int DIAMETER_TOO_BUSY();
    public abstract int DIAMETER_LOOP_DETECTED();
    /**
     * In Draft8ResultCodes this returns 3006.
     */
    public abstract int DIAMETER_REDIRECT_INDICATION();
    public abstract int DIAMETER_APPLICATION_UNSUPPORTED();
    public abstract int DIAMETER_INVALID_HDR_BITS();
    public abstract int DIAMETER_INVALID_AVP_BITS();
    public abstract int DIAMETER_UNKNOWN_PEER();
    
    /* Transient Failures (4xxx) */
    public abstract int DIAMETER_AUTHENTICATION_REJECTED();
    public abstract int DIAMETER_OUT_OF_SPACE();
    public abstract int DIAMETER_ELECTION_LOST();

    /* Permanent Failures (5xxx) */
    public abstract int DIAMETER_AVP_UNSUPPORTED();
    public abstract int DIAMETER_UNKNOWN_SESSION_ID();
    public abstract int DIAMETER_AUTHORIZATION_REJECTED();
    public abstract int DIAMETER_INVALID_AVP_VALUE();
    public abstract int DIAMETER_MISSING_AVP();
    public abstract int DIAMETER_RESOURCES_EXCEEDED();
    public abstract int DIAMETER_CONTRADICTING_AVPS();
    public abstract int DIAMETER_AVP_NOT_ALLOWED();
    public abstract int DIAMETER_AVP_OCCURS_TOO_MANY_TIMES();
    public abstract int DIAMETER_UNSUPPORTED_TRANSFORM();
    public abstract int DIAMETER_NO_COMMON_APPLICATION();
    public abstract int DIAMETER_UNSUPPORTED_VERSION();
    public abstract int DIAMETER_UNABLE_TO_COMPLY();
    public abstract int DIAMETER_INVALID_BIT_IN_HEADER();
    /**
     * This is the only accessor without the DIAMETER_ prefix; implementers must use this exact
     * name.
     */
    public abstract int INVALID_AVP_LENGTH();
    public abstract int DIAMETER_INVALID_MESSAGE_LENGTH();
    public abstract int DIAMETER_INVALID_AVP_BIT_COMBO();
    /**
     * Draft8ResultCodes throws IllegalStateException here instead of returning a code, so callers
     * need to guard this call in that mode.
     */
    public abstract int DIAMETER_NO_COMMON_SECURITY();

}
