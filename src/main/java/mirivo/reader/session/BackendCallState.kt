/*
 * Declined payment step requesting a plain backend call, carrying context, card entry method,
 * descriptors and response bytes.
 */
package mirivo.reader.session

import app.cardpayment.CardEntryMode
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface BackendCallState : PaymentStep.PaymentDeclined {

    val context: String

    val method: CardEntryMode

    val descriptors: List<ByteArray>

    val response: List<ByteArray>
}
