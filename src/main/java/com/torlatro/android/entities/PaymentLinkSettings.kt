/*
 * Value type: whether payment links are on, and whether their amount may be edited.
 */
package com.torlatro.android.entities

data class PaymentLinkSettings(
    val isEnabled: Boolean,
    val isAmountEditable: Boolean,
)
