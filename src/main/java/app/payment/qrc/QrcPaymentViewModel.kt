/*
 * Adapts the shared QR payment view model to PayPal. The constructor takes the session id,
 * checkout, reference, renderer and logger. The transaction module, analytics, terms texts, flags
 * and texts come lazily from ServiceLocator under one tag. Each override returns one of these
 * values, and Factory builds the model with the PayPal tag and QrcPaymentScreenDefaults as its
 * renderer. The analytics lookups pass the session id, so the located instances receive it.
 */
package app.payment.qrc

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import payment.analytics.Analytics as Analytics2
import payment.analytics.PaymentInfoAnalyticsReporter
import flags.FlagStore
import locator.ServiceKey as DependencyKey
import locator.ServiceLocator
import app.logging3.Logger as Logger2
import app.paypal.paypalQrc
import app.result.QrCodeRenderer
import terms.TermsTexts
import app.texts.QrcTexts
import qrc.transaction.QrcTransactionModule
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentViewModel as BaseQrcPaymentViewModel
import ui.activation.LinkProvider
import java.util.UUID

internal class QrcPaymentViewModel(
    tag: String,
    private val qrCodeGenerator: QrCodeRenderer,
    private val uuid: UUID,
    private val qrcCheckout: QrcCheckout,
    private val reference: String,
    private val baseLog: Logger2 = Logger2.paypalQrc,
) : BaseQrcPaymentViewModel() {

    /**
     * The lazy delegate delays the ServiceLocator lookup until first use and is synchronized by
     * default. This entry passes sessionId in a list, keyed by this tag.
     */
    private val transactionAnalytics: Analytics2 by lazy {
        ServiceLocator.get(DependencyKey(Analytics2::class.java, tag), { listOf(sessionId) })
    }
    /**
     * Like transactionAnalytics, it gets sessionId as its one parameter; the other lookups pass
     * null.
     */
    private val analyticsReporter: PaymentInfoAnalyticsReporter by lazy {
        ServiceLocator.get(DependencyKey(PaymentInfoAnalyticsReporter::class.java, tag), { listOf(sessionId) })
    }
    private val transactionModule: QrcTransactionModule by lazy {
        ServiceLocator.get(DependencyKey(QrcTransactionModule::class.java, tag), null)
    }
    private val termsTexts: TermsTexts by lazy { ServiceLocator.get(DependencyKey(TermsTexts::class.java, tag), null) }
    private val flags: FlagStore by lazy { ServiceLocator.get(DependencyKey(FlagStore::class.java, tag), null) }
    private val texts: QrcTexts by lazy { ServiceLocator.get(DependencyKey(QrcTexts::class.java, tag), null) }

    /**
     * The terms texts serve as the link provider.
     */
    override val links: LinkProvider get() = termsTexts

    fun getPrimaryText(): String = texts.primaryText()

    fun getSecondaryText(): String = texts.secondaryText()

    override val loggerStore: Logger2 get() = baseLog

    override val checkout: QrcCheckout get() = qrcCheckout

    override val paymentUseCase: QrcTransactionModule get() = transactionModule

    /**
     * The base class's termsNavigator is the analytics reporter.
     */
    override val termsNavigator: PaymentInfoAnalyticsReporter get() = analyticsReporter

    override val qrCodeRenderer: QrCodeRenderer get() = qrCodeGenerator

    override val paymentToken: String get() = reference

    override val flagStore: FlagStore get() = flags

    override val analytics: Analytics2 get() = transactionAnalytics

    /**
     * This is also the value handed to the analytics lookups above.
     */
    override val sessionId: UUID get() = uuid

    /** The payment's id and the merchant's reference, as the info sheet shows them. */
    val paymentId: String get() = uuid.toString()

    /**
     * Same value as paymentToken.
     */
    val paymentCode: String get() = reference

    /**
     * Builds the model from the values the hosting fragment passes in.
     */
    class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: a QrcPaymentViewModel is returned whatever modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The tag is the PayPal type's string, so every ServiceLocator lookup of this model
            // uses that key.
            return QrcPaymentViewModel(
                QrcPaymentType.PayPal.toString(),
                QrcPaymentScreenDefaults(context),
                uuid,
                checkout,
                reference
            ) as T
        }
    }
}
