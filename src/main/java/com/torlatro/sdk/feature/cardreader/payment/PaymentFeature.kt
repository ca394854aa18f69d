/*
 * Defines the payment feature's public contract and the factory that assembles it. create builds
 * the tipping store, gratuity validator, config selector and GratuityEventSink once and hands
 * these same instances both to a transaction factory and to a fixed list of reader listeners.
 * Several listeners share one CalendarProvider and one GratuityEventSink instead of building their
 * own. Each listener is given the events loop read from transactionsStore. The result is a
 * TransactionsManager, which callers drive through dispatch with a PaymentAction and observe
 * through state and transactions.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsTracker
import android.content.Context
import auth2.UserConfigProvider
import app.cardpayment.CalendarProvider
import app.cardpayment.ReaderRegistry as CardPaymentReaderRegistry
import app.cardpayment.ReaderRegistry2
import app.cardpayment.transactionsStore
import cardreader.BluetoothController
import cardreader.ReaderListener
import cardreader.Translations
import com.torlatro.sdk.core.os.LocationInfo
import mirivo.reader.session.ReaderRegistry as MirivoReaderListener
import mirivo.reader.session.MirivoReaderRegistry
import mirivo.reader.session.TransactionHandler as MirivoTransactionHandler
import mirivo.reader.session.ReaderPrompt
import device.DeviceInfo
import device.Services
import ui.EventsLoop
import app.cardreader.feedback.AccessibilityFeedback
import kotlinx.coroutines.flow.StateFlow as OutputFlow
import identity.DeviceIdentity
import java.io.File
import java.util.UUID
import app.network.HttpClientFactory
import state.observable.MutableState
import state.observable.Observable
import app.payment.config.GratuityChangeListener
import app.payment.config.TippingStore
import app.payment.config.TippingStore2

/**
 * readers are the listeners built in create, store is the tipping store, and state and
 * transactions are the observable outputs that dispatch changes.
 */
interface PaymentFeature {

    val readers: List<ReaderListener>
    val store: TippingStore
    val state: Observable<PaymentState>
    val transactions: OutputFlow<List<Transaction>>

    fun dispatch(action: PaymentAction)

    /**
     * Either at least one transaction list exists (TransactionsPaymentState) or there are none
     * (EmptyPaymentState); toString gives fixed labels so logging a state never prints the
     * transaction lists.
     */
    sealed class PaymentState {
        class TransactionsPaymentState(
            val activeTransactions: List<Transaction>,
            val finishedTransactions: List<Transaction>
        ) : PaymentState() {
            override fun toString() = "HasTransaction"
        }

        object EmptyPaymentState : PaymentState() {
            override fun toString() = "Empty"
        }
    }

    /**
     * The commands accepted by dispatch; like the states, their toString returns a fixed label
     * instead of the carried amount, reference or configuration.
     */
    sealed class PaymentAction {
        class ScheduleTransactionAction(
            val amount: Long,
            val reference: TransactionReference,
            val tippingConfiguration: InternalTippingConfiguration,
            val features: Long
        ) : PaymentAction() {
            override fun toString() = "ScheduleTransaction"
        }

        /**
         * Identifies the finished transaction only by the UUID that TransactionFactory was given
         * when that transaction was created.
         */
        class TransactionFinishedAction(val transactionId: UUID) : PaymentAction() {
            override fun toString() = "TransactionFinished"
        }
    }

    companion object PaymentFeatureFactory {

        /**
         * Reading transactionsStore here forces it to be initialized as soon as this companion
         * object is loaded, before eventsLoop or create can be used.
         */
        init {
            transactionsStore
        }

        /**
         * Looks up the device name through DeviceIdentity each time it is invoked, so the value is
         * never cached here.
         */
        private class DeviceNameProvider(
            private val context: Context
        ) : () -> String {

            override fun invoke(): String {
                return DeviceIdentity.getInstance().forContext(context).deviceName()
            }
        }

        /**
         * Captures the dependencies shared across transactions once, so the manager only needs an
         * id and a reference to create each Transaction; every Transaction it makes reads the same
         * tippingStore.state and reports to the same GratuityEventSink.
         */
        private class TransactionFactory(
            private val tippingStore: TippingStore,
            private val readersProviderHolder: ReadersProviderHolder,
            private val gratuityEventSink: GratuityEventSink,
            private val readerConnectionAvailabilityChecker: BluetoothController?,
            private val configSelector: DefaultConfigSelector,
            private val gratuityValidator: GratuityValidator,
            private val translations: Translations
        ) : (UUID, TransactionReference) -> Transaction {

            override fun invoke(id: UUID, reference: TransactionReference): Transaction {
                return Transaction.create(
                    id = id,
                    reference = reference,
                    paymentConfigState = tippingStore.state,
                    readersProviderHolder = readersProviderHolder,
                    reporter = gratuityEventSink,
                    readerConnectionAvailabilityChecker = readerConnectionAvailabilityChecker,
                    validator = configSelector,
                    gratuityValidator = gratuityValidator,
                    translations = translations
                )
            }
        }

        /**
         * A getter rather than a stored value, so each access reads transactionsStore.value again;
         * every eventsLoop argument in create is a separate read.
         */
        internal val eventsLoop: EventsLoop get() = transactionsStore.value

        /**
         * Builds the state holder of one transaction, with the transaction's mutate called on
         * every change.
         */
        internal val store: (Transaction.TransactionState, (Transaction.TransactionState, Transaction.TransactionState) -> Unit) -> MutableState<Transaction.TransactionState> =
            { initial, mutate -> MutableState.create(initial, mutate) }

        /**
         * Builds a new, fully wired PaymentFeature on each call; nothing built here is cached
         * between calls, so two calls yield two independent tipping stores and listener lists.
         */
        internal fun create(
            context: Context,
            networkModule: HttpClientFactory,
            appInfo: DeviceInfo,
            locationInfo: LocationInfo,
            merchantConfig: UserConfigProvider,
            analytics: AnalyticsTracker,
            translations: Translations,
            readersProviderHolder: ReadersProviderHolder,
            readerConnectionAvailabilityChecker: BluetoothController?,
            transactionAccessibilityFactory: AccessibilityFeedback,
        ): PaymentFeature {
            val configSelector = DefaultConfigSelector(translations)
            val gratuityValidator = GratuityValidator.create()
            val tippingStateMachine =
                TippingStore2.create(context)

            val gratuityChangeListener = GratuityChangeListener(analytics)
            // Keeps its config in a "payment.config" file under the app's files directory and
            // follows merchantConfig.userConfigFlow; tippingStateMachine and
            // gratuityChangeListener are created just for this store.
            val tippingStore = TippingStore.create(
                appInfo,
                Services,
                File(context.filesDir, "payment.config"),
                networkModule,
                merchantConfig.userConfigFlow,
                tippingStateMachine,
                gratuityChangeListener,
                PaymentTag.none
            )

            // The single gratuity reporter shared by the transaction factory and the listeners
            // that report gratuity events.
            val gratuityEventSink = GratuityEventSink(
                analytics,
                merchantConfig.userConfigFlow,
                eventsLoop
            )

            val bluetoothConnection = ContactlessPolicy.create()

            val cardPaymentEligibility = CardPaymentEligibility.create()

            val transactionFactory =
                TransactionFactory(
                    tippingStore,
                    readersProviderHolder,
                    gratuityEventSink,
                    readerConnectionAvailabilityChecker,
                    configSelector,
                    gratuityValidator,
                    translations
                )
            // Built with its own default EventsLoop, not the shared eventsLoop, and passed to
            // ReaderSessionManager2, ReaderSessionManager and MirivoTransactionHandler.
            val calendarProvider = CalendarProvider(
                merchantConfig.userConfigFlow, EventsLoop.createDefault()
            )
            // The complete set of ReaderListener instances given to TransactionsManager.
            val readers: List<ReaderListener> = listOf(
                ReaderSessionManager2(
                    networkModule,
                    appInfo,
                    Services,
                    locationInfo,
                    translations,
                    eventsLoop,
                    merchantConfig.userConfigFlow,
                    gratuityEventSink,
                    bluetoothConnection,
                    calendarProvider
                ),
                ReaderSessionManager(
                    networkModule,
                    appInfo,
                    Services,
                    locationInfo,
                    merchantConfig.userConfigFlow,
                    translations,
                    eventsLoop,
                    gratuityEventSink,
                    calendarProvider
                ),
                ReaderSignatureCoordinator(
                    networkModule,
                    appInfo,
                    Services,
                    locationInfo,
                    translations,
                    eventsLoop
                ),
                CardReaderRegistry(analytics, eventsLoop),
                ReaderTransactionOnlinePinEntranceAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionSCAAnalyticsReporter(analytics, eventsLoop),
                ReaderRegistrar(analytics, eventsLoop),
                ReaderStateObserverRegistry(eventsLoop),
                ReaderRegistry2(translations, eventsLoop),
                ReaderSessionRegistry(
                    translations,
                    eventsLoop
                ),
                ReaderThankYouListener(
                    translations,
                    eventsLoop
                ),
                ReaderRegistry(translations, eventsLoop),
                GratuityManager(
                    gratuityValidator,
                    translations,
                    eventsLoop,
                    cardPaymentEligibility,
                    merchantConfig.userConfigFlow
                ),
                InstallmentSessionRegistry(
                    translations,
                    eventsLoop
                ),
                ReaderPrompt.Factory(eventsLoop),
                MirivoReaderListener(translations, eventsLoop),
                MirivoTransactionHandler.create(
                    networkModule,
                    calendarProvider,
                    translations,
                    eventsLoop,
                    merchantConfig.userConfigFlow
                ),
                MirivoReaderRegistry(
                    appInfo,
                    Services,
                    locationInfo,
                    eventsLoop,
                    gratuityEventSink
                ),
                CardPaymentReaderRegistry(eventsLoop)
            )

            // TransactionsManager receives the same tippingStore that TransactionFactory reads, so
            // the store a caller sees is the one backing new transactions.
            return TransactionsManager(
                readers = readers,
                store = tippingStore,
                eventsLoop = eventsLoop,
                transactionFactory = transactionFactory,
                transactionAccessibilityFactory = transactionAccessibilityFactory,
                deviceNameProvider = DeviceNameProvider(context)
            )
        }
    }
}
