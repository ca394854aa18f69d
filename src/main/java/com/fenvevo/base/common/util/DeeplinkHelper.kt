package com.fenvevo.base.common.util

import android.content.Intent

object DeeplinkHelper {
    /**
     * The deep link an activity was opened with (its intent's data), or null when it was opened
     * without one.
     */
    @JvmStatic
    fun retrieveDeepLink(intent: Intent?): String? = intent?.data?.toString()
}
