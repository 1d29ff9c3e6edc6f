/*
 * Supplies the result code values for Draft 8 compatibility mode. Each ResultCodes accessor
 * returns one private constant, and the constants are grouped by class from 1xxx information to
 * 5xxx permanent failures. The one exception is DIAMETER_NO_COMMON_SECURITY, which throws
 * IllegalStateException instead of returning a value. The same constants drive the static
 * getResultCodeDetails, which turns a raw numeric Result-Code into a short English description
 * without needing an instance. Callers working through ResultCodes see the numbers only via the
 * accessors, so a field can be renamed as long as its accessor and its switch case are updated
 * with it.
 */
package com.ericsson.pps.diameter.rfcapi.base;

/**
 * Result codes for the Diameter Base Protocol Draft 8 compatibility mode.
 * 
 */
public class Draft8ResultCodes implements ResultCodes
{
    /* Information (1xxx) */
    private static final int DIAMETER_MULTI_ROUND_AUTH = 1001;

    /* Success 2XXX */
	private static final int DIAMETER_SUCCESS = 2001;
	private static final int DIAMETER_LIMITED_SUCCESS = 2002;

    /* Protocol Errors (3xxx) */
	private static final int DIAMETER_COMMAND_UNSUPPORTED = 3001;
	/**
	 * The protocol error codes run from 3001 to 3010 with no gaps, and each has its own accessor
	 * and its own description case further down.
	 */
	private static final int DIAMETER_UNABLE_TO_DELIVER = 3002;
	private static final int DIAMETER_REALM_NOT_SERVED = 3003;
	private static final int DIAMETER_TOO_BUSY = 3004;
	private static final int DIAMETER_LOOP_DETECTED = 3005;
	private static final int DIAMETER_REDIRECT_INDICATION = 3006;
	private static final int DIAMETER_APPLICATION_UNSUPPORTED = 3007;
	private static final int DIAMETER_INVALID_HDR_BITS = 3008;
	private static final int DIAMETER_INVALID_AVP_BITS = 3009;
	private static final int DIAMETER_UNKNOWN_PEER = 3010;

    /* Transient Failures (4xxx) */
	private static final int DIAMETER_AUTHENTICATION_REJECTED = 4001;
	/**
	 * Only three transient failure codes exist in this mode, 4001 to 4003, and all three have
	 * description cases.
	 */
	private static final int DIAMETER_OUT_OF_SPACE = 4002;
	private static final int DIAMETER_ELECTION_LOST = 4003;

    /* Permanent Failures (5xxx) */
	private static final int DIAMETER_AVP_UNSUPPORTED = 5001;
	/**
	 * The permanent failure block runs from 5001 to 5017 without gaps. Note that 5015 is returned
	 * by the accessor named INVALID_AVP_LENGTH, not by one with the DIAMETER_ prefix.
	 */
	private static final int DIAMETER_UNKNOWN_SESSION_ID = 5002;
	private static final int DIAMETER_AUTHORIZATION_REJECTED = 5003;
	private static final int DIAMETER_INVALID_AVP_VALUE = 5004;
	private static final int DIAMETER_MISSING_AVP = 5005;
	private static final int DIAMETER_RESOURCES_EXCEEDED = 5006;
	private static final int DIAMETER_CONTRADICTING_AVPS = 5007;
	private static final int DIAMETER_AVP_NOT_ALLOWED = 5008;
	private static final int DIAMETER_AVP_OCCURS_TOO_MANY_TIMES = 5009;
	private static final int DIAMETER_UNSUPPORTED_TRANSFORM = 5010;
	private static final int DIAMETER_NO_COMMON_APPLICATION = 5011;
	private static final int DIAMETER_UNSUPPORTED_VERSION = 5012;
	private static final int DIAMETER_UNABLE_TO_COMPLY = 5013;
	private static final int DIAMETER_INVALID_BIT_IN_HEADER = 5014;
	private static final int DIAMETER_INVALID_AVP_LENGTH = 5015;
	private static final int DIAMETER_INVALID_MESSAGE_LENGTH = 5016;
	/**
	 * Every value here must stay distinct, because getResultCodeDetails uses them all as case
	 * labels, and two equal labels in one switch will not compile.
	 */
	private static final int DIAMETER_INVALID_AVP_BIT_COMBO = 5017;

    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_MULTI_ROUND_AUTH()
    {
        // The fields are static and final, so every instance returns identical numbers; for
        // example, this accessor always gives 1001. That code has no description case and falls to
        // the default text.
        return DIAMETER_MULTI_ROUND_AUTH;
    }


    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_SUCCESS()
    {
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
     * Unlike its neighbours, this accessor has no Javadoc, but it still implements the ResultCodes
     * method and returns 4003.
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
        return DIAMETER_UNSUPPORTED_TRANSFORM;
    }


    /**
     * {@inheritDoc}
     */
    public final int DIAMETER_NO_COMMON_APPLICATION()
    {
        return DIAMETER_NO_COMMON_APPLICATION;
    }


    public final int DIAMETER_UNSUPPORTED_VERSION()
    {
        return DIAMETER_UNSUPPORTED_VERSION;
    }


    public final int DIAMETER_UNABLE_TO_COMPLY()
    {
        return DIAMETER_UNABLE_TO_COMPLY;
    }


    public final int DIAMETER_INVALID_BIT_IN_HEADER()
    {
        return DIAMETER_INVALID_BIT_IN_HEADER;
    }


    /**
     * The name matches the ResultCodes declaration exactly, so renaming it here alone would stop
     * this class from implementing the interface.
     */
    public final int INVALID_AVP_LENGTH()
    {
        return DIAMETER_INVALID_AVP_LENGTH;
    }


    public final int DIAMETER_INVALID_MESSAGE_LENGTH()
    {
        return DIAMETER_INVALID_MESSAGE_LENGTH;
    }


    public final int DIAMETER_INVALID_AVP_BIT_COMBO()
    {
        return DIAMETER_INVALID_AVP_BIT_COMBO;
    }


    /**
     * Not available in Draft 8 compatibility mode.
     * 
     * @throws IllegalStateException always
     */
    public final int DIAMETER_NO_COMMON_SECURITY()
    {
        // This is an unchecked exception, so the compiler does not force callers to handle it.
        // Code that may run in Draft 8 mode must either avoid this accessor or catch
        // IllegalStateException.
        throw new IllegalStateException("No NO_COMMON_SECURITY error message in Draft 8 Compatibility Mode");
    }


    /**
     * The lookup is keyed on the raw int rather than on a ResultCodes instance. For example, 5005
     * matches DIAMETER_MISSING_AVP and yields "Missing AVP", while 1001 and any value with no case
     * yield the default sentence. Every branch returns a string literal, so the result is never
     * null.
     */
    public static String getResultCodeDetails(int theResultCode)
    {
        switch(theResultCode)
        {
        // These case labels refer to the private constants, so each constant must remain a
        // compile-time constant expression; an initializer computed at run time would break this
        // switch.
        case Draft8ResultCodes.DIAMETER_SUCCESS:
            return "Successful";
        case Draft8ResultCodes.DIAMETER_LIMITED_SUCCESS:
            return "Limited success";
            
        // The cases are grouped by code class only for readability, since their order inside the
        // switch does not change the result.
        case Draft8ResultCodes.DIAMETER_INVALID_AVP_BITS:
            return "Invalid AVP bites";
        case Draft8ResultCodes.DIAMETER_INVALID_HDR_BITS:
            return "Invalid HDR bites";
        case Draft8ResultCodes.DIAMETER_COMMAND_UNSUPPORTED:
            return "Unsupported command";
        case Draft8ResultCodes.DIAMETER_UNABLE_TO_DELIVER:
            return "Unable to deliver";
        case Draft8ResultCodes.DIAMETER_REALM_NOT_SERVED:
            return "Diameter realm not served";
        case Draft8ResultCodes.DIAMETER_TOO_BUSY:
            return "Diameter is to busy";
        case Draft8ResultCodes.DIAMETER_LOOP_DETECTED:
            return "Diameter loop detected ";
        case Draft8ResultCodes.DIAMETER_REDIRECT_INDICATION:
            return "Diameter redirect indication";
        case Draft8ResultCodes.DIAMETER_APPLICATION_UNSUPPORTED:
            return "Unsuported diameter application";
        case Draft8ResultCodes.DIAMETER_UNKNOWN_PEER:
            return "Unknown peer";
        
        // The transient failures 4001 to 4003 each have a case, so none of them falls to the
        // default text.
        case Draft8ResultCodes.DIAMETER_AUTHENTICATION_REJECTED:
            return "Authentication rejected";
        case Draft8ResultCodes.DIAMETER_OUT_OF_SPACE:
            return "Out of space";
        case Draft8ResultCodes.DIAMETER_ELECTION_LOST:
            return "Election lost";
        

        case Draft8ResultCodes.DIAMETER_AVP_UNSUPPORTED:
            return "Unsupported AVP";
        case Draft8ResultCodes.DIAMETER_UNKNOWN_SESSION_ID:
            return "Unknown session id";
        case Draft8ResultCodes.DIAMETER_AUTHORIZATION_REJECTED:
            return "Authorization rejected";
        case Draft8ResultCodes.DIAMETER_INVALID_AVP_VALUE:
            return "Invalid AVP value";
        case Draft8ResultCodes.DIAMETER_MISSING_AVP:
            return "Missing AVP";
        case Draft8ResultCodes.DIAMETER_RESOURCES_EXCEEDED:
            return "Resources exceeded";
        case Draft8ResultCodes.DIAMETER_CONTRADICTING_AVPS:
            return "Contradicting AVPs";
        case Draft8ResultCodes.DIAMETER_AVP_NOT_ALLOWED:
            return "Diameter AVP not allowed";
        case Draft8ResultCodes.DIAMETER_AVP_OCCURS_TOO_MANY_TIMES:
            return "Diameter AVP occurs too many times";
        case Draft8ResultCodes.DIAMETER_UNSUPPORTED_TRANSFORM:
            return "Diameter unsupported transform";
        case Draft8ResultCodes.DIAMETER_NO_COMMON_APPLICATION:
            return "No common diameter application";
        case Draft8ResultCodes.DIAMETER_UNSUPPORTED_VERSION:
            return "Unsupported version";
        case Draft8ResultCodes.DIAMETER_UNABLE_TO_COMPLY:
            return "Unable to comply";
        case Draft8ResultCodes.DIAMETER_INVALID_BIT_IN_HEADER:
            return "Invalid bit in header";
        case Draft8ResultCodes.DIAMETER_INVALID_AVP_LENGTH:
            return "Invalid AVP length";
        case Draft8ResultCodes.DIAMETER_INVALID_MESSAGE_LENGTH:
            return "Invalid message length";
        case Draft8ResultCodes.DIAMETER_INVALID_AVP_BIT_COMBO:
            return "Invalid AVP bit combo";
        // Reached for DIAMETER_MULTI_ROUND_AUTH (1001), for zero and negative values, and for any
        // number outside the listed constants, such as 2003 or 6000.
        default:
            return "Detailed information for the result code do not exist";
        }
    }

}
