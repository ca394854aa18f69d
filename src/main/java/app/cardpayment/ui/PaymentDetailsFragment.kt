/*
 * Runs the main payment screen while the customer presents a card. It shows the amount, an
 * optional tip subtotal, installments, status text, a low-battery icon, an animation, cancel and
 * accessibility buttons, and terms or payment-method branding. Views are looked up once in
 * onViewCreated. The reader callbacks then bind PaymentConfig and ReaderInfo into them, but only
 * while the prompt is PresentChip or ScaChallenge. Accessibility moves through events: the button
 * dispatches a show event, onPaymentPending opens a bottom sheet with this fragment as its
 * listener, and the sheet's callbacks dispatch events back. lastInfo keeps the accessibility mode
 * from the previous onReaderConnected; when the mode changes, the fragment is replaced instead of
 * rebound.
 */
package app.cardpayment.ui

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.cardpayment.AccessibilityMode
import cardreader.AccessibilityMode as ReaderAccessibilityMode
import app.cardpayment.CardPrompt
import app.cardpayment.ReaderInfo
import app.cardpayment.PaymentConfig
import money.MoneyFormatter
import app.ui.theming.isAmountInputSealedVariant
import app.ui.theming.isHighContrastEnabled
import app.ui.theming.getResourceIdAttr
import app.ui.theming.styleAmount
import cardreader.ui.impl.AttributeResources
import cardreader.ui.impl.DimenResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable
import com.torlatro.sdk.feature.cardreader.ui.util.MultiTouchDelegate
import com.torlatro.sdk.feature.cardreader.ui.util.createExpandedTouchDelegate
import com.torlatro.sdk.feature.tipping.ui.AccessibilityBottomSheet
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit

@Suppress("StringFormatInvalid", "InlinedApi")
internal class PaymentDetailsFragment : PaymentViewBinder(), AccessibilityBottomSheet.Listener {

    /**
     * Each call of the companion as a () -> BasePaymentFragment factory returns a new instance.
     */
    companion object : () -> BasePaymentFragment {
        override fun invoke(): BasePaymentFragment = PaymentDetailsFragment()
    }

    private lateinit var rootView: ViewGroup
    private lateinit var amountView: OttoTotalAmountComponent
    private lateinit var gratuitySubtotalView: TextView
    private lateinit var gratuityTipView: TextView
    private lateinit var installmentsView: TextView
    private lateinit var statusView: TextView
    private lateinit var lowBatteryIcon: ImageView
    private lateinit var animationView: ImageView
    private lateinit var cancelButton: View
    private lateinit var accessibilityButton: View
    private lateinit var termsFooter: TextView
    private lateinit var methodsIconHeader: ConstraintLayout
    private lateinit var methodsIconFooter: ConstraintLayout
    private lateinit var footerBarrier: Barrier

    /**
     * This stays null when the theme has no paymentAnimation attribute, and then start and stop
     * are skipped.
     */
    private var animation: Animatable? = null
    /**
     * This is null until the first onReaderConnected, so that first call always binds and never
     * replaces.
     */
    private var lastInfo: AccessibilityMode? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(IdResources.paymentDetailsRoot)
        amountView = view.findViewById(IdResources.paymentDetailsAmount)
        gratuitySubtotalView = view.findViewById(IdResources.paymentDetailsGratuitySubtotal)
        gratuityTipView = view.findViewById(IdResources.paymentDetailsGratuityTip)
        installmentsView = view.findViewById(IdResources.paymentDetailsInstallments)
        lowBatteryIcon = view.findViewById(IdResources.paymentDetailsLowBatteryIcon)
        statusView = view.findViewById(IdResources.paymentDetailsStatus)
        animationView = view.findViewById(IdResources.paymentDetailsAnimation)
        cancelButton = view.findViewById(IdResources.paymentDetailsCancelButton)
        accessibilityButton = view.findViewById(IdResources.paymentDetailsAccessibilityButton)
        termsFooter = view.findViewById(IdResources.termsFooter)
        methodsIconHeader = view.findViewById(IdResources.paymentDetailsMethodsIconHeader)
        methodsIconFooter = view.findViewById(IdResources.paymentDetailsMethodsIconFooter)
        footerBarrier = view.findViewById(IdResources.paymentDetailsFooterBarrier)

        requireContext().theme.getResourceIdAttr(AttributeResources.paymentAnimation)?.let { drawableRes ->
            animation = LazyAnimatedVectorDrawable(animationView, drawableRes)
        }
        animation?.start()

        // One flag picks which of the two content groups is visible and also styles the amount.
        val highContrast = requireContext().theme.isHighContrastEnabled
        requireContext().theme
            .getResourceIdAttr(AttributeResources.totalAmountStyle)
            ?.let { amountView.styleAmount(highContrast, it) }

        cancelButton.setOnClickListener(::onCancelClicked)
        view.findViewById<View>(IdResources.paymentDetailsBackButton).setOnClickListener(::onBackArrowClicked)
        view.findViewById<View>(IdResources.paymentDetailsHighContrastContent).isVisible = highContrast
        view.findViewById<View>(IdResources.paymentDetailsRegularContent).isVisible = !highContrast

        accessibilityButton.setOnClickListener(::onAccessibilityClicked)
        // The post runs later on the UI thread instead of during onViewCreated, when the buttons
        // are not yet laid out for measuring their touch areas.
        rootView.post { expandCancelTouchArea() }

        // -1 means no guideline percent is configured
        val percent = readGuidelinePercent(this, -1f)
        if (percent == -1f) {
            return
        }
        view.findViewById<Guideline>(IdResources.guideline).setGuidelinePercent(percent)
    }

    /**
     * A view holds only one touchDelegate, so the expanded areas of both buttons are combined into
     * a single delegate on the root.
     */
    private fun expandCancelTouchArea() {
        rootView.touchDelegate = MultiTouchDelegate(
            rootView,
            createExpandedTouchDelegate(cancelButton),
            createExpandedTouchDelegate(accessibilityButton)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.paymentDetails, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation stops after the view teardown; a null animation is skipped.
        animation?.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    private fun bindTransactionInfo(info: PaymentConfig, cardReaderInfo: ReaderInfo) {
        // Any other prompt, for example TryAnotherCard, returns before touching any view, so
        // whatever was bound earlier stays visible.
        if (info.cardEntryStatus != CardPrompt.PresentChip && info.cardEntryStatus != CardPrompt.ScaChallenge) {
            return
        }

        showLowBatteryIcon(lowBatteryIcon, cardReaderInfo)
        showGratuityViews(gratuitySubtotalView, gratuityTipView, info)
        showInstallments(installmentsView, info, ::formatItemLabel)
        setStatusText(statusView, cardReaderInfo, info)
        updateFooterConstraints(info)

        // A new formatter is built on every bind from the config's currency and the device's
        // default locale.
        amountView.bindOttoAmount(
            MoneyFormatter.Builder()
                .currency(info.currency)
                .locale(Locale.getDefault())
                .build()
                .format(info.amount)
        )
    }

    private fun updateFooterConstraints(info: PaymentConfig) {
        val transaction = info.gratuity
        // Only an AmountTransaction tip above 0 moves the buttons; a zero tip or any other
        // gratuity type keeps the inflated constraints.
        if (transaction is PaymentTransaction.AmountTransaction && transaction.amount > 0L) {
            ConstraintSet()
                .apply {
                    // Cloning copies the root's current constraints, so only the edits below
                    // change when applied; the root must be a ConstraintLayout, or this cast
                    // throws ClassCastException.
                    clone(rootView as ConstraintLayout)
                    // The top constraints are cleared so that each button is anchored only by its
                    // bottom edge, sitting footerButtonMargin pixels above the footer barrier.
                    clear(cancelButton.id, ConstraintSet.TOP)
                    val accessibilityId = accessibilityButton.id
                    clear(accessibilityId, ConstraintSet.TOP)
                    val margin = requireContext().resources.getDimensionPixelSize(DimenResources.footerButtonMargin)
                    connect(cancelButton.id, ConstraintSet.BOTTOM, footerBarrier.id, ConstraintSet.TOP, margin)
                    connect(accessibilityId, ConstraintSet.BOTTOM, footerBarrier.id, ConstraintSet.TOP, margin)
                }
                .applyTo(rootView as ConstraintLayout)
        }
    }

    private fun updateTermsVisibility(currency: Currency, highContrast: Boolean) {
        // Only the currency code USD shows the terms footer, with the link string inserted as its
        // format argument, and puts the method icons in the header.
        val isUsd = currency.currencyCode == "USD"
        if (isUsd) {
            termsFooter.isVisible = true
            termsFooter.text = getString(StringIds.termsFooter, getString(StringIds.termsFooterLink))
            // The second argument hides whichever icon group would otherwise show;
            // onReaderConnected passes isAmountInputSealedVariant here.
            methodsIconHeader.isVisible = !highContrast
            methodsIconFooter.isGone = true
        } else {
            // In this branch the terms footer keeps its inflated visibility; only the icon groups
            // switch to the footer.
            methodsIconHeader.isGone = true
            methodsIconFooter.isVisible = !highContrast
        }
    }

    override fun onDismiss() {
        // The sheet's dismissal and selection are turned into reader events instead of changing
        // views directly.
        dispatchViewIntent(ReaderEvent.HideAvailableAccessibilityModesEvent)
    }

    override fun onModeSelected(mode: ReaderAccessibilityMode) {
        dispatchViewIntent(ReaderEvent.SelectAccessibilityModeEvent(mode))
    }

    override fun onReaderConnected(state: ReaderState.AuthorizingState) {
        val accessibilitySettings = state.info.mode
        val isAmountInputSealedVariant = state.info.mode.isAmountInputSealedVariant
        // Changed accessibility settings replace this fragment with a new instance
        lastInfo
            ?.takeIf { accessibilitySettings != lastInfo }
            ?.also {
                // The replacement goes into this fragment's own container id; the new instance
                // starts with lastInfo null, so its first onReaderConnected binds normally.
                parentFragmentManager
                    .beginTransaction()
                    .replace(this@PaymentDetailsFragment.id, PaymentDetailsFragment())
                    .commit()
            }
            ?: run {
                // This runs when lastInfo is null or equal to the new mode; when the fragment is
                // replaced, also returns a non-null value, so this block is skipped.
                bindTransactionInfo(state.info, state.cardReaderInfo)

                // The button appears only when the state offers modes and the mode is not the
                // sealed amount-input variant.
                accessibilityButton.isVisible =
                    state.hasAccessibilityModes && !isAmountInputSealedVariant

                startPostponedEnterTransition()
            }

        // The mode is recorded, and the terms are updated, after both branches, including on the
        // instance being replaced.
        lastInfo = accessibilitySettings
        updateTermsVisibility(state.info.currency, isAmountInputSealedVariant)
    }

    override fun onCardRemoved(state: ReaderState.CardEntryModeState) {
        // Card removal rebinds the details but leaves lastInfo and the accessibility button as
        // they were.
        bindTransactionInfo(state.info, state.cardReaderInfo)
        startPostponedEnterTransition()
    }

    override fun onPaymentPending(state: ReaderState.AccessibilityModeSelectionState) {
        // Each call creates a new sheet, shown under its fixed tag, with this fragment receiving
        // the selection.
        AccessibilityBottomSheet.newInstance(state.supportedAccessibilityModes).apply {
            setListener(this@PaymentDetailsFragment)
            show(parentFragmentManager, AccessibilityBottomSheet.getTag())
        }
    }

    private fun onCancelClicked(view: View) {
        // Cancel and the back arrow both go to the activity's back handling; when the fragment is
        // detached, nothing happens.
        activity?.onBackPressed()
    }

    private fun onBackArrowClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onAccessibilityClicked(view: View) {
        // The sheet is not opened here; this only dispatches the show event, and the sheet is
        // created in onPaymentPending.
        dispatchViewIntent(ReaderEvent.ShowAvailableAccessibilityModesEvent)
    }
}
