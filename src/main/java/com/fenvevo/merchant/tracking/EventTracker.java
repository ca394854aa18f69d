package com.fenvevo.merchant.tracking;

import com.fenvevo.android.logging.Log;

/**
 * The SDK's usage tracking: each event goes to the SDK's log.
 */
public class EventTracker {

    /** A screen was shown, by its path. */
    public void screen(String path) {
        Log.d("screen " + path);
    }

    /** How long a backend call took (milliseconds), by kind, backend and method. */
    public void networkTiming(long durationMs, String kind, String backend, String method) {
        Log.d("timing " + kind + " " + backend + "." + method + ": " + durationMs + " ms");
    }
}
