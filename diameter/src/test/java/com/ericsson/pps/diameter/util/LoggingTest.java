/*
 * Checks which of the five DiameterLogger calls reach a handler at each level of the default
 * logger, and that isDebugLevel is true only at DEBUG.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

public class LoggingTest {

  /**
   * A handler that keeps each record it accepts as a trimmed short-format line, so the test can
   * count them.
   */
  static class Collector extends Handler {
    final List<String> lines = new ArrayList<String>();

    public void publish(LogRecord record) {
      if (isLoggable(record))
        lines.add(DefaultDiameterLogger.getShortFormatter().format(record).trim());
    }

    public void flush() {
    }

    public void close() {
    }
  }

  static void logAll(DiameterLogger logger) {
    logger.exception("e");
    logger.error("r");
    logger.partial("p");
    logger.fine("f");
    logger.debug("d");
  }

  @Test
  public void levelsDecideWhatIsLoggedAndDebugLinesShowAtDebugLevel() {
    DefaultDiameterLogger.setInitialLogLevel(DefaultDiameterLogger.ERROR);
    DiameterLogger logger = DiameterLogger.getLogger("test.levels");
    assertSame(logger, DiameterLogger.getLogger("test.levels"));
    DefaultDiameterLogger impl = (DefaultDiameterLogger) logger.getLogger();
    assertEquals(DefaultDiameterLogger.ERROR, impl.getLevel());
    // Keeps the records away from the parent handlers, so only the collector sees them.
    impl.setUseParentHandlers(false);
    Collector collector = new Collector();
    impl.addHandler(collector);

    logAll(logger);
    // At ERROR only exception and error are expected, with exception first.
    assertEquals(2, collector.lines.size());
    assertTrue(collector.lines.get(0).contains("e"));

    impl.setLevel(DefaultDiameterLogger.FINE);
    assertFalse(logger.isDebugLevel());
    collector.lines.clear();
    logAll(logger);
    // FINE adds partial and fine, but debug stays out.
    assertEquals(4, collector.lines.size());

    impl.setLevel(DefaultDiameterLogger.DEBUG);
    assertTrue(logger.isDebugLevel());
    collector.lines.clear();
    // At DEBUG the guard passes, and all five calls, debug included, give a line.
    if (logger.isDebugLevel())
      logAll(logger);
    assertEquals(5, collector.lines.size());

    impl.setLevel(DefaultDiameterLogger.NONE);
    collector.lines.clear();
    logAll(logger);
    assertEquals(0, collector.lines.size());
    // Removes the collector because the logger is shared by name and outlives this test.
    impl.removeHandler(collector);
  }
}
