/*
 * Checks that SCAPResultCodes gives the base texts for base codes such as 2001, 5011 and 5013, and
 * its own text for 5241. An unknown code such as 9999 gets the shared default text.
 */
package com.ericsson.pps.diameter.api.scap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SCAPResultCodesTest {

  @Test
  public void baseCodesFallBackToTheBaseTextsAndScapCodesHaveTheirOwn() {
    assertEquals("Successful", SCAPResultCodes.getResultCodeDetails(SCAPResultCodes.DIAMETER_SUCCESS));
    assertEquals("No common diameter application", SCAPResultCodes.getResultCodeDetails(5011));
    assertEquals("Unable to comply", SCAPResultCodes.getResultCodeDetails(5013));
    assertEquals("End user not found", SCAPResultCodes.getResultCodeDetails(5241));
    assertEquals("Detailed information for the result code do not exist", SCAPResultCodes.getResultCodeDetails(9999));
  }
}
