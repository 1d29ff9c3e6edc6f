/*
 * Process-wide queue sizes, a delayed-session count and an answer-queue flag, kept as public
 * static fields that any class reads or sets directly.
 */
package com.ericsson.pps.diameter.rfcapi.util;

public class InternalStatistics {
    public static int eventQueueSize        = 0;
    public static int sendQueueSize         = 0;
    public static int timeoutQueueSize      = 0;
    public static boolean answerQueue      = true;
    public static int delayedSessions       = 0;
}
