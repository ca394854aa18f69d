package mirivo.reader.session

import app.cardpayment.CardEntryMode
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

/**
 * Reader state asking for a plain backend call with the reader's request data.
 */
interface BackendCallState : PaymentStep.PaymentDeclined {

    override val context: String

    override val method: CardEntryMode

    override val requestData: List<ByteArray>

    override val responseData: List<ByteArray>
}
