/*
 * Two on/off switches for Venmo QR code payments and checkout.
 */
package com.torlatro.android.entities

data class VenmoQrcSettings(
    val isEnabled: Boolean,
    val isCheckoutEnabled: Boolean,
)
