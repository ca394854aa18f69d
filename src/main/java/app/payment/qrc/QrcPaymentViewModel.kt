package app.payment.qrc

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import payment.analytics.Analytics2
import payment.analytics.PaymentInfoAnalyticsReporter
import app.flags.FlagStore
import app.iterables.DependencyKey
import app.iterables.ServiceLocator
import app.logging3.Logger as Logger2
import app.paypal.getPayPalQrc
import app.result.QrCodeRenderer
import terms.TermsTexts
import app.texts.QrcTexts
import qrc.transaction.QrcTransactionModule
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.ui.payment.g_2
import java.util.UUID

/**
 * One payment's uuid, checkout and reference, shared across the activity. All services are looked
 * up in ServiceLocator under the given tag.
 */
internal class QrcPaymentViewModel(
    tag: String,
    private val qrCodeGenerator: QrCodeRenderer,
    private val uuid: UUID,
    private val checkout: QrcCheckout,
    private val reference: String,
    private val baseLog: Logger2 = Logger2.getPayPalQrc(),
) : g_2() {

    /**
     * The lazy delegate delays the ServiceLocator lookup until first use and is synchronized by
     * default. This entry passes s() in a list, keyed by this tag.
     */
    private val analytics: Analytics2 by lazy {
        ServiceLocator.get(DependencyKey(Analytics2::class.java, tag), { listOf(s()) })
    }
    private val analyticsReporter: PaymentInfoAnalyticsReporter by lazy {
        ServiceLocator.get(DependencyKey(PaymentInfoAnalyticsReporter::class.java, tag), { listOf(s()) })
    }
    /**
     * Unlike the analytics entries, these lookups pass null as the second argument.
     */
    private val paymentUseCase: QrcTransactionModule by lazy {
        ServiceLocator.get(DependencyKey(QrcTransactionModule::class.java, tag), null)
    }
    private val links: TermsTexts by lazy { ServiceLocator.get(DependencyKey(TermsTexts::class.java, tag), null) }
    private val flagStore: FlagStore by lazy { ServiceLocator.get(DependencyKey(FlagStore::class.java, tag), null) }
    private val texts: QrcTexts by lazy { ServiceLocator.get(DependencyKey(QrcTexts::class.java, tag), null) }

    override fun j(): TermsTexts = links

    fun getPrimaryText(): String = texts.primaryText()

    fun getSecondaryText(): String = texts.secondaryText()

    override fun h(): Logger2 = baseLog

    override fun i(): QrcCheckout = checkout

    override fun l(): QrcTransactionModule = paymentUseCase

    override fun m(): PaymentInfoAnalyticsReporter = analyticsReporter

    override fun n(): QrCodeRenderer = qrCodeGenerator

    override fun o(): String = reference

    override fun q(): FlagStore = flagStore

    override fun r(): Analytics2 = analytics

    override fun s(): UUID = uuid

    class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String
    ) : ViewModelProvider.Factory {
        /**
         * The cast assumes modelClass is QrcPaymentViewModel. Asking for any other class fails
         * with ClassCastException where the result is used.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The tag is QrcPaymentType.PayPal.b as a string. Every DependencyKey above is keyed
            // by it.
            return QrcPaymentViewModel(
                QrcPaymentType.PayPal.b.toString(),
                QrcPaymentScreenDefaults(context),
                uuid,
                checkout,
                reference
            ) as T
        }
    }
}
