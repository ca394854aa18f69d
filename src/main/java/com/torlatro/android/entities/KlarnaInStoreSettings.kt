/*
 * Same three flags as KeyInSettings; invoking the companion like a function creates a
 * KlarnaInStoreSettingsImpl.
 */
package com.torlatro.android.entities

import kotlin.jvm.functions.Function3

interface KlarnaInStoreSettings {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean

    companion object : Function3<Boolean, Boolean, Boolean, KlarnaInStoreSettings> {
        /**
         * All three parameters are Booleans, so callers must keep the positional order themselves.
         */
        override fun invoke(isEnabled: Boolean, isCheckoutEnabled: Boolean, isActivated: Boolean): KlarnaInStoreSettings =
            KlarnaInStoreSettingsImpl(isEnabled, isCheckoutEnabled, isActivated)
    }
}
