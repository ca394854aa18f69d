package com.fenvevo.analyticskit

import android.os.Bundle

/**
 * Records one analytics event with its parameters.
 */
interface AnalyticsEventTracker {
    fun trackEvent(eventName: String, parameters: Bundle?)
}
