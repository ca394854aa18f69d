/*
 * Asynchronous contract for the QR payment backend. Each method returns Unit and reports its
 * outcome through the callback as a Result whose error side is a Throwable.
 */
package payment.qrc

import com.zalsavel.android.core.data.result.Result
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates
import java.util.Currency

interface QrcPaymentApi {

    fun onboardSelf(coordinates: QrcCoordinates, callback: (Result<AckState, Throwable>) -> Unit)

    fun createSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates,
        currency: Currency,
        callback: (Result<SessionState, Throwable>) -> Unit
    )

    fun acknowledgePayment(ack: String, callback: (Result<PaymentResult, Throwable>) -> Unit)

    /**
     * Uses the ack string to look up a payment and reports an OnboardState.
     */
    fun retrievePayment(
        ack: String,
        callback: (Result<OnboardState, Throwable>) -> Unit
    )

    fun cancelPayment(
        id: String,
        callback: (Result<RefundState, Throwable>) -> Unit
    )

    /**
     * This empty companion lets callers declare extension functions such as factories on
     * QrcPaymentApi.Companion.
     */
    companion object
}
