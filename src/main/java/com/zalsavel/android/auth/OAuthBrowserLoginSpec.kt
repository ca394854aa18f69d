/*
 * Describes a browser login and can be created only through Builder, because the constructor is
 * private. The Builder takes its values in any order. build copies the scopes into an array and
 * checks that an activity was set.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * A login through the sign-in server's page in the browser, or its sign-up page when [isSignUp].
 */
class OAuthBrowserLoginSpec private constructor(
    override val activity: Activity,
    @ColorInt override val toolbarColor: Int,
    override val scopes: Array<String>,
    val isSignUp: Boolean,
) : LoginSpec(), BrowserAuthTaskSpec {

    class Builder {
        private var activity: Activity? = null
        /**
         * Without setToolbarColor the toolbar is white.
         */
        private var toolbarColor: Int = Color.WHITE
        private val scopes = mutableListOf<String>()
        private var isSignUp = false

        fun setActivity(activity: Activity): Builder = apply { this.activity = activity }

        fun setToolbarColor(@ColorInt toolbarColor: Int): Builder = apply { this.toolbarColor = toolbarColor }

        /**
         * Scopes accumulate across calls, and duplicates are kept because scopes is a list.
         */
        fun addScopes(vararg scopes: String): Builder = apply { this.scopes.addAll(scopes) }

        fun setSignUp(isSignUp: Boolean): Builder = apply { this.isSignUp = isSignUp }

        /**
         * Throws IllegalArgumentException when setActivity was never called.
         */
        fun build(): OAuthBrowserLoginSpec = OAuthBrowserLoginSpec(
            activity ?: throw IllegalArgumentException("activity must not be null"),
            toolbarColor,
            scopes.toTypedArray(),
            isSignUp,
        )
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
