/*
 * Translates the shared QR-code refund and lookup failure reasons into their PayPal counterparts,
 * matching one subtype to one subtype by name. Each branch calls an internal constructor, so these
 * instances can only be created inside this module.
 */
package com.torlatro.sdk.feature.qrc.paypal.refund

import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import com.torlatro.sdk.feature.qrc.refund.RetrieveFailureReason

/**
 * Each refund failure becomes a new PayPal instance; the PayPal Cancelled reason has no source
 * here, so this function never returns it.
 */
internal fun RefundFailureReason.toPayPalQrcRefundFailureReason(): PayPalQrcRefundFailureReason {
    // This when has no else branch, so adding a RefundFailureReason subtype stops compilation
    // until a branch is added here.
    return when (this) {
        is RefundFailureReason.AlreadyRefunded -> PayPalQrcRefundFailureReason.AlreadyRefunded()
        is RefundFailureReason.AmountTooHigh -> PayPalQrcRefundFailureReason.AmountTooHigh()
        is RefundFailureReason.Failed -> PayPalQrcRefundFailureReason.Failed()
        is RefundFailureReason.InsufficientFunds -> PayPalQrcRefundFailureReason.InsufficientFunds()
        is RefundFailureReason.NetworkError -> PayPalQrcRefundFailureReason.NetworkError()
        is RefundFailureReason.NotAuthenticated -> PayPalQrcRefundFailureReason.NotAuthenticated()
        is RefundFailureReason.NotAuthorized -> PayPalQrcRefundFailureReason.NotAuthorized()
        is RefundFailureReason.NotFound -> PayPalQrcRefundFailureReason.NotFound()
        is RefundFailureReason.PartialRefundNotSupported -> PayPalQrcRefundFailureReason.PartialRefundNotSupported()
        is RefundFailureReason.RefundExpired -> PayPalQrcRefundFailureReason.RefundExpired()
        is RefundFailureReason.TechnicalError -> PayPalQrcRefundFailureReason.TechnicalError()
    }
}

/**
 * The PayPal form of a failed payment lookup; like the refund mapping, it builds a fresh instance on
 * every call.
 */
internal fun RetrieveFailureReason.toPayPalQrcRetrieveFailureReason(): PayPalQrcRetrieveFailureReason {
    // All five lookup reasons map one-to-one, and a sixth subtype would also need its own branch.
    return when (this) {
        is RetrieveFailureReason.NetworkError -> PayPalQrcRetrieveFailureReason.NetworkError()
        is RetrieveFailureReason.NotAuthenticated -> PayPalQrcRetrieveFailureReason.NotAuthenticated()
        is RetrieveFailureReason.NotAuthorized -> PayPalQrcRetrieveFailureReason.NotAuthorized()
        is RetrieveFailureReason.NotFound -> PayPalQrcRetrieveFailureReason.NotFound()
        is RetrieveFailureReason.TechnicalError -> PayPalQrcRetrieveFailureReason.TechnicalError()
    }
}
