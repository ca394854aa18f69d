/*
 * Describes a browser re-check of the signed-in session: the builder gathers the activity, toolbar
 * colour and scopes, and build checks that an activity was set before it makes the spec.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Asks the signed-in user to confirm the session again in the browser, granting [scopes].
 */
class VerifySpec private constructor(
    override val activity: Activity,
    @ColorInt override val toolbarColor: Int,
    override val scopes: Array<String>,
) : AuthTaskSpec(), BrowserAuthTaskSpec {

    class Builder {
        private var activity: Activity? = null
        /**
         * White unless setToolbarColor is called.
         */
        private var toolbarColor: Int = Color.WHITE
        private val scopes = mutableListOf<String>()

        fun setActivity(activity: Activity): Builder = apply { this.activity = activity }

        fun setToolbarColor(@ColorInt toolbarColor: Int): Builder = apply { this.toolbarColor = toolbarColor }

        /**
         * Scopes add up across calls and keep duplicates; build copies them into an array.
         */
        fun addScopes(vararg scopes: String): Builder = apply { this.scopes.addAll(scopes) }

        fun build(): VerifySpec = VerifySpec(
            activity ?: throw IllegalArgumentException("activity must not be null"),
            toolbarColor,
            scopes.toTypedArray(),
        )
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
