/*
 * Declares the readers manager contract: an observable `ManagerState`, a set of `ManagerAction`
 * values passed to `dispatch`, and the payment, feedback and pairing objects it exposes. The
 * companion factory assembles the concrete `ReadersManager2` on the shared readers events loop. It
 * builds the listener list, the payment feature and the per-reader factories as lambdas, then
 * attaches the manager to the card reader factory. Only after that does it feed the manager's
 * state into the Bluetooth availability checker, so the checker can see the reader list.
 */
package readers

import analytics2.AnalyticsTracker
import android.content.Context
import android.os.PowerManager
import app.notification.update.ReaderStateListener
import app.cardreader.configuration.ConfigurationManager
import app.cardreader.configuration.ReaderConfigurationReporter
import app.cardreader.configuration.ReaderConfiguratorStarter
import app.cardreader.feedback.PaymentFeedback
import app.emv.BooleanCheck
import app.emv.ReaderUpdateManager
import app.emv.ReaderUpdateRegistry
import app.network.HttpClientFactory
import app.payment.state.CardReaderFactory
import app.storage.ReaderDataStore
import app.usb.UsbManager2
import app.usb.UsbFeatureManager
import app.usb.UsbManagerAnalytics
import auth2.AuthServiceFactory
import auth2.UserConfigProvider
import bluetooth.BluetoothManager
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderListener
import cardreader.Translations
import cardreader.state.KeyExchangeRegistry
import cardreader.state.ReaderRegistry2
import cardreader.state.PowerWakeLockRegistry
import cardreader.state.ReaderRegistry3
import cardreader.state.ReaderRegistry
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import device.DeviceInfo
import device.Services
import asn1.CardReaderState
import reader.create
import readers.pairing.V3ReaderBetaFlagManager
import readers.pairing.ReaderPairingFactory
import state.observable.Observable
import state.observable.asFlow
import ui.EventsLoop

interface ReadersManager {
    companion object FACTORY {
        /**
         * All collaborators are created here and run on the single `EventsLoop.readers` loop,
         * which is then shared with every listener and session.
         */
        fun createManager(
            context: Context,
            bluetooth: BluetoothManager,
            networkModule: HttpClientFactory,
            appInfo: DeviceInfo,
            merchantConfig: UserConfigProvider,
            authStateProvider: AuthServiceFactory,
            analytics: AnalyticsTracker,
            translations: Translations,
            locationInfo: LocationInfo,
        ): ReadersManager {
            val eventsLoop = EventsLoop.readers
            val cardReaders = CardReaderFactory.factory.create(context, analytics, eventsLoop)
            // When this is true, no availability checker is created. The null value then flows
            // into the payment feature and the pairing factory.
            val legacyReader = cardReaders.info().isAvailable()
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val dataStore = ReaderDataStore.create(context, appInfo.getDeviceId())
            val platform = Services
            // Mutable because the reader state listeners from the payment feature are appended
            // later, after those listeners exist.
            val controllers = mutableListOf<ReaderListener>(
                ReaderRegistry2(dataStore.getKeyStore(), eventsLoop),
                ConfigurationManager(
                    dataStore.getConfigStore(),
                    networkModule,
                    appInfo,
                    platform,
                    locationInfo,
                    merchantConfig.userConfigFlow,
                    translations,
                    eventsLoop,
                ),
                ReaderConfiguratorStarter(networkModule, eventsLoop),
                KeyExchangeRegistry(dataStore.getKeyStore(), eventsLoop),
                ReaderUpdateManager(networkModule, translations, eventsLoop, BooleanCheck.NoOp),
                ReaderUpdateRegistry(
                    dataStore.getUpdateStorage(),
                    networkModule,
                    appInfo,
                    platform.systemInfo,
                    locationInfo,
                    eventsLoop,
                ),
                ReaderRegistry(eventsLoop),
                PowerWakeLockRegistry(powerManager, eventsLoop),
                ReaderConfigurationReporter(analytics, eventsLoop, appInfo),
                ReaderRegistry3(analytics, eventsLoop, appInfo),
            )
            val userConfigFlow = merchantConfig.userConfigFlow
            val readerModelPicker = V3ReaderBetaFlagManager.create()
            // The same controller instance goes to both the payment feature and the manager, so
            // they share one reader model picker.
            val provider = CardReaderController.factory.create(readerModelPicker)
            val readersAvailabilityChecker = when {
                legacyReader -> null
                else -> ReaderConnectionAvailabilityChecker(eventsLoop, bluetooth)
            }
            val paymentProcessor = PaymentFeature.create(
                context,
                networkModule,
                appInfo,
                locationInfo,
                merchantConfig,
                analytics,
                translations,
                provider,
                readersAvailabilityChecker,
                cardReaders.transactionAccessibilityFactory
            )
            // Concatenates the payment feature's reader listeners with the pending sync events
            // built from the data store. The combined list is then appended after the fixed
            // controllers.
            val readerStates = paymentProcessor.readers + ReaderSyncHelper.instance.pendingEvents(
                eventsLoop,
                dataStore
            )
            controllers.addAll(readerStates)
            val manager = UsbManager2.getInstance(context)
            // Not called here. The manager invokes this lambda per tag and reader info to build a
            // `CommandHandler` bound to the shared Bluetooth, USB and payment objects.
            val handler = { tag: String, info: CardReaderInfo ->
                CommandHandler.create(
                    cardReaders, bluetooth, tag, info, userConfigFlow, manager, paymentProcessor
                )
            }
            // Takes the manager as an argument rather than capturing it, because the pairing
            // factory needs a `ReadersManager` and none exists yet at this point.
            val session = { m: ReadersManager ->
                ReaderPairingFactory.create(
                    m,
                    analytics,
                    dataStore.getKeyStore(),
                    bluetooth,
                    userConfigFlow,
                    eventsLoop,
                    readersAvailabilityChecker,
                    manager,
                    readerModelPicker,
                    paymentProcessor,
                )
            }
            // Wraps each command handler in a `ReaderStateListener`, then builds the
            // `ReaderSession` that the manager stores per tag in `HasReadersState.observers`.
            val observer = { tag: String, info: CardReaderInfo, reader: CommandHandler ->
                ReaderStateListener.create(analytics, context, reader)
                    .let { listener ->
                        ReaderSession.create(
                            tag,
                            info,
                            reader,
                            dataStore.getReaderStore(),
                            translations,
                            listener,
                            eventsLoop,
                            paymentProcessor
                        )
                    }
            }
            // Beta feature syncing and the USB analytics start happen as side effects of creating
            // the manager, once per call.
            UsbFeatureManager.syncBetaFeatures(context, userConfigFlow)
            UsbManagerAnalytics.create(manager, analytics)
                .start()
            val readerStore = ReadersManager2(
                controllers,
                paymentProcessor,
                provider,
                cardReaders.accessibilityManager,
                dataStore.getReaderStore(),
                handler,
                observer,
                session,
                userConfigFlow,
                eventsLoop,
                readerModelPicker,
            )
            // Attaching needs the finished manager, so it must follow the constructor.
            cardReaders.attach(readerStore, paymentProcessor)
            if (readersAvailabilityChecker != null) {
                // Must run after the manager exists, because the checker's input is this manager's
                // own state converted to a flow on the events loop.
                readersAvailabilityChecker.onReadersManagerStateReady(readerStore.state.asFlow(eventsLoop))
            }
            return readerStore
        }
    }

    val state: Observable<ManagerState>
    val paymentProcessor: PaymentFeature
    /**
     * Exposed as `PaymentFeedback`, a type whose members are not visible here.
     */
    val readerRegistry: PaymentFeedback
    val readerSession: ReaderPairingFactory

    /**
     * Every state except `NoUserProfileState` and `InitialState` carries the current `UserConfig`,
     * so any state with a user also tells which profile it belongs to.
     */
    sealed class ManagerState {
        class LoadingState(
            val user: UserConfig,
        ) : ManagerState() {
            /**
             * Each `toString` yields only the state name, so logging a state prints no user config
             * or reader data.
             */
            override fun toString() = "Loading"
        }

        class EmptyState(
            val user: UserConfig,
        ) : ManagerState() {
            override fun toString() = "Empty"
        }

        class PausedState(
            val user: UserConfig,
        ) : ManagerState() {
            override fun toString() = "Paused"
        }

        /**
         * `readers` is what the availability checker scans, while `observers` maps a reader tag to
         * its session.
         */
        class HasReadersState(
            val user: UserConfig,
            val readers: List<CardReaderState>,
            val observers: Map<String, ReaderSession>,
        ) : ManagerState() {
            override fun toString() = "HasReaders"
        }

        /**
         * These states hold no data, so they are singletons that can be compared by identity.
         */
        object NoUserProfileState : ManagerState() {
            override fun toString() = "NoUserProfile"
        }

        object InitialState : ManagerState() {
            override fun toString() = "Initial"
        }
    }

    /**
     * Actions are the only input to the manager through `dispatch`. Like the states, their
     * `toString` gives the name alone, hiding tags, reader info and user config.
     */
    sealed class ManagerAction {
        object StartAction : ManagerAction() {
            override fun toString() = "Start"
        }

        object StopAction : ManagerAction() {
            override fun toString() = "Stop"
        }

        /**
         * `user` is nullable, so the action can report a profile becoming absent as well as
         * changing.
         */
        class ProfileStateChangedAction(
            val user: UserConfig?,
        ) : ManagerAction() {
            override fun toString() = "ProfileStateChanged"
        }

        /**
         * Carries a ready-built `CommandHandler` along with the tag and info it was created for.
         */
        class SaveAction(
            val tag: String,
            val info: CardReaderInfo,
            val reader: CommandHandler,
        ) : ManagerAction() {
            override fun toString() = "Save"
        }

        /**
         * Each pair links a stored reader tag to its `CardReaderInfo`, restored for the given
         * user.
         */
        class RestoreReadersAction(
            val readers: List<Pair<String, CardReaderInfo>>,
            val user: UserConfig,
        ) : ManagerAction() {
            override fun toString() = "RestoreReaders"
        }

        class ForgetAction(
            val tag: String,
        ) : ManagerAction() {
            override fun toString() = "Forget"
        }

        class ReaderStateChangedAction(
            val state: CardReaderState,
        ) : ManagerAction() {
            override fun toString() = "ReaderStateChanged"
        }
    }

    /**
     * The single entry point for changing manager state; the actions come from the sealed
     * `ManagerAction` set above.
     */
    fun dispatch(action: ManagerAction)
}
