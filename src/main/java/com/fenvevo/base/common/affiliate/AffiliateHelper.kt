package com.fenvevo.base.common.affiliate

import android.app.Activity

/**
 * Answers the app that called the SDK (the affiliate) when a screen cannot serve its call.
 */
interface AffiliateHelper {
    fun cancelAffiliateCallAPILevelTooLow(activity: Activity)

    fun cancelAffiliateCallNotLoggedIn(activity: Activity, message: String)
}
