/*
 * Builds the websocket analytics reporter for a QRC payment type and names each transaction cancel
 * reason for reporting. The factory maps the type to a lowercase channel and passes it, with the
 * shared clock from Services, to WebSocketTracker.
 */
@file:JvmName("CancelReasonNames")

package payment.analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import device.Services
import qrc.transaction.CancelReason

internal fun HerdAnalyticsReporter.Companion.createHerdAnalyticsReporter(
    type: QrcPaymentType,
    analytics: AnalyticsTracker
): HerdAnalyticsReporter {
    // Klarna throws IllegalArgumentException before any tracker is created.
    val channel = when (type) {
        is QrcPaymentType.PayPal -> "paypalqrc"
        is QrcPaymentType.Venmo -> "venmoqrc"
        is QrcPaymentType.Klarna -> throw IllegalArgumentException("HerdAnalyticsReporterImpl doesn't handle Klarna yet")
    }
    return WebSocketTracker(channel, analytics, Services.clock)
}

/**
 * The when covers every cancel reason with no else. Some names differ from the subtype, e.g.
 * TechnicalError gives paymentFailed and ProductWithoutDescription gives missingProductName.
 */
internal fun CancelReason.cancelReasonName() = when (this) {
    is CancelReason.ActivationNotCompleted -> "onboardingNotCompleted"
    is CancelReason.BackendError -> "backendError"
    is CancelReason.CancelledByBuyer -> "paymentCancelledByBuyer"
    is CancelReason.CancelledByMerchant -> "paymentCancelledByMerchant"
    is CancelReason.FeatureNotEnabled -> "featureNotEnabled"
    is CancelReason.LocationFetchFailed -> "locationFailed"
    is CancelReason.NetworkError -> "networkError"
    is CancelReason.NotAuthenticated -> "notAuthenticated"
    is CancelReason.ProductWithoutDescription -> "missingProductName"
    is CancelReason.SellerDataError -> "sellerData"
    is CancelReason.TechnicalError -> "paymentFailed"
    is CancelReason.Timeout -> "timeout"
    is CancelReason.AboveMaximum -> "aboveMaximum"
    is CancelReason.BelowMinimum -> "belowMinimum"
}
