package com.torlatro.sdk.feature.qrc.venmo.refund

import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason

/**
 * Converts QRC RefundFailureReason class to Venmo RefundFailureReason
 */
fun RefundFailureReason.toVenmoRefundFailureReason(): VenmoQrcRefundFailureReason = when (this) {
    is RefundFailureReason.AlreadyRefunded -> VenmoQrcRefundFailureReason.AlreadyRefunded()
    is RefundFailureReason.AmountTooHigh -> VenmoQrcRefundFailureReason.AmountTooHigh()
    is RefundFailureReason.Failed -> VenmoQrcRefundFailureReason.Failed()
    is RefundFailureReason.InsufficientFunds -> VenmoQrcRefundFailureReason.InsufficientFunds()
    is RefundFailureReason.NetworkError -> VenmoQrcRefundFailureReason.NetworkError()
    is RefundFailureReason.NotAuthenticated -> VenmoQrcRefundFailureReason.NotAuthenticated()
    is RefundFailureReason.NotAuthorized -> VenmoQrcRefundFailureReason.NotAuthorized()
    is RefundFailureReason.NotFound -> VenmoQrcRefundFailureReason.NotFound()
    is RefundFailureReason.PartialRefundNotSupported -> VenmoQrcRefundFailureReason.PartialRefundNotSupported()
    is RefundFailureReason.RefundExpired -> VenmoQrcRefundFailureReason.RefundExpired()
    is RefundFailureReason.TechnicalError -> VenmoQrcRefundFailureReason.TechnicalError()
}
