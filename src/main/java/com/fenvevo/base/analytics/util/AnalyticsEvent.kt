package com.fenvevo.base.analytics.util

import android.os.Bundle

/**
 * An analytics event: its name and its parameters, if any.
 */
interface AnalyticsEvent {
    val name: String
    val params: Bundle?
}
