/*
 * Extends QrcActivationViewModel with a provider name and a four-page list pairing text resources
 * with illustrations. Its Factory builds each instance from a fresh UUID and three services
 * resolved through ServiceLocator. All three lookups are keyed by the PayPal label, and the same
 * UUID goes to both the view model and the reporter lookup.
 */
package app.qrc.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.illustration.IllustrationType
import resources.QrcStrings as Strings
import locator.ServiceKey
import locator.ServiceLocator
import uuid.UuidFactory
import java.util.UUID
import payment.analytics.ActivationReporter
import qrc.activation.QrcActivationModule
import terms.TermsTexts
import ui.activation.ItemList
import ui.activation.ListItem
import ui.activation.QrcActivationViewModel

internal class ActivationViewModel(
    private val id: UUID,
    private val activationReporter: ActivationReporter,
    private val infoProvider: TermsTexts,
    private val module: QrcActivationModule
) : QrcActivationViewModel(id, activationReporter, infoProvider, module) {
            /**
             * The name is read from infoProvider on every access, not cached.
             */
            val providerName: String
                get() = infoProvider.getTermsText()

    /**
     * The pages are terms detail, two fixed strings, then terms link; the first and last text ids
     * come from TermsTexts.
     */
    fun createPaymentOptions(): ItemList {
        return ItemList(listOf(
            ListItem(infoProvider.getTermsDetailResId(), IllustrationType.KLARNA_TORLATRO_1),
            ListItem(Strings.secondPage, IllustrationType.KLARNA_TORLATRO_2),
            ListItem(Strings.thirdPage, IllustrationType.KLARNA_TORLATRO_3),
            ListItem(infoProvider.getTermsLinkResId(), IllustrationType.MONEY_HAND)))
    }
            class Factory : ViewModelProvider.Factory {
                /**
                 * The extras are ignored, and creation goes through the single-argument overload.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create(modelClass)
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Each created view model gets its own new UUID.
                    val uuid = UuidFactory.create()
                    // Dependencies are looked up under the PayPal payment type label
            val reporterHolder = lazy { ServiceLocator.get(ServiceKey(ActivationReporter::class.java, PayPalLabelHolder.label)) { listOf(uuid) } }
                    val infoHolder = lazy { ServiceLocator.get(ServiceKey(TermsTexts::class.java, PayPalLabelHolder.label), null) }
            val moduleHolder = lazy { ServiceLocator.get(ServiceKey(QrcActivationModule::class.java, PayPalLabelHolder.label), null) }
                    // Reading each lazy value here runs the lookups at once, in the order
                    // reporter, terms, module. modelClass is never checked, so the result is
                    // always an ActivationViewModel.
                    return ActivationViewModel(uuid, reporterHolder.value, infoHolder.value, moduleHolder.value) as T
            }
        }
    }
