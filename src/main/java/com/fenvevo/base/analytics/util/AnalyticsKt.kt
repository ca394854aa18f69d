/*
 * Convenience overloads that build the parameter Bundle and then forward to the tracker's
 * trackEvent(name, params).
 */
package com.fenvevo.base.analytics.util

import android.os.Bundle
import com.fenvevo.analyticskit.AnalyticsEventTracker

private const val PARAM_SOURCE = "source"
private const val PARAM_ITEM = "item"

fun AnalyticsEventTracker.trackEvent(eventName: String) {
    // This forwards null, not an empty Bundle.
    trackEvent(eventName, null)
}

fun AnalyticsEventTracker.trackEvent(event: AnalyticsEvent) {
    trackEvent(event.name, event.params)
}

fun AnalyticsEventTracker.trackEvent(
    eventName: String,
    fillParams: Bundle.() -> Unit
) {
    // The lambda runs with the new Bundle as its receiver, so an empty lambda still sends an empty
    // Bundle rather than null.
    val params = Bundle().apply {
        fillParams()
    }
    trackEvent(eventName, params)
}

fun AnalyticsEventTracker.trackEvent(
    eventName: String,
    source: String,
    item: String
) {
    val params = Bundle().apply {
        // Source and item go under fixed keys.
        param(PARAM_SOURCE, source)
        param(PARAM_ITEM, item)
    }
    trackEvent(eventName, params)
}
