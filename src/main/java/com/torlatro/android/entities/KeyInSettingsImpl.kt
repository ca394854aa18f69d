/*
 * Internal data class behind KeyInSettings with three flags compared by value.
 */
package com.torlatro.android.entities

internal data class KeyInSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean,
) : KeyInSettings
