package com.zalsavel.android.auth

import android.app.Activity
import androidx.annotation.ColorInt

/**
 * An auth task run in the browser: it is launched from [activity], shows a toolbar in
 * [toolbarColor] and asks for [scopes].
 */
interface BrowserAuthTaskSpec {
    val activity: Activity
    @get:ColorInt
    val toolbarColor: Int
    val scopes: Array<String>
}
