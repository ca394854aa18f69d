package com.cyridor.common.data.workshift;

/**
 * Recorded trace of a work shift.
 */
public class TraceData {
    /**
     * A stretch of route: pts holds the encoded point deltas, tdlt the encoded time deltas.
     */
    public static class RouteSegment {
        public String pts = "";
        public String tdlt = "";
    }
}
