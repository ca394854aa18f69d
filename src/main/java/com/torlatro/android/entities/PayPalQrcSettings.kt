/*
 * Value type holding the enabled and checkout flags of this QR payment option.
 */
package com.torlatro.android.entities

data class PayPalQrcSettings(
    val isEnabled: Boolean,
    val isCheckoutEnabled: Boolean,
)
