/*
 * Chooses the discarding logger factory before any logger is made. It then checks that a new
 * logger uses that factory, reports no debug level and takes every call without failing.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiscardLoggerTest {

  @Test
  public void aFactoryChosenFirstMakesEveryLogger() throws Exception {
    DiameterLoggerFactory.instance(DiscardDiameterLogger.class.getName());
    DiameterLogger logger = DiameterLogger.getLogger("test.discard");
    assertTrue(logger.getLogger() instanceof DiscardDiameterLogger);
    assertFalse(logger.isDebugLevel());
    LoggingTest.logAll(logger);
  }
}
