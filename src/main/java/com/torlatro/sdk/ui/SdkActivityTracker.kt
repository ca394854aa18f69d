/*
 * Turns failure reports into analytics events filed under Payments, SDK and TorlatroActivity, with
 * a FinishedActivity action. Each event carries a fixed SDK version property and the failure
 * reason.
 */
package com.torlatro.sdk.ui

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import json.JsonObject2

/**
 * Tracks the TorlatroActivity life-cycle events.
 *
 * @param analytics the analytics tracker.
 */
internal class SdkActivityTracker(
    private val analytics: AnalyticsTracker,
) : FailureReporter {

    private fun report(
        action: String,
        failureReason: String?,
    ) {
        val properties = JsonObject2()
        properties.put("sdkVersionV2", "2.24.2")
        // A null reason adds no property at all. The public override always supplies a non-null
        // reason.
        failureReason?.let { properties.put("failureReason", it) }

        analytics.track(
            AnalyticsEvent2(
                "Payments",
                "SDK",
                "TorlatroActivity",
                action,
                properties
            )
        )
    }

    override fun report(failureReason: String) {
        report(action = "FinishedActivity", failureReason = failureReason)
    }
}
