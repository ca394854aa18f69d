/*
 * Reports failure reasons as strings, and the factory wraps an analytics tracker in
 * SdkActivityTracker.
 */
package com.torlatro.sdk.ui

import analytics2.AnalyticsTracker

interface FailureReporter {
    fun report(failureReason: String)

    companion object Factory {
        fun create(analytics: AnalyticsTracker): FailureReporter {
            return SdkActivityTracker(analytics)
        }
    }
}
