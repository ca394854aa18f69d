/*
 * Three flags describe key-in settings, built by calling KeyInSettings(...) through the companion.
 */
package com.torlatro.android.entities

import kotlin.jvm.functions.Function3

interface KeyInSettings {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean

    companion object : Function3<Boolean, Boolean, Boolean, KeyInSettings> {
        /**
         * Argument order matches the properties; swapping two Booleans still compiles without any
         * error.
         */
        override fun invoke(isEnabled: Boolean, isCheckoutEnabled: Boolean, isActivated: Boolean): KeyInSettings =
            KeyInSettingsImpl(isEnabled, isCheckoutEnabled, isActivated)
    }
}
