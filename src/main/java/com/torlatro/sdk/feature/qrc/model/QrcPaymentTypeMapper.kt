/*
 * Maps a payment type string to QrcPaymentType by case-insensitive match against PaymentType
 * values; null and unrecognised strings both fall back to PayPal.
 */
package com.torlatro.sdk.feature.qrc.model

import com.torlatro.android.entities.PaymentType

internal fun String?.toQrcPaymentType(): QrcPaymentType {
    return when (this?.lowercase()) {
        PaymentType.VENMO.value.lowercase() -> QrcPaymentType.Venmo
        PaymentType.KLARNA.value.lowercase() -> QrcPaymentType.Klarna
        PaymentType.PAYPAL.value.lowercase() -> QrcPaymentType.PayPal
        else -> QrcPaymentType.PayPal
    }
}
