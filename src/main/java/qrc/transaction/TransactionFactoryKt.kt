/*
 * Builds the concrete QrcSession and maps socket errors to cancel reasons. If the checkout carries
 * a reference, createTransaction derives an HTTP client that adds a PaymentReferenceInterceptor
 * for it. That same client is used by both the payment API service and every socket session
 * machine. toStatus maps timeouts to Timeout and cancellations to CancelledByBuyer, and every
 * other socket error to TechnicalError.
 */
package qrc.transaction

import app.logging3.Logger
import app.payments.AmountSelection
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import okhttp3.OkHttpClient
import payment.analytics.PaymentStateReporter
import payment.qrc.PaymentReferenceInterceptor
import payment.qrc.QrcPaymentApi
import payment.qrc.QrcSocketMachine
import payment.qrc.createService
import payment.qrc.createSessionMachine
import ui.EventsLoop

internal fun QrcSession.Companion.createTransaction(
    qrcPaymentType: QrcPaymentType,
    checkoutInfo: ReferencedCheckoutInfo,
    validator: AmountSelection,
    okHttpClient: OkHttpClient,
    locationInfo: LocationInfo,
    reporterAdapter: PaymentStateReporter,
    eventsLoop: EventsLoop,
    logger: Logger
): QrcSession {

    // newBuilder shares the base client's connection pool and dispatcher. A null reference reuses
    // the base client unchanged.
    val client = checkoutInfo.reference?.let {
        okHttpClient.newBuilder().addInterceptor(PaymentReferenceInterceptor(it)).build()
    } ?: okHttpClient
    return QrcTransactionImpl(
        transaction = checkoutInfo,
        repository = validator,
        sessionApi = QrcPaymentApi.createService(qrcPaymentType, checkoutInfo.id, client, logger),
        sessionSupplier = {
            QrcSocketMachine.createSessionMachine(checkoutInfo.id, client, eventsLoop, logger)
        },
        locationProvider = locationInfo,
        transitionObserver = reporterAdapter,
        dispatcher = eventsLoop,
        loggerFactory = logger
    )
}

internal fun QrcSocketMachine.SocketError.toStatus(): CancelReason {
    // The when has no else branch, so a new SocketError subtype must be mapped here before this
    // compiles.
    return when (this) {
        is QrcSocketMachine.SocketError.UnknownError -> CancelReason.TechnicalError
        is QrcSocketMachine.SocketError.CaptureIssue -> CancelReason.TechnicalError
        is QrcSocketMachine.SocketError.IllegalStateError -> CancelReason.TechnicalError
        is QrcSocketMachine.SocketError.FailedToHandleError -> CancelReason.TechnicalError
        is QrcSocketMachine.SocketError.TimeoutError -> CancelReason.Timeout
        is QrcSocketMachine.SocketError.CancelledError -> CancelReason.CancelledByBuyer
        is QrcSocketMachine.SocketError.FailedError -> CancelReason.TechnicalError
    }
}
