package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.CardEntryMode
import app.cardpayment.FastContactlessPolicy
import com.torlatro.android.entities.UserConfig

/**
 * Determines if fast contactless is allowed for a card entry method and a user configuration.
 */
interface ContactlessPolicy {

    /**
     * @returns `true` if fast contactless is allowed for the [method] and [userConfig] or `false` otherwise
     */
    fun isFastContactlessAllowed(method: CardEntryMode?, userConfig: UserConfig?): Boolean

    /**
     * Provides instances of [ContactlessPolicy] implementations
     */
    companion object {

        /**
         * @return a new instance of the default [ContactlessPolicy] implementation
         */
        fun create(): ContactlessPolicy {
            // The default policy is FastContactlessPolicy, and every call returns a new instance.
            return FastContactlessPolicy()
        }
    }
}
