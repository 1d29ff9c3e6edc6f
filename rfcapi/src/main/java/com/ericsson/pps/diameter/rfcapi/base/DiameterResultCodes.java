/*
 * Maps the Diameter base result codes to int values through the ResultCodes interface, and to
 * short English texts through a static lookup. The private constants are the single source for
 * both. Every accessor except DIAMETER_UNSUPPORTED_TRANSFORM returns one of them, and
 * getResultCodeDetails switches on the same names, so a code got from an accessor always has its
 * own text. The accessors are final instance methods reached through a ResultCodes instance, while
 * the text lookup is static and needs no instance.
 */
package com.ericsson.pps.diameter.rfcapi.base;

/**
 * Result codes of the Diameter Base Protocol, RFC 3588.
 * 
 */
public class DiameterResultCodes implements ResultCodes
{
    /**
     * These are compile-time constants, as Java requires of switch case labels, which is why
     * getResultCodeDetails can name them directly. The values group by leading digit: 1001; 2001
     * to 2002; 3001 to 3010; 4001 to 4003; and 5001 to 5017. Each value must stay distinct, since
     * duplicate case labels do not compile.
     */
    private static final int DIAMETER_MULTI_ROUND_AUTH = 1001;
    private static final int DIAMETER_SUCCESS = 2001;
    private static final int DIAMETER_LIMITED_SUCCESS = 2002;
    private static final int DIAMETER_COMMAND_UNSUPPORTED = 3001;
    private static final int DIAMETER_UNABLE_TO_DELIVER = 3002;
    private static final int DIAMETER_REALM_NOT_SERVED = 3003;
    private static final int DIAMETER_TOO_BUSY = 3004;
    private static final int DIAMETER_LOOP_DETECTED = 3005;
    private static final int DIAMETER_REDIRECT_INDICATION = 3006;
    private static final int DIAMETER_APPLICATION_UNSUPPORTED = 3007;
    private static final int DIAMETER_INVALID_HDR_BITS = 3008;
    private static final int DIAMETER_INVALID_AVP_BITS = 3009;
    private static final int DIAMETER_UNKNOWN_PEER = 3010;
    private static final int DIAMETER_AUTHENTICATION_REJECTED = 4001;
    private static final int DIAMETER_OUT_OF_SPACE = 4002;
    private static final int DIAMETER_ELECTION_LOST = 4003;
    private static final int DIAMETER_AVP_UNSUPPORTED = 5001;
    private static final int DIAMETER_UNKNOWN_SESSION_ID = 5002;
    private static final int DIAMETER_AUTHORIZATION_REJECTED = 5003;
    private static final int DIAMETER_INVALID_AVP_VALUE = 5004;
    private static final int DIAMETER_MISSING_AVP = 5005;
    private static final int DIAMETER_RESOURCES_EXCEEDED = 5006;
    private static final int DIAMETER_CONTRADICTING_AVPS = 5007;
    private static final int DIAMETER_AVP_NOT_ALLOWED = 5008;
    private static final int DIAMETER_AVP_OCCURS_TOO_MANY_TIMES = 5009;
    private static final int DIAMETER_NO_COMMON_APPLICATION = 5010;
    private static final int DIAMETER_UNSUPPORTED_VERSION = 5011;
    private static final int DIAMETER_UNABLE_TO_COMPLY = 5012;
    private static final int DIAMETER_INVALID_BIT_IN_HEADER = 5013;
    private static final int DIAMETER_INVALID_AVP_LENGTH = 5014;
    private static final int DIAMETER_INVALID_MESSAGE_LENGTH = 5015;
    private static final int DIAMETER_INVALID_AVP_BIT_COMBO = 5016;
    private static final int DIAMETER_NO_COMMON_SECURITY = 5017;

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_MULTI_ROUND_AUTH()
    {
        // Returns 1001. Like every accessor here it is final, so a subclass cannot change the
        // value a ResultCodes caller gets, and it reads the same constant the text lookup uses.
        return DIAMETER_MULTI_ROUND_AUTH;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_SUCCESS()
    {
        // Returns 2001, one of only two codes in the 2xxx group, the other being
        // DIAMETER_LIMITED_SUCCESS with 2002.
        return DIAMETER_SUCCESS;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_LIMITED_SUCCESS()
    {
        return DIAMETER_LIMITED_SUCCESS;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_COMMAND_UNSUPPORTED()
    {
        return DIAMETER_COMMAND_UNSUPPORTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNABLE_TO_DELIVER()
    {
        return DIAMETER_UNABLE_TO_DELIVER;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_REALM_NOT_SERVED()
    {
        return DIAMETER_REALM_NOT_SERVED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_TOO_BUSY()
    {
        return DIAMETER_TOO_BUSY;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_LOOP_DETECTED()
    {
        return DIAMETER_LOOP_DETECTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_REDIRECT_INDICATION()
    {
        return DIAMETER_REDIRECT_INDICATION;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_APPLICATION_UNSUPPORTED()
    {
        return DIAMETER_APPLICATION_UNSUPPORTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_HDR_BITS()
    {
        return DIAMETER_INVALID_HDR_BITS;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_AVP_BITS()
    {
        return DIAMETER_INVALID_AVP_BITS;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNKNOWN_PEER()
    {
        // Returns 3010, the highest of the 3xxx group; a new 3xxx constant would need both an
        // accessor and a case in getResultCodeDetails to get its own text.
        return DIAMETER_UNKNOWN_PEER;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_AUTHENTICATION_REJECTED()
    {
        return DIAMETER_AUTHENTICATION_REJECTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_OUT_OF_SPACE()
    {
        return DIAMETER_OUT_OF_SPACE;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_ELECTION_LOST()
    {
        return DIAMETER_ELECTION_LOST;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_AVP_UNSUPPORTED()
    {
        return DIAMETER_AVP_UNSUPPORTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNKNOWN_SESSION_ID()
    {
        return DIAMETER_UNKNOWN_SESSION_ID;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_AUTHORIZATION_REJECTED()
    {
        return DIAMETER_AUTHORIZATION_REJECTED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_AVP_VALUE()
    {
        return DIAMETER_INVALID_AVP_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_MISSING_AVP()
    {
        return DIAMETER_MISSING_AVP;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_RESOURCES_EXCEEDED()
    {
        return DIAMETER_RESOURCES_EXCEEDED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_CONTRADICTING_AVPS()
    {
        return DIAMETER_CONTRADICTING_AVPS;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_AVP_NOT_ALLOWED()
    {
        return DIAMETER_AVP_NOT_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_AVP_OCCURS_TOO_MANY_TIMES()
    {
        return DIAMETER_AVP_OCCURS_TOO_MANY_TIMES;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNSUPPORTED_TRANSFORM()
    {
        // There is no constant and no switch case for this one, so instead of returning a value it
        // throws IllegalStateException; any caller reaching it through ResultCodes gets that
        // exception rather than a number.
        throw new IllegalStateException("No UNSUPPORTED_TRANSFORM error message in RFC 3588");
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_NO_COMMON_APPLICATION()
    {
        return DIAMETER_NO_COMMON_APPLICATION;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNSUPPORTED_VERSION()
    {
        return DIAMETER_UNSUPPORTED_VERSION;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_UNABLE_TO_COMPLY()
    {
        return DIAMETER_UNABLE_TO_COMPLY;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_BIT_IN_HEADER()
    {
        return DIAMETER_INVALID_BIT_IN_HEADER;
    }

    /**
     * {@inheritDoc}
     */
    public final int INVALID_AVP_LENGTH()
    {
        // Returns 5014, which getResultCodeDetails maps to "Invalid AVP length".
        return DIAMETER_INVALID_AVP_LENGTH;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_MESSAGE_LENGTH()
    {
        return DIAMETER_INVALID_MESSAGE_LENGTH;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_INVALID_AVP_BIT_COMBO()
    {
        return DIAMETER_INVALID_AVP_BIT_COMBO;
    }

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_NO_COMMON_SECURITY()
    {
        // Returns 5017, the largest code defined here; getResultCodeDetails gives its default text
        // for anything above it.
        return DIAMETER_NO_COMMON_SECURITY;
    }

    /**
     * Turns a numeric result code into a short readable text for logs and messages.
     */
    public static String getResultCodeDetails(int theResultCode)
    {
        // Matches by exact value, not by group, so only the 33 listed values get a specific text.
        // Any other int, including 0, negatives and unlisted values such as 2003 or 5018, falls to
        // the default. For example, 3004 gives "Diameter is too busy" and 5017 gives "No common
        // security".
        switch(theResultCode)
        {
        // Each case returns at once, so there is no fall-through, and the order of the cases has
        // no effect on the result.
        case DIAMETER_MULTI_ROUND_AUTH:
            return "Multi round authorization";
        case DIAMETER_SUCCESS:
            return "Successful";
        case DIAMETER_LIMITED_SUCCESS:
            return "Limited success";
        case DIAMETER_COMMAND_UNSUPPORTED:
            return "Unsupported command";
        case DIAMETER_UNABLE_TO_DELIVER:
            return "Unable to deliver";
        case DIAMETER_REALM_NOT_SERVED:
            return "Diameter realm not served";
        case DIAMETER_TOO_BUSY:
            return "Diameter is too busy";
        case DIAMETER_LOOP_DETECTED:
            return "Diameter loop detected";
        case DIAMETER_REDIRECT_INDICATION:
            return "Diameter redirect indication";
        case DIAMETER_APPLICATION_UNSUPPORTED:
            return "Unsupported diameter application";
        case DIAMETER_INVALID_HDR_BITS:
            return "Invalid header bits";
        case DIAMETER_INVALID_AVP_BITS:
            return "Invalid AVP bits";
        case DIAMETER_UNKNOWN_PEER:
            return "Unknown peer";
        case DIAMETER_AUTHENTICATION_REJECTED:
            return "Authentication rejected";
        case DIAMETER_OUT_OF_SPACE:
            return "Out of space";
        case DIAMETER_ELECTION_LOST:
            return "Election lost";
        case DIAMETER_AVP_UNSUPPORTED:
            return "Unsupported AVP";
        case DIAMETER_UNKNOWN_SESSION_ID:
            return "Unknown session id";
        case DIAMETER_AUTHORIZATION_REJECTED:
            return "Authorization rejected";
        case DIAMETER_INVALID_AVP_VALUE:
            return "Invalid AVP value";
        case DIAMETER_MISSING_AVP:
            return "Missing AVP";
        case DIAMETER_RESOURCES_EXCEEDED:
            return "Resources exceeded";
        case DIAMETER_CONTRADICTING_AVPS:
            return "Contradicting AVPs";
        case DIAMETER_AVP_NOT_ALLOWED:
            return "Diameter AVP not allowed";
        case DIAMETER_AVP_OCCURS_TOO_MANY_TIMES:
            return "Diameter AVP occurs too many times";
        case DIAMETER_NO_COMMON_APPLICATION:
            return "No common diameter application";
        case DIAMETER_UNSUPPORTED_VERSION:
            return "Unsupported version";
        case DIAMETER_UNABLE_TO_COMPLY:
            return "Unable to comply";
        case DIAMETER_INVALID_BIT_IN_HEADER:
            return "Invalid bit in header";
        case DIAMETER_INVALID_AVP_LENGTH:
            return "Invalid AVP length";
        case DIAMETER_INVALID_MESSAGE_LENGTH:
            return "Invalid message length";
        case DIAMETER_INVALID_AVP_BIT_COMBO:
            return "Invalid AVP bit combo";
        case DIAMETER_NO_COMMON_SECURITY:
            return "No common security";
        // Reached for every unlisted code; it returns a fixed sentence rather than null or an
        // exception, so callers can put the result straight into a log line without checking.
        default:
            return "Detailed information for the result code do not exist";
        }
    }
}
