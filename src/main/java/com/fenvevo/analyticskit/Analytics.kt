package com.fenvevo.analyticskit

import android.os.Bundle

/**
 * An analytics backend: events, screens and the properties of the current user.
 */
interface Analytics : AnalyticsEventTracker {
    var isEnabled: Boolean

    fun setUserID(userId: String?)

    fun setUserProperty(name: String, value: String?)

    fun setUserProperties(properties: Bundle)

    fun setSuperProperties(properties: Bundle)

    fun setCurrentScreen(screenName: String)

    fun setCurrentScreen(screenName: String, parameters: Bundle?)

    /** Sends the events held back so far. */
    fun flush()
}
