/*
 * A declined payment step carrying the PromptStep that ReaderEntry maps to a card prompt.
 */
package mirivo.reader.session

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import mirivo.reader.session.TransactionMessage.PromptStep

interface TransactionPrompt : PaymentStep.PaymentDeclined {
    val message: PromptStep
}
