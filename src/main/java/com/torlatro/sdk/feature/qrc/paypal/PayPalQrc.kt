/*
 * Wires the PayPal QR-code payment feature into the SDK. It takes the user and HTTP modules from
 * the component registry and builds a dedicated HTTP client. It then registers PayPal-scoped
 * texts, flags, analytics reporters and activation and transaction modules in a global service
 * scope. Call order matters: setup must run before internalInit, because internalInit reads the
 * lateinit networkModule and registerServices reads userModule. For each Action, requirements and
 * devModeRequirements list prerequisites while screen and devModeScreen choose the fragment, and
 * an unsupported action throws IllegalArgumentException.
 */
package com.torlatro.sdk.feature.qrc.paypal

import flags.FlagStore
import persistence.ActivationStorage as QrcStorage
import android.content.Context
import androidx.fragment.app.Fragment
import logging.LogTagged
import logging.logTagged
import qrc.transaction.ReferencedCheckoutInfo as QrcSession
import qrc.transaction.QrcSession as QrcTransaction
import qrc.transaction.QrcTransactionModule
import qrc.transaction.createTransaction as create
import app.network.HttpClientFactory
import com.torlatro.android.entities.PaymentType
import com.torlatro.sdk.core.permission.Prerequisite
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.paypal.ui.refund.PayPalQrcRefundResultMapper
import com.torlatro.sdk.feature.qrc.paypal.ui.PayPalQrcRetrieveFragment
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.DevModeFeature
import com.torlatro.sdk.features.FeatureConf
import location.LocationInfoController
import app.payments.AmountSelection as PaymentSettings
import app.payments.createSelection as create
import app.user.UserModule
import okhttp3.OkHttpClient
import analytics2.AnalyticsTracker
import nl.QrcFeature
import qrc.activation.QrcActivationModule
import payment.analytics.ActivationReporter
import payment.analytics.HerdAnalyticsReporter
import payment.analytics.PaymentInfoAnalyticsReporter
import payment.analytics.PaymentStateReporter
import payment.analytics.RefundReporter
import payment.analytics.Analytics as TransactionReporter
import payment.analytics.createActivationReporter as create
import payment.analytics.createHerdAnalyticsReporter as create
import payment.analytics.createPaymentInfoReporter as create
import payment.analytics.createPaymentStateReporter as create
import payment.analytics.createRefundReporter as create
import payment.analytics.createTransactionReporter as create
import app.remote.TransactionType
import sm.ServiceUrlInterceptor
import app.paypal.PayPalHolder
import app.paypal.holder as qrcHolder
import app.paypal.paypalQrc
import app.paypal.uiQrc
import ui.EventsLoop
import terms.TermsTexts
import terms.createTermsTexts as create
import device.DeviceInfo
import app.logging3.ServiceConfig
import app.logging3.Logger as ServiceLogger
import qrc.ui2.QrcHostActivity as PayPalPaymentFragment
import app.lifecycle.ComponentRegistry
import app.lifecycle.ServiceRegister
import wl.PayPalRefundFragment
import auth2.AuthServiceFactory as AuthStateProvider
import auth2.ServiceUrlsProvider
import auth2.UserConfigProvider
import app.texts.QrcTexts as QrcPreferences
import app.texts.create
import locator.ServiceKey
import yi.ServiceScope
import app.qrc.activation.ActivationFragment
import app.payment.qrc.QrcPaymentFragment2
import java.util.UUID

/**
 * PayPal QRC public feature definition
 */
sealed interface PayPalQrc : QrcFeature {

    /**
     * PayPal QRC Feature implementation
     */
    companion object PayPalQrcFeatureImpl : PayPalQrc, FeatureConf, DevModeFeature, LogTagged by logTagged("PayPalQrcFeature") {
        /**
         * Returned by getID and embedded in the IllegalArgumentException messages for unsupported
         * actions.
         */
        const val ID: String = "PayPalQRC"

        override fun getID(): String = ID

        /**
         * Both are assigned only in setup, so reading either before setup has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var userModule: UserModule
        private lateinit var networkModule: HttpClientFactory

        /**
         * Assigned by each internalInit call and read when the transaction factory and the module
         * factories run, so they use whichever client was last assigned at that moment.
         */
        private lateinit var qrcHttpClient: OkHttpClient

        /**
         * Throws UninitializedPropertyAccessException until internalInit has assigned
         * qrcHttpClient.
         */
        override val httpClient: OkHttpClient
            get() = qrcHttpClient

        /**
         * Builds the client from networkModule's builder with a ServiceUrlInterceptor for
         * serviceProvider, then registers services. A repeated call rebuilds the client but keeps
         * the existing registrations, because registerServices returns early once qrcHolder is
         * set.
         */
        fun internalInit(
            context: Context,
            serviceProvider: ServiceUrlsProvider,
            merchantConfig: UserConfigProvider,
            authStateProvider: AuthStateProvider,
            locationInfo: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean,
            config: ServiceConfig?,
            globalContext: ServiceScope.GlobalContext,
        ) {
            qrcHttpClient = networkModule.getClientBuilder().addInterceptor(ServiceUrlInterceptor(serviceProvider)).build()
            registerServices(context, locationInfo, analytics, appInfo, globalContext)
        }

        /**
         * Each lookup fails via error if register is not a ComponentRegistry or if the component
         * is missing or of another type. The as? casts turn a wrong type into null, which then
         * reaches the error branch.
         */
        override fun setup(register: ServiceRegister) {
            userModule = (register as? ComponentRegistry ?: error("Register is not implemented correctly."))
                .getComponent(UserModule::class.java) as? UserModule
                ?: error("No module found for: ${UserModule::class.java}")
            networkModule = (register as? ComponentRegistry ?: error("Register is not implemented correctly."))
                .getComponent(HttpClientFactory::class.java) as? HttpClientFactory
                    ?: error("No module found for: ${HttpClientFactory::class.java}")
        }

        /**
         * Synchronized on the companion object, so two concurrent init calls cannot both pass the
         * qrcHolder check before it is assigned.
         */
        @Synchronized
        private fun registerServices(
            context: Context,
            locationInfo: LocationInfoController,
            analytics: AnalyticsTracker,
            appInfo: DeviceInfo,
            globalContext: ServiceScope.GlobalContext,
        ) {
            // Services are registered only once
            if (qrcHolder != null) {
                // qrcHolder is assigned only after every registration, so if any step throws, the
                // next call runs all registrations again.
                return
            }
            val uiQrc = EventsLoop.uiQrc
            val paypalQrc = ServiceLogger.paypalQrc
            val type = QrcPaymentType.PayPal
            val storage = QrcStorage(context, "zalsavel-paypal-qrc-sdk")
            // Each session yields a new transaction with its own transaction reporter, keyed by
            // session.id. That reporter is combined with a herd reporter into one payment state
            // reporter, and the amount selection is built for PaymentType.PAYPAL from userModule.
            val transactionFactory: (QrcSession) -> QrcTransaction = { session ->
                QrcTransaction.create(
                    type,
                    session,
                    PaymentSettings.create(PaymentType.PAYPAL, userModule),
                    qrcHttpClient,
                    locationInfo,
                    PaymentStateReporter.create(
                        TransactionReporter.create(
                            id = session.id,
                            qrcPaymentType = type,
                            appInfo = appInfo,
                            analytics = analytics,
                        ),
                        HerdAnalyticsReporter.create(type, analytics),
                    ),
                    uiQrc,
                    paypalQrc,
                )
            }
            val termTexts = TermsTexts.create(userModule, context)
            val preferences = QrcPreferences.create(userModule, context)
            val flagStore = FlagStore(context, "zalsavel-paypal-qrc-flags")
            // Every key pairs a class with the string form of QrcPaymentType.PayPal, so the same
            // class registered for another QRC type ends up under a different key. These lambdas
            // return the instances created above, so each lookup yields the same preferences,
            // terms texts and flag store.
            globalContext.register(ServiceKey(QrcPreferences::class.java, "${type}")) { _, _ ->
                preferences
            }
            globalContext.register(ServiceKey(TermsTexts::class.java, "${type}")) { _, _ ->
                termTexts
            }
            globalContext.register(ServiceKey(FlagStore::class.java, "${type}")) { _, _ ->
                flagStore
            }
            // Each reporter factory reads a UUID from parameter index 0, so a lookup must pass the
            // id as its first parameter. All four reporters share type, appInfo and analytics.
            globalContext.registerSingleton(ServiceKey(TransactionReporter::class.java, "${type}")) { _, params ->
                TransactionReporter.create(
                    id = params.get(0, UUID::class.java),
                    qrcPaymentType = type,
                    appInfo = appInfo,
                    analytics = analytics,
                )
            }
            globalContext.registerSingleton(ServiceKey(ActivationReporter::class.java, "${type}")) { _, params ->
                ActivationReporter.create(
                    id = params.get(0, UUID::class.java),
                    qrcPaymentType = type,
                    appInfo = appInfo,
                    analytics = analytics,
                )
            }
            globalContext.registerSingleton(ServiceKey(PaymentInfoAnalyticsReporter::class.java, "${type}")) { _, params ->
                PaymentInfoAnalyticsReporter.create(
                    id = params.get(0, UUID::class.java),
                    qrcPaymentType = type,
                    appInfo = appInfo,
                    analytics = analytics,
                )
            }
            globalContext.registerSingleton(ServiceKey(RefundReporter::class.java, "${type}")) { _, params ->
                RefundReporter.create(
                    id = params.get(0, UUID::class.java),
                    qrcPaymentType = type,
                    appInfo = appInfo,
                    analytics = analytics,
                )
            }
            // The activation module receives the storage created above. Both modules are built
            // inside their lambdas, so userModule.userInfo and qrcHttpClient are read when the
            // factory runs, not during registration.
            globalContext.registerSingleton(ServiceKey(QrcActivationModule::class.java, "${type}")) { _, _ ->
                QrcActivationModule(type, userModule.userInfo, storage, qrcHttpClient, locationInfo)
            }
            globalContext.registerSingleton(ServiceKey(QrcTransactionModule::class.java, "${type}")) { _, _ ->
                QrcTransactionModule(userModule, qrcHttpClient, transactionFactory)
            }

            // Setting the holder marks registration as done, which makes later calls return at the
            // guard.
            qrcHolder = PayPalHolder()
        }


        /**
         * In dev mode only activation needs granted payment authentication, while payment and
         * refund need nothing. A Transaction action falls into the else branch and throws,
         * although requirements accepts it.
         */
        override fun devModeRequirements(action: Action): List<Prerequisite> = when (action) {
            is PayPalQrcAction.Activation -> listOf(Prerequisite.Authentication.Granted(TransactionType.Payment))
            is PayPalQrcAction.Payment -> emptyList()
            is PayPalQrcAction.Refund -> emptyList()
            else -> throw IllegalArgumentException("$ID feature can't handle action: $action")
        }

        /**
         * The dev-mode payment screen is the class imported as PayPalPaymentFragment, whereas
         * screen uses QrcPaymentFragment2. Transaction actions throw here as well.
         */
        override fun devModeScreen(action: Action): Fragment = when (action) {
            is PayPalQrcAction.Activation -> ActivationFragment.newInstance()
            is PayPalQrcAction.Payment -> PayPalPaymentFragment()
            is PayPalQrcAction.Refund -> PayPalRefundFragment()
            else -> throw IllegalArgumentException("$ID feature can't handle action: $action")
        }

        /**
         * start and stop do nothing; all setup work happens in setup and internalInit.
         */
        override fun start() {
        }

        override fun stop() {
        }

        /**
         * Refund requires elevated authentication for TransactionType.Refund, while the other
         * actions require granted payment authentication. Payment and refund also need the
         * location permission and the location system feature. Activation and transaction lookup
         * need only network and granted payment authentication.
         */
        override fun requirements(action: Action): List<Prerequisite> = when (action) {
            is PayPalQrcAction.Refund -> listOf(
                Prerequisite.SystemFeature.Network,
                Prerequisite.Authentication.Elevated(TransactionType.Refund),
                Prerequisite.Permission.Location,
                Prerequisite.SystemFeature.Location,
            )
            is PayPalQrcAction.Payment -> listOf(
                Prerequisite.SystemFeature.Network,
                Prerequisite.Authentication.Granted(TransactionType.Payment),
                Prerequisite.Permission.Location,
                Prerequisite.SystemFeature.Location,
            )
            is PayPalQrcAction.Activation -> listOf(
                Prerequisite.SystemFeature.Network,
                Prerequisite.Authentication.Granted(TransactionType.Payment),
            )
            is PayPalQrcAction.Transaction -> listOf(
                Prerequisite.SystemFeature.Network,
                Prerequisite.Authentication.Granted(TransactionType.Payment),
            )
            else -> throw IllegalArgumentException("$ID feature can't handle action: $action")
        }

        /**
         * A transaction is looked up by its reference and handed back as a retrieve result.
         */
        override fun screen(action: Action): Fragment = when (action) {
            is PayPalQrcAction.Activation -> ActivationFragment.newInstance()
            is PayPalQrcAction.Payment -> QrcPaymentFragment2()
            is PayPalQrcAction.Refund -> PayPalQrcRefundResultMapper()
            is PayPalQrcAction.Transaction -> PayPalQrcRetrieveFragment()
            else -> throw IllegalArgumentException("$ID feature can't handle action: $action")
        }
    }
}
