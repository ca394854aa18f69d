package com.torlatro.sdk.feature.qrc.paypal.ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.illustration.IllustrationType
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationConfig
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment
import com.torlatro.sdk.feature.qrc.ui.activation.QrcActivationBottomSheetContentView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import locator.ServiceKey
import locator.ServiceLocator
import qrc.activation.FailureReason2
import qrc.activation.QrcActivationModule
import qrc.activation.QrcActivationModule.ActivationState
import resources.QrcStrings
import ui.activation.ItemList
import ui.activation.ListItem

/**
 * The PayPal wallet's activation on the uniform activation screen: it shows the stored activation
 * first, starts the onboarding when the wallet is not activated yet (or again on retry), follows
 * it until it is done, and keeps the merchant's on/off choice.
 */
internal class PayPalQrcActivationFragment : ActivationFragment() {

    companion object {
        fun create(): Fragment = PayPalQrcActivationFragment()
    }

    private val module: QrcActivationModule by lazy {
        ServiceLocator.get(ServiceKey(QrcActivationModule::class.java, QrcPaymentType.PayPal.toString()), null)
    }

    override fun createItemList(): ItemList =
        ItemList(listOf(ListItem(QrcStrings.listItemText, IllustrationType.KLARNA_TORLATRO_2)))

    override fun createContentView(): View =
        QrcActivationBottomSheetContentView.create(requireContext(), getString(QrcStrings.imageText), getString(QrcStrings.iconText))

    override fun getConfig(): ActivationConfig = PayPalQrcActivationConfig

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        follow(module.checkActivation())
    }

    override fun onToggled(isChecked: Boolean) = show(module.activateForOrganisation(isChecked))

    override fun onRetry() = follow(module.activate())

    override fun onPageSelected(position: Int, isLast: Boolean) = Unit

    override fun onSheetExpanded() = Unit

    private fun follow(states: Flow<ActivationState>) {
        viewLifecycleOwner.lifecycleScope.launch { states.collect { show(it) } }
    }

    private fun show(state: ActivationState) {
        when (state) {
            is ActivationState.UnknownState -> updateSubtitle(0)
            is ActivationState.ActivatingState -> updateSubtitle(1)
            is ActivationState.ActivatedState -> updateHeaderEnabled(state.enabled)
            is ActivationState.NotActivatedState -> onRetry()
            is ActivationState.FeatureNotEnabledState -> showError(FailureReason2.FeatureNotEnabled)
            is ActivationState.ActivationFailedState -> showError(state.reason)
        }
    }
}

/** The header's texts of the PayPal activation. */
internal object PayPalQrcActivationConfig : ActivationConfig {
    override val headerTitleRes: Int = QrcStrings.headerTitle
    override val stepOneSubtitle: Int = QrcStrings.stepOneSubtitle
    override val defaultSubtitle: Int = QrcStrings.defaultSubtitle
    override val errorSubtitlePermissionDenied: Int = QrcStrings.errorSubtitleFallback
    override val errorSubtitleLocationFetchFailed: Int = QrcStrings.locationFetchingTitle
    override val subtitleTitle: Int = QrcStrings.subtitleTitle
    override val subtitleDescription: Int = QrcStrings.subtitleDescription
    override val enabledTitle: Int = QrcStrings.enabledTitle
    override val enabledSubtitle: Int = QrcStrings.enabledSubtitle
    override val disabledTitle: Int = QrcStrings.disabledTitle
    override val disabledSubtitle: Int = QrcStrings.disabledSubtitle
    override val errorLinkText: Int? = QrcStrings.errorLinkText
    override val actionText: Int = QrcStrings.actionText
    override val title: Int = QrcStrings.title
}
