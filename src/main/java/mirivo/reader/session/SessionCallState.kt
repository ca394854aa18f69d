/*
 * Declined payment step requesting a session-tagged backend call, with context, entry method,
 * descriptors and response bytes.
 */
package mirivo.reader.session

import app.cardpayment.CardEntryMode
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface SessionCallState : PaymentStep.PaymentDeclined {

    val context: String

    val method: CardEntryMode

    val descriptors: List<ByteArray>

    val response: List<ByteArray>
}
