/*
 * Converts a transaction cancel reason into the payment failure reason that the payment screen
 * uses. Most reasons map one-to-one, and the two limit reasons carry their amount across. Several
 * backend-side reasons collapse into a generic technical error.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import qrc.transaction.CancelReason

/**
 * The when covers every reason without an else branch. BackendError, NotAuthenticated and
 * ProductWithoutDescription all become TechnicalError. The two cancellation reasons have no
 * failure counterpart and throw AssertionError, so callers must handle them before converting.
 */
fun CancelReason.toFailureReason(): PayPalQrcPaymentFailureReason =
    when (this) {
        is CancelReason.TechnicalError ->
            PayPalQrcPaymentFailureReason.TechnicalError
        is CancelReason.NetworkError ->
            PayPalQrcPaymentFailureReason.NetworkError
        is CancelReason.Timeout ->
            PayPalQrcPaymentFailureReason.Timeout
        is CancelReason.FeatureNotEnabled ->
            PayPalQrcPaymentFailureReason.FeatureNotEnabled
        is CancelReason.SellerDataError ->
            PayPalQrcPaymentFailureReason.SellerDataError
        is CancelReason.BelowMinimum ->
            PayPalQrcPaymentFailureReason.BelowMinimum(amount)
        is CancelReason.AboveMaximum ->
            PayPalQrcPaymentFailureReason.AboveMaximum(amount)
        is CancelReason.ActivationNotCompleted ->
            PayPalQrcPaymentFailureReason.ActivationNotCompleted
        is CancelReason.LocationFetchFailed ->
            PayPalQrcPaymentFailureReason.LocationFetchFailed
        is CancelReason.BackendError ->
            PayPalQrcPaymentFailureReason.TechnicalError
        is CancelReason.NotAuthenticated ->
            PayPalQrcPaymentFailureReason.TechnicalError
        is CancelReason.ProductWithoutDescription ->
            PayPalQrcPaymentFailureReason.TechnicalError
        is CancelReason.CancelledByBuyer,
        is CancelReason.CancelledByMerchant ->
            throw AssertionError("Should not happen")
    }
