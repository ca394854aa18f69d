/*
 * Sends one analytics event tagged APM per transaction callback, each carrying screen and flow
 * names from TrackingIds and a JSON payload. Each callback except reset funnels into sendEvent,
 * which by default stamps the payment session id passed as the first constructor argument. Two
 * events, QR code viewed and QR code generation failure, are sent at most once until reset clears
 * the record.
 */
package payment.analytics

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import device.DeviceInfo
import json.JsonObject2
import qrc.transaction.CancelReason

internal class TransactionAnalyticsReporterImpl(
    private val flowName: String,
    private val sessionInfo: TrackingIds,
    private val appInfo: DeviceInfo,
    private val analytics: AnalyticsTracker
) : Analytics {

    /**
     * Names of the once-only events already sent; only onQrCodeViewed and onQrCodeGenerationFailed
     * consult it.
     */
    private val trackedEvents = mutableSetOf<String>()

    override fun onInfoScreenViewed() {
        sendEvent("ViewedInfoScreen")
    }

    override fun onInfoScreenClosed() {
        sendEvent("ClosedInfoScreen")
    }

    override fun onQrCodeViewed() {
        // add returns false for a name already present, so a second view sends nothing; after
        // reset the next view sends again.
        if (trackedEvents.add("ViewedQRCode")) {
            sendEvent("ViewedQRCode")
        }
    }

    override fun onQrCodeScanned() {
        sendEvent("ViewedQRCodeScanned")
    }

    override fun onTransactionInitializing() {
        sendEvent("ViewedInitializingTransaction")
    }

    override fun onQrCodeGenerationFailed() {
        if (trackedEvents.add("ViewedQRCodeGenerationFailure")) {
            sendEvent("ViewedQRCodeGenerationFailure")
        }
    }

    override fun onPaymentAckStarted() {
        sendEvent("ViewedPaymentAckStarted")
    }

    override fun onPaymentInfoViewed(value: String?) {
        // A null value becomes N/A, and the text is uppercased, so paypal is sent as PAYPAL.
        sendEvent("ViewedPaymentInfo", type = (value ?: "N/A").uppercase())
    }

    // Amount limit events are sent without a payment session id
    override fun onAmountAboveMaximum() {
        sendEvent("AmountAboveMaximum", paymentSessionId = null)
    }

    override fun onAmountBelowMinimum() {
        sendEvent("AmountBelowMinimum", paymentSessionId = null)
    }

    /**
     * Shares eventNameFor with onTransactionStopped, so an error and a stop with the same reason
     * yield the same event name.
     */
    override fun onTransactionError(reason: CancelReason) {
        sendEvent(eventNameFor(reason))
    }

    override fun onTransactionStopped(reason: CancelReason) {
        sendEvent(eventNameFor(reason))
    }

    override fun onCancelledByBuyer() {
        sendEvent("ViewedCancelledByBuyer")
    }

    override fun onCancelledByMerchant() {
        sendEvent("ViewedCancelledByMerchant")
    }

    override fun onPaymentConfirmed() {
        sendEvent("ViewedPaymentConfirmed")
    }

    override fun onNoLocationAvailable() {
        sendEvent("ViewedNoLocationAvailable")
    }

    override fun onWebsocketTimeout() {
        sendEvent("ViewedWebsocketTimeout")
    }

    override fun onWebsocketError(errorType: String) {
        sendEvent("ViewedWebsocketError", webSocketErrorType = errorType)
    }

    override fun onFetchingResult() {
        sendEvent("ViewedFetchingResult")
    }

    /**
     * Clears only the once-only record; no event is sent.
     */
    override fun reset() {
        trackedEvents.clear()
    }

    /**
     * Several reasons share a name: FeatureNotEnabled and TechnicalError give
     * ViewedSellerDataError, and NotAuthenticated, AboveMaximum and BelowMinimum give
     * ViewedClientError.
     */
    private fun eventNameFor(reason: CancelReason): String = when (reason) {
        is CancelReason.ActivationNotCompleted -> "ViewedOnboardingNotCompleted"
        is CancelReason.BackendError -> "ViewedBackendError"
        is CancelReason.SellerDataError -> "ViewedSellerDataError"
        is CancelReason.CancelledByBuyer -> "ViewedCancelledByBuyer"
        is CancelReason.CancelledByMerchant -> "ViewedCancelledByMerchant"
        is CancelReason.FeatureNotEnabled -> "ViewedSellerDataError"
        is CancelReason.LocationFetchFailed -> "ViewedNoLocationAvailable"
        is CancelReason.NetworkError -> "ViewedNetworkError"
        is CancelReason.NotAuthenticated -> "ViewedClientError"
        is CancelReason.ProductWithoutDescription -> "ViewedMissingProductName"
        is CancelReason.TechnicalError -> "ViewedSellerDataError"
        is CancelReason.Timeout -> "ViewedWebsocketTimeout"
        is CancelReason.AboveMaximum -> "ViewedClientError"
        is CancelReason.BelowMinimum -> "ViewedClientError"
    }

    /**
     * The defaults reuse the constructor's first argument as paymentSessionId and leave the
     * websocket error type and type null. Callers override only the field they carry, e.g.
     * onWebsocketError sets webSocketErrorType.
     */
    private fun sendEvent(
        eventName: String,
        paymentSessionId: String? = flowName,
        webSocketErrorType: String? = null,
        type: String? = null
    ) {
        val data = JsonObject2().apply {
            put("webSocketErrorType", webSocketErrorType)
            put("paymentSessionId", paymentSessionId)
            // The SDK version is read from appInfo on every event rather than cached.
            put("sdkVersionV2", appInfo.getSdkVersion())
            put("type", type)
        }

        analytics.track(AnalyticsEvent2("APM", sessionInfo.screenName, sessionInfo.flowName, eventName, data))
    }
}
