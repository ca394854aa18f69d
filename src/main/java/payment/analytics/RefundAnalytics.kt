/*
 * Builds the refund reporter for a QRC payment type and translates refund outcomes into its view
 * calls. The factory picks screen and flow names, wraps them in RefundIds and passes the id's
 * string to RefundTracker. The report helpers below are the entry points that choose which view
 * method fires.
 */
package payment.analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Klarna
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.PayPal
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Venmo
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import device.DeviceInfo
import java.util.UUID

internal fun RefundReporter.Companion.createRefundReporter(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: DeviceInfo,
    analytics: AnalyticsTracker
): RefundReporter {
    val refundScreen = when (qrcPaymentType) {
        PayPal -> "PaypalQRC"
        Venmo -> "VenmoQRC"
        // Klarna throws IllegalArgumentException before the flow name is chosen.
        Klarna -> throw IllegalArgumentException("RefundAnalyticsReporter doesn't handle Klarna yet")
    }

    val flowName = when (qrcPaymentType) {
        PayPal -> "PayPalQRCRefund"
        Venmo -> "VenmoQRCRefund"
        Klarna -> throw IllegalArgumentException("RefundAnalyticsReporter doesn't handle Klarna yet")
    }
    val ids = RefundIds(refundScreen, flowName)
    return RefundTracker(id.toString(), ids, appInfo, analytics)
}

/**
 * Collapses eleven failure reasons into four views: six seller-data cases such as AlreadyRefunded
 * or RefundExpired, Failed and TechnicalError as backend errors, NotAuthenticated and
 * NotAuthorized as client errors, and NetworkError alone as a network error.
 */
internal fun RefundReporter.reportRefundFailure(reason: RefundFailureReason) {
    when (reason) {
        is RefundFailureReason.AlreadyRefunded -> viewSellerDataError()
        is RefundFailureReason.AmountTooHigh -> viewSellerDataError()
        is RefundFailureReason.Failed -> viewBackendError()
        is RefundFailureReason.InsufficientFunds -> viewSellerDataError()
        is RefundFailureReason.NetworkError -> viewNetworkError()
        is RefundFailureReason.NotAuthenticated -> viewClientError()
        is RefundFailureReason.NotAuthorized -> viewClientError()
        is RefundFailureReason.NotFound -> viewSellerDataError()
        is RefundFailureReason.PartialRefundNotSupported -> viewSellerDataError()
        is RefundFailureReason.RefundExpired -> viewSellerDataError()
        is RefundFailureReason.TechnicalError -> viewBackendError()
    }
}

/** The payment to refund was found and its refund details are shown. */
internal fun RefundReporter.reportPaymentRetrieved() = viewRefundInfo()

/**
 * A completed refund is reported through viewRefund, distinct from viewRefundInfo, which is used
 * when the payment is only retrieved.
 */
internal fun RefundReporter.reportRefundSucceeded() = viewRefund()

/** The payment named by the refund cannot be refunded: a problem with the seller's data. */
internal fun RefundReporter.reportInvalidPayment() = viewSellerDataError()
