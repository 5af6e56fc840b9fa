package com.elsavia.service.detect;

/**
 * Receives what ActivityTimeTracker measures: foreground time records and session changes.
 */
public interface SessionSummary {
    void record(long duration, long sessionStart, String log);

    void recordSession(long time, boolean changed, boolean isNew);
}
