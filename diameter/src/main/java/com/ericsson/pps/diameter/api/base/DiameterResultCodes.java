/*
 * Defines the base protocol Result-Code values as int constants, grouped by first digit into
 * informational, success, protocol error, transient failure and permanent failure classes, and
 * turns a code into short English text through getResultCodeDetails. The constants are
 * compile-time constants, so Java copies their values into every class that uses them, and a
 * changed number takes effect there only after that class is recompiled. The same property is what
 * lets them serve as case labels in the switch below.
 */
package com.ericsson.pps.diameter.api.base;

/**
 * Contains the Diameter base protocol result codes, numbered as this stack sends them
 * (the Diameter base protocol draft 8 numbering).
 * 
 */
public class DiameterResultCodes {

  /* Information (1xxx) */
  public static final int DIAMETER_MULTI_ROUND_AUTH = 1001;

  /* Success (2xxx) */
  public static final int DIAMETER_SUCCESS = 2001;
  /**
   * Lies in the same 2000 to 2999 success range as 2001, so a check that compares a Result-Code
   * only against DIAMETER_SUCCESS treats this code as a failure.
   */
  public static final int DIAMETER_LIMITED_SUCCESS = 2002;

  /* Protocol Errors (3xxx) */
  public static final int DIAMETER_COMMAND_UNSUPPORTED = 3001;
  public static final int DIAMETER_UNABLE_TO_DELIVER = 3002;
  public static final int DIAMETER_REALM_NOT_SERVED = 3003;
  public static final int DIAMETER_TOO_BUSY = 3004;
  public static final int DIAMETER_LOOP_DETECTED = 3005;
  public static final int DIAMETER_REDIRECT_INDICATION = 3006;
  public static final int DIAMETER_APPLICATION_UNSUPPORTED = 3007;
  public static final int DIAMETER_INVALID_HDR_BITS = 3008;
  public static final int DIAMETER_INVALID_AVP_BITS = 3009;
  public static final int DIAMETER_UNKNOWN_PEER = 3010;

  /* Transient Failures (4xxx) */
  public static final int DIAMETER_AUTHENTICATION_REJECTED = 4001;
  public static final int DIAMETER_OUT_OF_SPACE = 4002;
  public static final int DIAMETER_ELECTION_LOST = 4003;

  /* Permanent Failures (5xxx) */
  public static final int DIAMETER_AVP_UNSUPPORTED = 5001;
  public static final int DIAMETER_UNKNOWN_SESSION_ID = 5002;
  public static final int DIAMETER_AUTHORIZATION_REJECTED = 5003;
  public static final int DIAMETER_INVALID_AVP_VALUE = 5004;
  public static final int DIAMETER_MISSING_AVP = 5005;
  public static final int DIAMETER_RESOURCES_EXCEEDED = 5006;
  public static final int DIAMETER_CONTRADICTING_AVPS = 5007;
  public static final int DIAMETER_AVP_NOT_ALLOWED = 5008;
  public static final int DIAMETER_AVP_OCCURS_TOO_MANY_TIMES = 5009;
  public static final int DIAMETER_UNSUPPORTED_TRANSFORM = 5010;
  public static final int DIAMETER_NO_COMMON_APPLICATION = 5011;
  public static final int DIAMETER_UNSUPPORTED_VERSION = 5012;
  public static final int DIAMETER_UNABLE_TO_COMPLY = 5013;
  /**
   * Codes 5014 to 5017 follow the numbering named in the class comment, so getResultCodeDetails
   * gives these texts for these numbers and no others.
   */
  public static final int DIAMETER_INVALID_BIT_IN_HEADER = 5014;
  public static final int DIAMETER_INVALID_AVP_LENGTH = 5015;
  public static final int DIAMETER_INVALID_MESSAGE_LENGTH = 5016;
  public static final int DIAMETER_INVALID_AVP_BIT_COMBO = 5017;

  /**
   * Retrieve all details to the given result code
   *
   * @param resultCode enumeration value
   *
   * @return a String with details for the given result code.
   */
  public static String getResultCodeDetails(int resultCode) {
    // Each of the 33 constants above has its own case, so a new constant also needs a case here or
    // it gets the default text. Two constants with the same value would not compile, because they
    // would be duplicate case labels.
    switch (resultCode) {
    case DIAMETER_MULTI_ROUND_AUTH: return "Multi round authorization";
    case DIAMETER_SUCCESS: return "Successful";
    case DIAMETER_LIMITED_SUCCESS: return "Limited success";
    case DIAMETER_COMMAND_UNSUPPORTED: return "Unsupported command";
    case DIAMETER_UNABLE_TO_DELIVER: return "Unable to deliver";
    case DIAMETER_REALM_NOT_SERVED: return "Diameter realm not served";
    case DIAMETER_TOO_BUSY: return "Diameter is too busy";
    case DIAMETER_LOOP_DETECTED: return "Diameter loop detected";
    case DIAMETER_REDIRECT_INDICATION: return "Diameter redirect indication";
    case DIAMETER_APPLICATION_UNSUPPORTED: return "Unsupported diameter application";
    case DIAMETER_INVALID_HDR_BITS: return "Invalid header bits";
    case DIAMETER_INVALID_AVP_BITS: return "Invalid AVP bits";
    case DIAMETER_UNKNOWN_PEER: return "Unknown peer";
    case DIAMETER_AUTHENTICATION_REJECTED: return "Authentication rejected";
    case DIAMETER_OUT_OF_SPACE: return "Out of space";
    case DIAMETER_ELECTION_LOST: return "Election lost";
    case DIAMETER_AVP_UNSUPPORTED: return "Unsupported AVP";
    case DIAMETER_UNKNOWN_SESSION_ID: return "Unknown session id";
    case DIAMETER_AUTHORIZATION_REJECTED: return "Authorization rejected";
    case DIAMETER_INVALID_AVP_VALUE: return "Invalid AVP value";
    case DIAMETER_MISSING_AVP: return "Missing AVP";
    case DIAMETER_RESOURCES_EXCEEDED: return "Resources exceeded";
    case DIAMETER_CONTRADICTING_AVPS: return "Contradicting AVPs";
    case DIAMETER_AVP_NOT_ALLOWED: return "Diameter AVP not allowed";
    case DIAMETER_AVP_OCCURS_TOO_MANY_TIMES: return "Diameter AVP occurs too many times";
    case DIAMETER_UNSUPPORTED_TRANSFORM: return "Diameter unsupported transform";
    case DIAMETER_NO_COMMON_APPLICATION: return "No common diameter application";
    case DIAMETER_UNSUPPORTED_VERSION: return "Unsupported version";
    case DIAMETER_UNABLE_TO_COMPLY: return "Unable to comply";
    case DIAMETER_INVALID_BIT_IN_HEADER: return "Invalid bit in header";
    case DIAMETER_INVALID_AVP_LENGTH: return "Invalid AVP length";
    case DIAMETER_INVALID_MESSAGE_LENGTH: return "Invalid message length";
    case DIAMETER_INVALID_AVP_BIT_COMBO: return "Invalid AVP bit combo";
    // Any other int lands here, for example 0, 9999 or a negative value, so the method never
    // returns null.
    default: return "Detailed information for the result code do not exist";
    }
  }
}
