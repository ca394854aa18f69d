package com.zalsavel.android.auth

import android.app.Activity
import android.net.Uri
import androidx.annotation.ColorInt
import com.zalsavel.android.core.data.result.Result

/**
 * Opens the sign-in server's pages: in a Custom Tab when the device has one, else in the browser.
 */
internal interface AuthWebLauncher {
    fun launchContainerActivity(activity: Activity, uri: Uri, taskId: String, @ColorInt toolbarColor: Int)

    /**
     * Success(true) when a Custom Tab opened, Success(false) when the plain browser did.
     */
    fun launchInBrowser(activity: Activity, uri: Uri, @ColorInt toolbarColor: Int): Result<Boolean, Throwable>

    /**
     * Warms the Custom Tab up for [uris], the first one most likely.
     */
    fun prepare(vararg uris: Uri)
}
