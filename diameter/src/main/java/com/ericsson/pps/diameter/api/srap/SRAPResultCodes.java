package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.DiameterResultCodes;

/**
 * This class extends the DiameterResultCodes class and adds SRAP specific
 * result codes.
 * 
 */
public class SRAPResultCodes extends DiameterResultCodes {

  /**
   * This is a transient failure. The user requested for service can not be
   * authorized by the service.
   */
  public static final int DIAMETER_END_USER_SERVICE_DENIED = 4241;

  /**
   * This is a permanent error. The targeted user (end user) can not be
   * identified or found.
   */
  public static final int DIAMETER_END_USER_NOT_FOUND = 5241;
}
