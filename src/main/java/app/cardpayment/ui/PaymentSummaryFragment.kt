/*
 * Shows a payment's amount, gratuity, installments, reader status and footer buttons while the
 * reader is authorizing. In onViewCreated it caches its views and starts a tinted animation, while
 * onCreate holds back the enter transition for up to one second. Each onReaderConnected call
 * either binds PaymentConfig and ReaderInfo to those views and then releases the transition, or,
 * if the visual mode has changed since the last call, replaces this fragment with a new instance.
 * Button taps and the accessibility bottom sheet send ReaderEvents back through
 * dispatchViewIntent. The views are lateinit, so the reader callbacks must come after
 * onViewCreated.
 */
package app.cardpayment.ui

import android.graphics.PorterDuff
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
import androidx.core.view.isVisible
import app.cardpayment.AccessibilityMode
import app.cardpayment.CardPrompt
import app.cardpayment.ReaderInfo
import app.cardpayment.PaymentConfig
import app.ui.theming.getColorAttr
import app.ui.theming.getResourceIdAttr
import app.ui.theming.isAmountInputSealedVariant
import app.ui.theming.isHighContrastEnabled
import app.ui.theming.styleAmount
import money.MoneyFormatter
import cardreader.AccessibilityMode as CardReaderAccessibilityMode
import cardreader.ui.impl.AttrResources
import cardreader.ui.impl.DimensionResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.StringIds
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable
import com.torlatro.sdk.feature.cardreader.ui.util.MultiTouchDelegate
import com.torlatro.sdk.feature.cardreader.ui.util.createExpandedTouchDelegate
import com.torlatro.sdk.feature.tipping.ui.AccessibilityBottomSheet
import payment.reader.ReaderStateMachine
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as the listener of the bottom sheet it opens in onPaymentPending, so a chosen mode comes
 * back through onModeSelected and a dismissal through onDismiss.
 */
internal class PaymentSummaryFragment: PaymentViewBinder(), AccessibilityBottomSheet.Listener {

    private lateinit var root: ViewGroup
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var gratuitySubtotal: TextView
    private lateinit var gratuityTip: TextView
    private lateinit var installmentsOptionView: TextView
    private lateinit var statusText: TextView
    private lateinit var lowBatteryIcon: ImageView
    private lateinit var animationView: ImageView
    private lateinit var cancelButton: View
    private lateinit var accessibilityButton: View
    private lateinit var termsFooter: TextView
    private lateinit var methodsIconHeader: ConstraintLayout
    private lateinit var methodsIconFooter: ConstraintLayout
    private lateinit var footerBarrier: Barrier

    /**
     * Kept as a field so that onDestroyView and onDestroy can stop the animation started in
     * onViewCreated.
     */
    private var animation: Animatable? = null

    /**
     * Visual mode seen by the previous onReaderConnected call. It is null until the first call, so
     * that first call always binds rather than replaces.
     */
    private var lastInfo: AccessibilityMode? = null

    override fun onReaderConnected(state: ReaderStateMachine.ReaderState.AuthorizingState) {
        val visualMode = state.info.mode
        val isHighContrast = visualMode.isAmountInputSealedVariant

        // For example, a first call in mode A binds the views and stores A. A later call in mode B
        // swaps in a new fragment built by the companion factory instead of rebinding these views.
        if (lastInfo != null && visualMode != lastInfo) {
            parentFragmentManager
                .beginTransaction()
                .replace(id, Companion.invoke())
                .commit()
        } else {
            bindTransaction(state.info, state.cardReaderInfo)
            // The button is shown only when modes exist and isAmountInputSealedVariant is false.
            accessibilityButton.isVisible = state.hasAccessibilityModes && !isHighContrast
            startPostponedEnterTransition()
        }

        lastInfo = visualMode

        // Runs on both branches, so the footer is also bound on an instance that is being
        // replaced.
        bindTermsFooter(state.info.currency, isHighContrast)
    }

    override fun onPaymentPending(state: ReaderStateMachine.ReaderState.AccessibilityModeSelectionState) {
        AccessibilityBottomSheet.newInstance(state.supportedAccessibilityModes)
            .also { sheet -> sheet.setListener(this) }
            .show(parentFragmentManager, AccessibilityBottomSheet.getTag())
    }

    override fun onModeSelected(mode: CardReaderAccessibilityMode) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.SelectAccessibilityModeEvent(mode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the one-second timeout, the enter transition starts even if no reader state arrives
        // to release it.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(cardreader.ui.impl.LayoutIds.U, container, false)
    }

    override fun onDestroyView() {
        // Stops the animation started in onViewCreated before its view goes away.
        animation?.stop()
        animation = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        animation?.stop()
    }

    override fun onDismiss() {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.HideAvailableAccessibilityModesEvent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        root = view.findViewById(IdResources.J2)
        viewAmount = view.findViewById(IdResources.w2)
        gratuitySubtotal = view.findViewById(IdResources.C2)
        gratuityTip = view.findViewById(IdResources.D2)
        installmentsOptionView = view.findViewById(IdResources.E2)
        lowBatteryIcon = view.findViewById(IdResources.I2)
        statusText = view.findViewById(IdResources.K2)
        animationView = view.findViewById(IdResources.x2)
        cancelButton = view.findViewById(IdResources.y2)
        accessibilityButton = view.findViewById(IdResources.v2)
        termsFooter = view.findViewById(IdResources.e3)
        methodsIconHeader = view.findViewById(IdResources.G2)
        methodsIconFooter = view.findViewById(IdResources.F2)
        footerBarrier = view.findViewById(IdResources.B2)

        animation = LazyAnimatedVectorDrawable(animationView, DrawableResources.k0)

        // No tint is applied when the context is gone or the colour attribute gives null. The tint
        // is set before the animation starts.
        context?.theme?.getColorAttr(AttrResources.g, 0)?.let { color ->
            animationView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        animation?.start()

        val isHighContrast = requireContext().theme.isHighContrastEnabled
        // The amount is styled only when this theme attribute resolves to a resource id.
        val layout = requireContext().theme.getResourceIdAttr(AttrResources.j)

        layout?.let { resId ->
            viewAmount.styleAmount(isHighContrast, resId)
        }

        cancelButton.setOnClickListener { onCancelClick(it) }
        view.findViewById<View>(IdResources.z2).setOnClickListener { onFooterClick(it) }
        accessibilityButton.setOnClickListener { onAccessibilityClick(it) }

        // Posting defers the call until after the current layout pass, so the buttons have bounds
        // to expand from.
        root.post { expandTouchTargets()  }

        // Exactly one of these two views is visible, depending on the high-contrast flag.
        view.findViewById<View>(IdResources.A2).isVisible = isHighContrast
        view.findViewById<View>(IdResources.H2).isVisible = !isHighContrast

        // The -1 default marks "no value", so the guideline keeps its layout percent unless
        // readGuidelinePercent returns something else.
        readGuidelinePercent(this, -1f).takeIf { it != -1f }?.let {
            view.findViewById<Guideline>(IdResources.G).setGuidelinePercent(it)
        }
    }

    private fun expandTouchTargets() {
        // A View holds only one touchDelegate, so both expanded areas are combined into a single
        // delegate.
        root.touchDelegate = MultiTouchDelegate(root, *arrayOf(
            createExpandedTouchDelegate(cancelButton),
            createExpandedTouchDelegate(accessibilityButton)
        ))
    }

    private fun bindTransaction(info: PaymentConfig, cardReaderInfo: ReaderInfo) {
        // Returns early for ScaChallenge and PresentChip, which leaves the previously bound values
        // on screen. The caller still updates the accessibility button and releases the
        // transition.
        if (info.cardEntryStatus == CardPrompt.ScaChallenge || info.cardEntryStatus == CardPrompt.PresentChip) return

        showLowBatteryIcon(lowBatteryIcon, cardReaderInfo)
        showGratuityViews(gratuitySubtotal, gratuityTip, info)
        showInstallments(installmentsOptionView, info, formatInstallments = ::formatItemLabel)
        setStatusText(statusText, cardReaderInfo, info)
        root.layoutFooter(cancelButton, accessibilityButton, footerBarrier, info)

        // The currency comes from the config and the separators from the device's default locale.
        val amountString = MoneyFormatter.MoneyFormatBuilder()
            .currency(info.currency)
            .locale(Locale.getDefault())
            .build()
            .format(info.amount)

        viewAmount.bindOttoAmount(amountString)
    }

    // Only amount transactions above zero pin the footer buttons to the barrier.
    private fun View.layoutFooter(
        cancel: View,
        accb: View,
        barrier: Barrier,
        info: PaymentConfig
    ) {
        // A gratuity that is not an AmountTransaction, or an amount of zero, leaves the footer
        // constraints from the XML layout untouched.
        val transaction = info.gratuity
        if (transaction !is PaymentTransaction.AmountTransaction || transaction.amount <= 0) return

        val constraints = ConstraintSet()
        // The receiver must be a ConstraintLayout, since ConstraintSet can only clone and apply to
        // one.
        val layout = this as ConstraintLayout

        // Cloning copies every current constraint, so only the cleared and connected ones below
        // change.
        constraints.clone(layout)

        // Clearing the top anchors first means the buttons end up held only by their new bottom
        // link to the barrier.
        constraints.clear(cancel.id, ConstraintSet.TOP)
        constraints.clear(accb.id, ConstraintSet.TOP)

        // The same pixel margin separates both buttons from the barrier.
        val barrierMargin = requireContext().resources.getDimensionPixelSize(DimensionResources.c)

        constraints.connect(cancel.id, ConstraintSet.BOTTOM, barrier.id, ConstraintSet.TOP, barrierMargin)
        constraints.connect(accb.id, ConstraintSet.BOTTOM, barrier.id, ConstraintSet.TOP, barrierMargin)

        // Calling this again on a later bind reapplies the same constraints, with no further
        // change.
        constraints.applyTo(layout)
    }

    private fun bindTermsFooter(currency: Currency, isHighContrast: Boolean) {
        // USD shows the terms footer and puts the method icons in the header. Other currencies use
        // the footer icons instead. High contrast hides the icons in either case.
        val isUsd = currency.currencyCode == "USD"
        if (isUsd) {
            termsFooter.isVisible = true
            termsFooter.text = getString(StringIds.i0, getString(StringIds.a1))
            methodsIconHeader.isVisible = !isHighContrast
            methodsIconFooter.isVisible = false
        } else {
            methodsIconHeader.isVisible = false
            methodsIconFooter.isVisible = !isHighContrast
        }
    }

    private fun onCancelClick(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    private fun onFooterClick(view: View) {
        // Tapping the footer sends the same CancelEvent as the cancel button.
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    private fun onAccessibilityClick(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.ShowAvailableAccessibilityModesEvent)
    }

    /**
     * The companion is itself a () -> BasePaymentFragment, so it can be passed wherever a fragment
     * factory is expected. onReaderConnected calls it to build the replacement instance.
     */
    companion object : () -> BasePaymentFragment {
        override fun invoke(): BasePaymentFragment = PaymentSummaryFragment()
    }
}
