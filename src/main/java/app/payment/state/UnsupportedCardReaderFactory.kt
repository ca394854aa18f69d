/*
 * Used when ReaderInfo reports that the pinpad feature is missing. It keeps the reader info but
 * gives feedback objects that ignore updates, speech and configuration, and it reports the default
 * feedback mode. attach wires nothing, so no observers or locks are installed. Callers must check
 * info().isAvailable() before calling createReader, because it always throws.
 */
package app.payment.state

import app.cardpayment.AccessibilityMode as FeedbackMode
import app.cardreader.feedback.AccessibilityFeedback
import app.cardreader.feedback.PaymentFeedback
import app.cardreader.feedback.SpeechDelegate
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import cardreader.AccessibilityConfiguration
import com.torlatro.sdk.feature.cardreader.readers.core.Reader
import readers.ReadersManager

internal class UnsupportedCardReaderFactory(
    private val readerInfo: ReaderInfo,
) : CardReaderFactory {
    override fun info(): ReaderInfo = readerInfo

    override val accessibilityManager: PaymentFeedback = object : PaymentFeedback {
        override fun update(transactions: PaymentFeature) {
        }

        override val speechDelegate: SpeechDelegate = object : SpeechDelegate {
            override fun announce(id: Long, message: CharSequence) = Unit
            override fun pluralize(number: Long): String = ""
            override fun configure(mode: AccessibilityMode?, config: AccessibilityConfiguration?) = Unit
        }
    }

    /**
     * Throws on every call, so no reader exists on this hardware.
     */
    override fun createReader(): Reader = throw AssertionError("Bluepad is not support in this hardware")

    override val transactionAccessibilityFactory: AccessibilityFeedback = object : AccessibilityFeedback {
        // Always the default mode, whatever the transaction.
        override fun getFeedback(): FeedbackMode = FeedbackMode.DefaultMode
    }

    override fun attach(
        readersManager: ReadersManager,
        transactionsManager: PaymentFeature,
    ) = Unit
}
