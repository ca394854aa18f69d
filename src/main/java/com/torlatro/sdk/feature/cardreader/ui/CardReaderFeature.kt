/*
 * Builds the card reader payments feature once and serves its parts to the rest of the SDK. setup
 * must run first: it stores the HTTP client factory that initialization reads, so initializing
 * before setup fails on the lateinit field. Initialization builds the readers manager, update
 * notifications, refunds manager and event tracker, wraps them in a CardReaderFeatureImpl held by
 * CardReaderFeatureHolder, and registers a few shared objects in ServiceLocator. The accessor
 * properties and start/stop read that held instance and throw CardReaderNotInitializedException
 * until it exists. screen, requirements and their dev-mode variants turn each CardReaderAction
 * into a fragment or a list of prerequisites, often depending on whether the device is integrated.
 */
package com.torlatro.sdk.feature.cardreader.ui

import analytics2.AnalyticsTracker
import android.content.Context
import androidx.fragment.app.Fragment
import applink.hasDevice
import applink.parsePairData
import auth2.AuthServiceFactory
import auth2.ServiceUrlsProvider
import auth2.UserConfigProvider
import bluetooth.BluetoothManager
import com.torlatro.sdk.core.permission.Prerequisite
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationFactory
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationManager
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.refunds.RefundFragment
import com.torlatro.sdk.feature.cardreader.ui.transaction.TransactionFragment
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.DevModeFeature
import com.torlatro.sdk.features.FeatureConf
import app.logging3.ServiceConfig
import device.DeviceInfo
import app.gratuity.GratuityFragment
import ui.refund.devmode.RefundFragment as DevModeRefundFragment
import app.cardreader.feedback.SpeechDelegate
import hardware.DeviceCapabilities
import cardreader.ui.impl.CardReaderFeatureHolder
import cardreader.ui.impl.CardReaderFeatureImpl
import cardreader.ui.impl.CardReaderNotInitializedException
import app.lifecycle.ComponentRegistry
import app.lifecycle.ServiceRegister
import cardreader.Translations
import location.LocationInfoController
import app.network.HttpClientFactory
import state.observable.Observable
import readers.pairing.ReaderPairingFactory
import readers.ReadersManager
import app.cardreader.ui.AppLinkFragment
import app.cardreader.ui.ConnectionSelectionFragment
import locator.ServiceKey
import locator.ServiceLocator
import app.session.SessionState
import app.payment.config.TippingStore
import app.tipping.TippingHostFragment
import app.tipping.TippingSettingsFragment
import app.tipping2.TippingSettingsFragment2
import app.tracking.ReaderEventTracker
import app.remote.TransactionType
import ui.EventsLoop

/**
 * Card reader feature contract; the only member an implementation must supply is the refunds
 * manager.
 */
interface CardReaderFeature {
    val refunds: RefundsManager

    /**
     * Static-style entry points, so callers can reach the single feature object without naming the
     * nested object.
     */
    companion object {
        /**
         * Another alias for the same singleton; it adds no state of its own.
         */
        val payments: CardReaderPaymentsFeature = CardReaderPaymentsFeature

        /**
         * Feature identifier; getID returns this value through featureId.
         */
        const val ID = "CardReaderPayments"

        /** The feature object and its readers' state, under the names the USB attach screen uses. */
        val instance: CardReaderPaymentsFeature get() = CardReaderPaymentsFeature

        /**
         * Reads transactionStates, so it throws CardReaderNotInitializedException when accessed
         * before initialization has run.
         */
        val readersState: Observable<ReadersManager.ManagerState> get() = CardReaderPaymentsFeature.transactionStates
    }

    /**
     * Singleton that implements the feature contract, the feature configuration hooks and the
     * dev-mode hooks; it keeps only the network module itself and reads everything else from
     * CardReaderFeatureHolder.
     */
    object CardReaderPaymentsFeature : CardReaderFeature, FeatureConf, DevModeFeature {
        override fun getID(): String =
            featureId

        /**
         * A getter call reads this only after the object is initialized, so declaring it below
         * getID does not matter.
         */
        private val featureId = ID

        /**
         * Set only by setup; it is read during initialization for both the readers manager and the
         * refunds manager, so setup must come first.
         */
        private lateinit var networkModule: HttpClientFactory

        /**
         * Public entry point for initialization; it passes every argument unchanged to initialize.
         */
        fun internalInit(
            context: Context,
            serviceProvider: ServiceUrlsProvider,
            merchantConfig: UserConfigProvider,
            authStateProvider: AuthServiceFactory,
            locationInfo: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean,
            config: ServiceConfig?,
            globalContext: ServiceRegister
        ) {
            initialize(
                context,
                serviceProvider,
                merchantConfig,
                authStateProvider,
                locationInfo,
                analytics,
                appInfo,
                isDebug,
                analyticsWhileRoaming,
                config,
                globalContext,
            )
        }

        /**
         * Double-checked initialization. isDebug, analyticsWhileRoaming, config and globalContext
         * are accepted but are not read in this body.
         */
        private fun initialize(
            context: Context,
            serviceProvider: ServiceUrlsProvider,
            merchantConfig: UserConfigProvider,
            authStateProvider: AuthServiceFactory,
            locationInfoController: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean,
            config: ServiceConfig?,
            globalContext: ServiceRegister
        ) {
            // Fast path with no lock: once the holder has an instance, repeat calls return at once
            // and their arguments are ignored.
            if (CardReaderFeatureHolder.getInstance() != null) {
                return
            }

            // Rechecks under the object's lock, so two threads racing past the first check build
            // the components only once.
            synchronized(this) {
                if (CardReaderFeatureHolder.getInstance() == null) {

                    val translations: Translations =
                        Translations.create(context, merchantConfig.userConfigFlow)
                    val bluetooth = BluetoothManager.createManager(context)
                    val session = SessionState.createStore()

                    // The readers manager provides the payment processor, reader session and
                    // reader registry that are wired in below, so it has to be built before them.
                    val memManager = ReadersManager.FACTORY.createManager(
                        context,
                        bluetooth,
                        networkModule,
                        appInfo,
                        merchantConfig,
                        authStateProvider,
                        analytics,
                        translations,
                        locationInfoController,
                    )

                    // Update notifications watch the readers manager created just above.
                    val memUpgradeManager = UpdateNotificationManager.create(
                        context,
                        memManager,
                        UpdateNotificationFactory.createFactory(context),
                    )

                    // Refunds share the same network module and translations as the readers
                    // manager.
                    val refundsManager =
                        RefundsManager.create(
                            merchantConfig,
                            networkModule,
                            appInfo,
                            locationInfoController,
                            translations,
                        )

                    val tracking =
                        ReaderEventTracker.create(analytics)

                    // After this call the holder is non-null, so later initialize calls take the
                    // early return and the accessors stop throwing.
                    CardReaderFeatureHolder.setInstance(
                        CardReaderFeatureImpl(
                            translations,
                            bluetooth,
                            memManager.paymentProcessor,
                            session,
                            memManager.readerSession,
                            refundsManager,
                            tracking,
                            memManager,
                            memUpgradeManager,
                            locationInfoController,
                            EventsLoop.create(),
                            appInfo,
                        )
                    )

                    // Expose the shared instances to the rest of the SDK
                    val speechDelegate = memManager.readerRegistry.speechDelegate
                    // The value is captured once here, so every lookup through this key returns
                    // the same speech delegate instance. The factory's two arguments are ignored.
                    ServiceLocator.register(ServiceKey(SpeechDelegate::class.java)) { _, _ -> speechDelegate }

                    val tippingStore = memManager.paymentProcessor.store
                    // The tipping store is read from the payment processor, so services that look
                    // it up share the processor's store.
                    ServiceLocator.register(ServiceKey(TippingStore::class.java)) { _, _ -> tippingStore }

                    // Registers the same update notification manager that was passed to the
                    // feature implementation.
                    ServiceLocator.register(ServiceKey(UpdateNotificationManager::class.java)) { _, _ -> memUpgradeManager }
                }
            }
        }

        /**
         * Each accessor below reads the held instance on every call and throws
         * CardReaderNotInitializedException if there is none.
         */
        val readerService: ReaderPairingFactory
            get() = CardReaderFeatureHolder.getInstance()?.pairingManager
                ?: throw CardReaderNotInitializedException()

        val transactionStates: Observable<ReadersManager.ManagerState>
            get() = CardReaderFeatureHolder.getInstance()?.readersState
                ?: throw CardReaderNotInitializedException()

        val paymentService: PaymentFeature
            get() = CardReaderFeatureHolder.getInstance()?.transactionsManager
                ?: throw CardReaderNotInitializedException()

        /**
         * Satisfies the interface member; same rule: it is only usable after initialization.
         */
        override val refunds: RefundsManager
            get() = CardReaderFeatureHolder.getInstance()?.refunds
                ?: throw CardReaderNotInitializedException()

        /** The payments under way, as the payment feature keeps them. */
        val transactionsState: kotlinx.coroutines.flow.StateFlow<List<com.torlatro.sdk.feature.cardreader.payment.Transaction>>
            get() = paymentService.transactions

        /**
         * Maps an action to its production screen. The Settings and DirectPair branches always
         * return a fragment, and any action that is not a CardReaderAction throws AssertionError.
         */
        override fun screen(action: Action): Fragment? {
            return when (action) {
                is CardReaderAction.Settings -> if (DeviceCapabilities.isIntegratedDevice()) {
                    ConnectionSelectionFragment()
                } else {
                    AppLinkFragment()
                }

                is CardReaderAction.TippingSettings -> {
                    // The reader model picks the tipping screen, compared by identity: MirivoV1
                    // and MirivoV2 share the first screen, MirivoV3 uses the second. Any other
                    // model, or a MirivoTouchV1 on a non-integrated device, throws.
                    when {
                        action.readerModel === ReaderModel.MirivoV1 || action.readerModel === ReaderModel.MirivoV2 -> {
                            TippingSettingsFragment.newInstance(
                                action.marketUri,
                                action.showRefundTipToggle,
                            )
                        }

                        action.readerModel === ReaderModel.MirivoV3 -> {
                            TippingSettingsFragment2.newInstance(
                                action.marketUri,
                                action.showRefundTipToggle,
                            )
                        }

                        // MirivoTouchV1 tipping settings are only reachable on an integrated
                        // device; elsewhere the action is treated as invalid.
                        action.readerModel === ReaderModel.MirivoTouchV1 -> if (DeviceCapabilities.isIntegratedDevice()) {
                            // The host screen cannot open without its market data URI.
                            TippingHostFragment.newInstance(requireNotNull(action.marketUri) { "Unknown market data URI" })
                        } else {
                            throw AssertionError("Invalid TippingSettings Action: $action")
                        }

                        else -> throw AssertionError("Invalid TippingSettings Action: $action")
                    }
                }

                is CardReaderAction.Payment -> {
                    CardPaymentFragment()
                }

                is CardReaderAction.Refund -> {
                    RefundFragment()
                }

                is CardReaderAction.Transaction -> {
                    TransactionFragment()
                }

                is CardReaderAction.DirectPair -> {
                    // If the pairing data cannot be parsed, the result is null and the plain
                    // pairing screen opens without data.
                    val data = action.uri.parsePairData()
                    data?.let { AppLinkFragment.newInstance(it) } ?: AppLinkFragment()
                }

                else -> throw AssertionError("Action is not CardReaderAction: $action")
            }
        }

        /**
         * Builds a fresh list on each call, in a fixed order. For Payment on a non-integrated
         * device it holds Network, Granted(Payment), Location permission, Location system feature
         * and Bluetooth, five entries; an integrated device drops Bluetooth, leaving four. Actions
         * with no branch, such as TippingSettings, get an empty list instead of an exception.
         */
        override fun requirements(action: Action): List<Prerequisite> {
            val list: MutableList<Prerequisite> = ArrayList()
            return when (action) {
                is CardReaderAction.Settings -> {
                    list.add(Prerequisite.Authentication.Granted(TransactionType.Payment))

                    // On integrated devices Settings needs only authentication; the location and
                    // Bluetooth entries apply to other devices only.
                    if (!DeviceCapabilities.isIntegratedDevice()) {
                        list.add(Prerequisite.Permission.Location.instance)
                        list.add(Prerequisite.SystemFeature.Location.instance)
                        list.add(Prerequisite.Permission.Bluetooth.instance)
                    }

                    list
                }

                is CardReaderAction.Payment -> {
                    list.add(Prerequisite.SystemFeature.Network.instance)
                    list.add(Prerequisite.Authentication.Granted(TransactionType.Payment))
                    list.add(Prerequisite.Permission.Location.instance)
                    list.add(Prerequisite.SystemFeature.Location.instance)
                    // Payment always needs location; only the Bluetooth permission depends on the
                    // device type.
                    if (!DeviceCapabilities.isIntegratedDevice()) {
                        list.add(Prerequisite.Permission.Bluetooth.instance)
                    }

                    list
                }

                is CardReaderAction.Refund -> {
                    list.add(Prerequisite.SystemFeature.Network.instance)
                    // Refunds need elevated authentication for the Refund type, not plain granted
                    // access, and never need Bluetooth, even on non-integrated devices.
                    list.add(Prerequisite.Authentication.Elevated(TransactionType.Refund))
                    list.add(Prerequisite.Permission.Location.instance)
                    list.add(Prerequisite.SystemFeature.Location.instance)

                    list
                }

                is CardReaderAction.Transaction -> {
                    // Viewing transactions needs only network and payment authentication, with no
                    // device-dependent entries.
                    list.add(Prerequisite.SystemFeature.Network.instance)
                    list.add(Prerequisite.Authentication.Granted(TransactionType.Payment))

                    list
                }

                is CardReaderAction.DirectPair -> {
                    // DirectPair needs the same device-dependent location and Bluetooth entries as
                    // Settings, plus network.
                    list.add(Prerequisite.SystemFeature.Network.instance)
                    list.add(Prerequisite.Authentication.Granted(TransactionType.Payment))

                    if (!DeviceCapabilities.isIntegratedDevice()) {
                        list.add(Prerequisite.Permission.Location.instance)
                        list.add(Prerequisite.SystemFeature.Location.instance)
                        list.add(Prerequisite.Permission.Bluetooth.instance)
                    }

                    list
                }

                else -> emptyList()
            }
        }

        /**
         * Dev-mode screens: Settings matches the production screen, Refund and Payment get
         * dev-mode screens, and every other action, including Transaction and DirectPair, throws
         * AssertionError.
         */
        override fun devModeScreen(action: Action): Fragment? {
            return when (action) {
                is CardReaderAction.Settings -> if (DeviceCapabilities.isIntegratedDevice()) {
                    ConnectionSelectionFragment()
                } else {
                    AppLinkFragment()
                }

                is CardReaderAction.Refund -> DevModeRefundFragment()
                else -> {
                    // Payment has no branch of its own, so it lands here and opens the gratuity
                    // screen.
                    if (action is CardReaderAction.Payment) {
                        GratuityFragment()
                    } else {
                        throw AssertionError("Action is not CardReaderAction: $action")
                    }
                }
            }
        }

        /**
         * Unlike requirements, Settings on a non-integrated device also asks for the Bluetooth
         * system feature, giving five entries. Every other action needs nothing in dev mode.
         */
        override fun devModeRequirements(action: Action): List<Prerequisite> {
            val list: MutableList<Prerequisite> = ArrayList()
            return when (action) {
                is CardReaderAction.Settings -> {
                    list.add(Prerequisite.Authentication.Granted(TransactionType.Payment))

                    if (!DeviceCapabilities.isIntegratedDevice()) {
                        list.add(Prerequisite.Permission.Location.instance)
                        list.add(Prerequisite.SystemFeature.Location.instance)
                        list.add(Prerequisite.Permission.Bluetooth.instance)
                        list.add(Prerequisite.SystemFeature.Bluetooth.instance)
                    }

                    list
                }

                is CardReaderAction.Payment -> {
                    emptyList()
                }

                is CardReaderAction.Refund -> {
                    emptyList()
                }

                else -> emptyList()
            }
        }

        /**
         * Calls onDismiss on the held implementation; before initialization the safe call yields
         * null and the exception is thrown.
         */
        override fun start() {
            CardReaderFeatureHolder.getInstance()?.onDismiss()
                ?: throw CardReaderNotInitializedException()
        }

        /**
         * Calls onRetry on the held implementation, with the same not-initialized check as start.
         */
        override fun stop() {
            CardReaderFeatureHolder.getInstance()?.onRetry() ?: throw CardReaderNotInitializedException()
        }

        /**
         * Accepts only a ComponentRegistry and takes the HTTP client factory from it; either
         * failure throws IllegalStateException and leaves networkModule unset.
         */
        override fun setup(register: ServiceRegister) {
            val holderRegister = if (register is ComponentRegistry)
                register
            else
                throw IllegalStateException("Register is not implemented correctly.")

            val module = holderRegister.getComponent(HttpClientFactory::class.java)
            // The type check also rejects a null lookup result, so a missing component ends in the
            // exception below.
            if (module is HttpClientFactory) {
                networkModule = module
            } else {
                throw IllegalStateException("No module found for: ${HttpClientFactory::class.java}")
            }
        }

        /**
         * Only DirectPair actions are checked: one is valid just when hasDevice returns true for
         * its URI. Every other action passes.
         */
        override fun isActionValid(action: Action): Boolean {
            return if (action is CardReaderAction.DirectPair) {
                action.uri.hasDevice()
            } else {
                true
            }
        }
    }
}
