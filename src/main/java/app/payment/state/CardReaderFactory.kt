/*
 * Describes what a card reader integration supplies (reader info, two feedback objects, reader
 * creation and attachment to the readers and payment managers) together with a singleton factory
 * that chooses the implementation. create asks ReaderInfo whether the device declares the pinpad
 * feature. If so, it builds a single BluepadAccessibilityController and shares it among the modes
 * provider, both feedback objects and CardReaderImpl, passing method references so that modes and
 * configurations are read from the library when asked. Otherwise it returns
 * UnsupportedCardReaderFactory, whose reader creation throws.
 */
package app.payment.state

import android.content.Context
import analytics2.AnalyticsTracker
import app.cardreader.feedback.AccessibilityFeedback
import app.cardreader.feedback.AccessibilityModesProvider
import app.cardreader.feedback.PaymentFeedback
import app.session.SessionFactory
import bluepad.BluepadManager
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.Reader
import device.Services
import readers.ReadersManager
import ui.EventsLoop

internal interface CardReaderFactory {
    fun info(): ReaderInfo

    val accessibilityManager: PaymentFeedback

    fun createReader(): Reader

    val transactionAccessibilityFactory: AccessibilityFeedback

    fun attach(
        readersManager: ReadersManager,
        transactionsManager: PaymentFeature,
    )

    /**
     * The constructor is private, so instance is the only Factory.
     */
    class Factory private constructor() {
        fun create(context: Context, analytics: AnalyticsTracker, eventsLoop: EventsLoop): CardReaderFactory {
            val readerInfo = ReaderInfo.factory.create(context)
            return when {
                readerInfo.isAvailable() -> {
                    // This one controller backs speech, touch configuration and visibility for
                    // every object built below.
                    val bluepadWrapper = BluepadAccessibilityController(
                        bluepadManager = BluepadManager.getInstance(context),
                        context = context,
                        areasReader = TouchAreasReader.factory.create(context),
                        clock = Services.clock,
                    )
                    // Modes are supplied as a method reference, so each query reaches the Bluepad
                    // delegate.
                    val accessibility: AccessibilityModesProvider =
                        AccessibilityModesProvider.factory.create(context, bluepadWrapper::availableAccessibilityModes)
                    // The same controller goes in as wrapper and as PaymentFeedback's
                    // bluepadWrapper, and the analytics session is keyed by the reader's tag.
                    CardReaderImpl(
                        readerInfo = readerInfo,
                        transactionFeedback = AccessibilityFeedback.factory.create(
                            modes = accessibility,
                            configurationsProvider = bluepadWrapper::availableConfigurationsForAccessibilityMode,
                        ),
                        accessibilityFeedback = PaymentFeedback.factory.create(
                            context = context,
                            bluepadWrapper = bluepadWrapper,
                            eventsLoop = eventsLoop,
                        ),
                        wrapper = bluepadWrapper,
                        analyticsReporter = SessionFactory.create(readerInfo.tag, analytics),
                        eventsLoop = eventsLoop,
                    )
                }

                else -> UnsupportedCardReaderFactory(readerInfo = readerInfo)
            }
        }

        companion object {
            val instance = Factory()
        }
    }

    companion object {
        /**
         * Each read returns the same Factory instance.
         */
        val factory: Factory get() = Factory.instance
    }
}
