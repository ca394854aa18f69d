/*
 * Value type compared by both flags: enabled, and allowed at checkout.
 */
package com.torlatro.android.entities

data class GiftCardSettings(
    val isEnabled: Boolean,
    val isCheckoutEnabled: Boolean,
)
