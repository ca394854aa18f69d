/*
 * Internal data class behind the in-store settings interface, with three flags compared by value.
 */
package com.torlatro.android.entities

internal data class KlarnaInStoreSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean,
) : KlarnaInStoreSettings
