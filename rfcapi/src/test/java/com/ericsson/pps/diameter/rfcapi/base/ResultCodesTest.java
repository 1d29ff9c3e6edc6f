/*
 * Checks that a DiameterStack's result-code table gives the RFC 3588 numbers by default and throws
 * IllegalStateException for the unsupported-transform code, which the RFC lacks. It then checks
 * that the table follows the draft-8 compatibility flag of the stack's config. It also checks the
 * SDK version string and the text a ResultCodeAvp gives for 5012.
 */
package com.ericsson.pps.diameter.rfcapi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;

public class ResultCodesTest {

  @Test
  public void stackAnswersRfcNumbersAndSwitchesToDraft8() {
    DiameterStack stack = new DiameterStack();
    ResultCodes rfc = stack.getResultCodes();
    assertEquals(5010, rfc.DIAMETER_NO_COMMON_APPLICATION());
    assertEquals(5012, rfc.DIAMETER_UNABLE_TO_COMPLY());
    assertEquals(5014, rfc.INVALID_AVP_LENGTH());
    assertEquals(5017, rfc.DIAMETER_NO_COMMON_SECURITY());
    try {
      rfc.DIAMETER_UNSUPPORTED_TRANSFORM();
      fail("RFC 3588 has no unsupported transform code");
    } catch (IllegalStateException expected) {
    }

    // The table is fetched again through getResultCodes() after each change of the flag, so these
    // checks hold whether the stack swaps the table or changes it in place.
    stack.getDiameterConfig().setValue(DiameterConfig.DRAFT_8_COMPATIBILITY_MODE, true);
    assertEquals(5013, stack.getResultCodes().DIAMETER_UNABLE_TO_COMPLY());
    stack.getDiameterConfig().setValue(DiameterConfig.DRAFT_8_COMPATIBILITY_MODE, false);
    assertEquals(5012, stack.getResultCodes().DIAMETER_UNABLE_TO_COMPLY());

    assertEquals("Diameter SDK 1.0", stack.getSDKVersion());
  }

  @Test
  public void resultCodeAvpNamesTheRfcCode() throws Exception {
    assertEquals("ResultCode: Unable to comply (5012)", new ResultCodeAvp(5012).toString());
  }
}
