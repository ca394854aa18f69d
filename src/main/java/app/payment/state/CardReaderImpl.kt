/*
 * Provides the card reader on pinpad hardware. Connection events drive the controller: onConnected
 * applies the touch configuration and onDisconnected clears it. createReader builds a new
 * PaymentStateMachine each time, and every one shares a single transport that is created on first
 * use. attach must run before payments are watched, because it subscribes the UI locker, payment
 * feedback and LED lights to the payment feature and registers ActionEndSession on the readers
 * manager's state.
 */
package app.payment.state

import app.cardreader.feedback.AccessibilityFeedback
import app.cardreader.feedback.PaymentFeedback
import app.session.SessionFactory
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.Reader
import mirivo.reader.session.LedLightsManager
import mirivo.reader.session.ReaderLifecycleListener
import mirivo.reader.session.SystemUiLocker
import readers.ReadersManager
import ui.EventsLoop

internal class CardReaderImpl(
    private val readerInfo: ReaderInfo,
    private val accessibilityFeedback: PaymentFeedback,
    private val transactionFeedback: AccessibilityFeedback,
    private val wrapper: AccessibilityController,
    private val analyticsReporter: SessionFactory,
    private val eventsLoop: EventsLoop,
) : CardReaderFactory, ReaderLifecycleListener {
    private val systemUiLocker: SystemUiLocker = SystemUiLocker(this, eventsLoop)

    /**
     * The LED manager changes visibility through the controller's setVisible, on the events loop.
     */
    private val ledLightsManager: LedLightsManager = LedLightsManager.factory(wrapper::setVisible, eventsLoop)

    /**
     * Built only when the first reader is created, and then shared by every reader this object
     * creates.
     */
    private val readerStateLazy = lazy {
        ReaderTouchV1Transport(
            loop = eventsLoop,
            manager = wrapper,
        )
    }
    private val readerStateHolder: SocketConnection by readerStateLazy

    override fun info(): ReaderInfo = readerInfo

    override fun onConnected() = wrapper.start()

    override fun onDisconnected() = wrapper.stop()

    override val accessibilityManager: PaymentFeedback get() = accessibilityFeedback

    override val transactionAccessibilityFactory: AccessibilityFeedback get() = transactionFeedback

    /**
     * Modes and configurations are passed as references, so the state machine reads them from the
     * controller when it needs them.
     */
    override fun createReader(): Reader = PaymentStateMachine(
        readerInfo.name,
        wrapper::availableAccessibilityModes,
        wrapper::availableConfigurationsForAccessibilityMode,
        eventsLoop,
        readerStateHolder,
    )

    override fun attach(
        readersManager: ReadersManager,
        transactionsManager: PaymentFeature,
    ) {
        // ActionEndSession observes reader state on the events loop and gets createReader so that
        // it can build readers itself.
        readersManager.state.observe(
            ActionEndSession(
                readerInfo = info(),
                readersManager = readersManager,
                readerFactory = ::createReader
            ),
            eventsLoop
        )
        systemUiLocker.subscribe(transactionsManager)
        accessibilityManager.update(transactionsManager)
        ledLightsManager.observe(transactionsManager)
    }
}
