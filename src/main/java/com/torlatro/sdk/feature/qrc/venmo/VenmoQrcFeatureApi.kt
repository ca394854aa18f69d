/*
 * Wires the Venmo QR-code payment feature into the SDK. A single companion object holds all of its
 * state and serves as the feature's config, HTTP client provider and dev-mode entry point. `setup`
 * must run before `internalInit`: `internalInit` reads `networkModule` to build the QR-code OkHttp
 * client, then registers `userModule`-dependent services in the global `ServiceGraph`, keyed by
 * the payment type's name. The `screen` and `requirement` methods map each `VenmoQrcAction` to a
 * fragment or a list of prerequisites, and throw `IllegalArgumentException` for any other action.
 */
package com.torlatro.sdk.feature.qrc.venmo

import app.activation.ui.ActivationFragment
import analytics2.AnalyticsTracker
import android.content.Context
import androidx.fragment.app.Fragment
import auth2.AuthServiceFactory
import auth2.ServiceUrlsProvider
import auth2.UserConfigProvider
import app.qrc.payment.CheckoutFragment
import com.torlatro.android.entities.PaymentType
import com.torlatro.sdk.core.permission.Prerequisite
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.venmo.ui.refund.VenmoQrcRefundResultFactory
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.DevModeFeature
import com.torlatro.sdk.features.FeatureConf
import core.Logger
import app.logging3.ServiceConfig
import device.DeviceInfo
import devpayment.DevModePaymentFragment
import devrefund.DevModeRefundFragment
import app.lifecycle.ComponentRegistry
import app.lifecycle.ServiceRegister
import location.LocationInfoController
import locator.ModuleRegistration
import locator.ServiceLocator
import logging.LogTagged
import logging.logTagged
import okhttp3.OkHttpClient
import app.network.HttpClientFactory
import app.payments.AmountSelection
import payments.createSelection
import qrc.activation.QrcActivationModule
import qrcclient.QrcHttpClientProvider
import app.remote.TransactionType
import payment.analytics.ActivationReporter
import payment.analytics.Analytics2
import payment.analytics.HerdAnalyticsReporter
import payment.analytics.PaymentInfoAnalyticsReporter
import payment.analytics.PaymentStateReporter
import payment.analytics.RefundReporter
import reporting.createActivationReporter
import reporting.createHerdAnalyticsReporter
import reporting.createPaymentInfoReporter
import reporting.createPaymentStateReporter
import reporting.createRefundReporter
import reporting.createTransactionReporter
import services.ServiceGraph
import services.ServiceKey
import store.FlagStore
import store.SdkConfig
import store.createFor
import store.load
import qrc.transaction.QrcSession
import qrc.transaction.QrcTransactionModule
import qrc.transaction.ReferencedCheckoutInfo
import transaction.createTransaction
import ui.EventsLoop
import urls.UrlsInterceptor
import app.user.UserModule
import userservice.UserServiceApi
import userservice.create
import java.util.UUID

/**
 * Declares no members of its own. In Kotlin the interface name used as a value refers to its
 * companion, so callers reach the single implementation object through `VenmoQrcFeatureApi`
 * directly.
 */
interface VenmoQrcFeatureApi {

    /**
     * The fields below are shared by every caller of this singleton, and they stay set across
     * repeated `setup` and `internalInit` calls.
     */
    companion object VenmoQrcFeatureImpl : VenmoQrcFeatureApi, FeatureConf, QrcHttpClientProvider, DevModeFeature,
        LogTagged by logTagged("VenmoQrcFeature") {

        /**
         * Returned as `ID` and included in every "can't handle action" error message below.
         */
        private val featureId = "VenmoQRC"

        override val ID: String
            get() = featureId

        /**
         * Both fields are assigned only in `setup`. Any read before that throws
         * `UninitializedPropertyAccessException`, including the reads in `internalInit` and in the
         * registered factories.
         */
        private lateinit var userModule: UserModule
        private lateinit var networkModule: HttpClientFactory

        /**
         * Reads the lateinit client, so it throws until `internalInit` has assigned it.
         */
        override val httpClient: OkHttpClient
            get() = qrcHttpClient

        private lateinit var qrcHttpClient: OkHttpClient

        @Suppress("LongParameterList")
        override fun internalInit(
            context: Context,
            serviceProvider: ServiceUrlsProvider,
            merchantConfig: UserConfigProvider,
            authStateProvider: AuthServiceFactory,
            locationInfo: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean,
            config: ServiceConfig,
            globalContext: ServiceGraph.Builder,
        ) {
            // Needs `networkModule`, so `setup` must have run first. A repeated call replaces the
            // client, and the factories registered below pick up the new one because they read the
            // property each time they run rather than keeping a copy.
            qrcHttpClient = networkModule.clientBuilder
                .a(UrlsInterceptor(serviceProvider))
                .c()
            // Runs after the client is assigned, so a factory invoked straight away finds
            // `qrcHttpClient` initialized.
            registerModules(context, locationInfo, analytics, appInfo, globalContext)
        }

        override fun setup(register: ServiceRegister) {
            // A register that is not a `ComponentRegistry` fails fast with `IllegalStateException`
            // instead of leaving the lateinit fields unset.
            val componentRegistry = register as? ComponentRegistry
                ?: error("Register is not implemented correctly.")

            // A missing component and a component of the wrong type both fall through the safe
            // cast to `error`, so `setup` either sets both fields or throws.
            userModule = componentRegistry.getComponent(UserModule::class.java) as? UserModule
                ?: error("No module found for: ${UserModule::class.java}")
            networkModule = componentRegistry.getComponent(HttpClientFactory::class.java) as? HttpClientFactory
                ?: error("No module found for: ${HttpClientFactory::class.java}")
        }

        /**
         * `start` and `stop` do nothing; all of the feature's work happens in `setup` and
         * `internalInit`.
         */
        override fun start() {
        }

        override fun stop() {
        }

        @Suppress("LongMethod")
        private fun registerModules(
            context: Context,
            locationInfo: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            globalContext: ServiceGraph.Builder,
        ) {
            // Locking on the companion makes the null check and the registrations one step for
            // callers of this object. Registration is skipped whenever `ServiceLocator.current()`
            // returns non-null, so repeated `internalInit` calls do not register twice.
            synchronized(this@VenmoQrcFeatureImpl) {
                if (ServiceLocator.current() == null) {
                    val eventsLoop = ServiceLocator.getEventsLoop(EventsLoop)
                    val logger = ServiceLocator.getLogger(Logger)
                    val qrcPaymentType = QrcPaymentType.Venmo
                    // This string is the qualifier in every `ServiceKey` below. It keeps these
                    // bindings apart from other payment types that register the same classes.
                    val paymentType = qrcPaymentType.toString()
                    // Loaded once here and shared by every `QrcActivationModule` the factory below
                    // creates.
                    val sdk = SdkConfig.load(context, "zalsavel-venmo-qrc-sdk")
                    // Builds a fresh transaction for each `ReferencedCheckoutInfo`. The lambda
                    // creates a new amount selection and combines a transaction reporter tied to
                    // `info.id` with a herd reporter into one `PaymentStateReporter`. It is handed
                    // to `QrcTransactionModule` below.
                    val sessionCreator = { info: ReferencedCheckoutInfo ->
                        val flowSelection = AmountSelection.createSelection(
                            PaymentType.VENMO, userModule,
                        )
                        QrcSession.createTransaction(
                            qrcPaymentType,
                            info,
                            flowSelection,
                            qrcHttpClient,
                            locationInfo,
                            PaymentStateReporter.createPaymentStateReporter(
                                Analytics2.createTransactionReporter(
                                    info.id, qrcPaymentType, appInfo, analytics,
                                ),
                                HerdAnalyticsReporter.createHerdAnalyticsReporter(
                                    qrcPaymentType,
                                    analytics,
                                ),
                            ),
                            eventsLoop,
                            logger,
                        )
                    }
                    // Both objects are created once, eagerly, and the lambdas below return these
                    // same instances on every lookup.
                    val userService = UserServiceApi.create(context)
                    val flagStore =
                        FlagStore.createFor(qrcPaymentType, context, userModule)
                    globalContext.register(
                        ServiceKey(UserServiceApi::class.java, paymentType),
                    ) { userService }
                    globalContext.registerFactory(
                        ServiceKey(FlagStore::class.java, paymentType),
                    ) { flagStore }
                    // The factory reads argument 0 of the request as a `UUID`, so callers must
                    // pass that id first. Each lookup produces a new reporter bound to that id.
                    globalContext.registerFactory(
                        ServiceKey(
                            Analytics2::class.java,
                            paymentType,
                        ),
                    ) { request ->
                        Analytics2.createTransactionReporter(
                            request.get(0, UUID::class.java),
                            qrcPaymentType,
                            appInfo,
                            analytics,
                        )
                    }
                    // Uses the same argument contract as the `Analytics2` factory: a `UUID` at
                    // index 0 and a new reporter per request.
                    globalContext.registerFactory(
                        ServiceKey(
                            ActivationReporter::class.java,
                            paymentType,
                        ),
                    ) { request ->
                        ActivationReporter.createActivationReporter(
                            request.get(0, UUID::class.java),
                            qrcPaymentType,
                            appInfo,
                            analytics,
                        )
                    }
                    // Also expects a `UUID` at index 0 and creates a new reporter for each
                    // request.
                    globalContext.registerFactory(
                        ServiceKey(
                            PaymentInfoAnalyticsReporter::class.java,
                            paymentType,
                        ),
                    ) { request ->
                        PaymentInfoAnalyticsReporter.createPaymentInfoReporter(
                            request.get(0, UUID::class.java),
                            qrcPaymentType,
                            appInfo,
                            analytics,
                        )
                    }
                    // Also expects a `UUID` at index 0 and creates a new reporter for each
                    // request.
                    globalContext.registerFactory(
                        ServiceKey(
                            RefundReporter::class.java,
                            paymentType,
                        ),
                    ) { request ->
                        RefundReporter.createRefundReporter(
                            request.get(0, UUID::class.java),
                            qrcPaymentType,
                            appInfo,
                            analytics,
                        )
                    }
                    // Each lookup builds a new module. `userModule.userInfo` and `qrcHttpClient`
                    // are read at lookup time, not at registration time.
                    globalContext.registerFactory(
                        ServiceKey(
                            QrcActivationModule::class.java,
                            paymentType,
                        ),
                    ) { QrcActivationModule(qrcPaymentType, userModule.userInfo, sdk, qrcHttpClient, locationInfo) }
                    // Receives `sessionCreator`, which is the only place where `QrcSession`
                    // transactions are built.
                    globalContext.registerFactory(
                        ServiceKey(QrcTransactionModule::class.java, paymentType),
                    ) { QrcTransactionModule(userModule, qrcHttpClient, sessionCreator) }
                    // Installed only after every binding above is registered.
                    ServiceLocator.install(ModuleRegistration())
                }
            }
        }

        /**
         * `Payment` and `Refund` get dev-mode fragments, but `Activation` uses the same
         * `ActivationFragment` as `screen`. Any other action, including a `VenmoQrcAction` subtype
         * such as `Transaction`, throws.
         */
        override fun devModeScreen(action: Action): Fragment {
            return when (action) {
                is VenmoQrcAction.Payment -> DevModePaymentFragment()
                is VenmoQrcAction.Refund -> DevModeRefundFragment()
                is VenmoQrcAction.Activation -> ActivationFragment()
                else -> throw IllegalArgumentException("$featureId feature can't handle action: $action")
            }
        }

        /**
         * Branch order matters: `Refund` and `Transaction` must come before the catch-all
         * `VenmoQrcAction` branch. For example, `Refund` needs elevated refund authentication plus
         * location, `Transaction` needs only network and granted payment auth, and `Payment` or
         * `Activation` falls to the last `VenmoQrcAction` branch, which lists four prerequisites.
         */
        override fun requirements(action: Action): List<Prerequisite> {
            return when (action) {
                is VenmoQrcAction.Refund -> listOf(
                    Prerequisite.SystemFeature.Network,
                    Prerequisite.Authentication.Elevated(TransactionType.Refund),
                    Prerequisite.Permission.Location,
                    Prerequisite.SystemFeature.Location,
                )
                is VenmoQrcAction.Transaction -> listOf(
                    Prerequisite.SystemFeature.Network,
                    Prerequisite.Authentication.Granted(TransactionType.Payment),
                )
                is VenmoQrcAction -> listOf(
                    Prerequisite.SystemFeature.Network,
                    Prerequisite.Authentication.Granted(TransactionType.Payment),
                    Prerequisite.Permission.Location,
                    Prerequisite.SystemFeature.Location,
                )
                else -> throw IllegalArgumentException("$featureId feature can't handle action: $action")
            }
        }

        /**
         * In dev mode, `Payment` and `Refund` need nothing. Any other `VenmoQrcAction` needs
         * payment auth and location but, unlike `requirements`, no network.
         */
        override fun devModeRequirements(action: Action): List<Prerequisite> {
            return when (action) {
                is VenmoQrcAction.Payment -> emptyList()
                is VenmoQrcAction.Refund -> emptyList()
                is VenmoQrcAction -> listOf(
                    Prerequisite.Authentication.Granted(TransactionType.Payment),
                    Prerequisite.Permission.Location,
                    Prerequisite.SystemFeature.Location,
                )
                else -> throw IllegalArgumentException("$featureId feature can't handle action: $action")
            }
        }

        /**
         * `Refund` maps to `VenmoQrcRefundResultFactory`, which must itself be a `Fragment` to
         * satisfy the return type. `Transaction` has a requirements entry but no screen, so it
         * throws here.
         */
        override fun screen(action: Action): Fragment {
            return when (action) {
                is VenmoQrcAction.Payment -> CheckoutFragment()
                is VenmoQrcAction.Refund -> VenmoQrcRefundResultFactory()
                is VenmoQrcAction.Activation -> ActivationFragment()
                else -> throw IllegalArgumentException("$featureId feature can't handle action: $action")
            }
        }

    }
}
