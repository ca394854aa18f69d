/*
 * Runs one card payment screen. It reads the CardPayment action from featureHost and sends
 * StartEvent on every start and StopEvent on every stop to an activity-scoped PaymentViewModel. It
 * then reacts to two streams from that view model. Each ReaderState is either turned into a result
 * for featureHost (failure or completion) or shown by swapping a child fragment chosen by the
 * navigator. Each PaymentUiState shows or hides a confirm dialog, or closes the flow.
 * Accessibility info carried by a state can restyle the activity theme and status bar, and a
 * VerifyingState is remembered as a PIN-cancel analytics event that is tracked when the user
 * confirms a retry.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import app.cardpayment.AccessibilityMode
import app.cardpayment.EntryMode
import app.cardreader.flow.PaymentFlowNavigator
import app.cardreader.ui.AppLinkFragment
import app.cardpayment.ui.PaymentNavigator
import app.navigation.TransitionTarget
import app.navigation.createConfirmDialog
import app.tracking.ReaderEventTracker.ReaderEvent
import app.ui.theming.getBooleanAttr
import app.ui.theming.getColorAttr
import cardreader.HighContrastScheme
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.CardReaderFeatureHolder
import cardreader.ui.impl.IdResources
import cardreaderui.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreaderui.ThemeResources
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.CardAction
import com.torlatro.sdk.feature.cardreader.ui.util.showWithLifecycle
import com.torlatro.sdk.ui.TorlatroResult
import navigation.BaseFeatureFragment
import payment.reader.ReaderStateMachine.ReaderEvent.CancelActiveTransactionsEvent
import payment.reader.ReaderStateMachine.ReaderEvent.StartEvent
import payment.reader.ReaderStateMachine.ReaderEvent.StopEvent
import payment.reader.ReaderStateMachine.ReaderState
import payment.reader.ReaderStateMachine.ReaderState.CompletionState
import payment.reader.ReaderStateMachine.ReaderState.ResultState as FailureState
import payment.reader.ReaderStateMachine.ReaderState.VerifyingState
import payment.reader.ReaderStateMachine.InfoHolder as WithReaderInfo

internal class CardPaymentFragment : BaseFeatureFragment() {

    private val paymentLazy = lazy {
        // The value is resolved lazily, so a wrong action type does not fail at construction. It
        // throws IllegalArgumentException on first access, which is the StartEvent built in
        // onStart.
        featureHost.action as? CardAction.CardPayment ?: throw IllegalArgumentException("The Action must be of type CardPayment")
    }

    private val amount: Long
        get() = payment.amount

    /**
     * Bit flags sent as StartEvent.features: installments set bit 2 (value 4) and configured
     * tipping sets bit 0 (value 1). Both together give 5, and neither gives 0.
     */
    private val tippingFlags: Long
        get() = (if (payment.enableInstallments) 1L shl 2 else 0L) or
                (if (tippingConfiguration?.isTippingConfigured == true) 1L shl 0 else 0L)

    private val transactionReference: TransactionReference
        get() = payment.reference

    private val tippingConfiguration: InternalTippingConfiguration?
        get() = payment.tippingConfiguration

    private val payment: CardAction.CardPayment
        get() = paymentLazy.value

    /**
     * Store, extras and factory all come from the activity, so this fragment shares one
     * PaymentViewModel with anything else in the activity that asks for the same class, and the
     * instance outlives a recreated fragment.
     */
    private val viewModelLazy =
        createViewModelLazy(
            PaymentViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelCreationExtras },
            { requireActivity().defaultViewModelProviderFactory }
        )

    private val viewModelOf: PaymentViewModel
        get() = viewModelLazy.value

    /**
     * Last target handed to the child container. Its tag is passed back to the navigator and is
     * used to skip replacing a fragment with the same class.
     */
    private var destination: TransitionTarget? = null
    private val navigator = PaymentScreenFactory.create(listOf(PaymentNavigator(), PaymentFlowNavigator()))

    /**
     * Last scheme applied to the theme, kept so the theme and status bar are only restyled when
     * the scheme actually changes.
     */
    private var contrastMode: HighContrastScheme? = null

    private var dialog: AlertDialog? = null
    /**
     * Built from the latest VerifyingState and tracked only when the user confirms a retry in the
     * dialog.
     */
    private var pendingCommand: ReaderEvent.PinCancelledInApp? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Ensure we get Light Activity Theme until contrast is read
        requireActivity().setTheme(ThemeResources.lightActivity)
        // Inflating after setTheme makes the layout resolve its attributes against the light
        // theme; contrast styles are layered on later by applyContrastTheme.
        return inflater.inflate(LayoutIds.cardPaymentFragment, container, false)
    }

    private val stateObserver = Observer<ReaderState> {
        onStateChanged(it)
    }

    private val effectObserver = Observer<PaymentViewModel.PaymentUiState> {
        onEffect(it)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only touches the view model while the feature singleton still exists, and cancels any
        // running transaction when the fragment is destroyed.
        if (CardReaderFeatureHolder.getInstance() != null) {
            viewModelOf.submitViewIntent(CancelActiveTransactionsEvent)
            viewModelOf.transactionState.removeObservers(this)
        }
    }

    override fun onStart() {
        super.onStart()
        viewModelOf.submitViewIntent(
            StartEvent(
                amount = amount,
                reference = transactionReference,
                // No configuration from the caller means no tipping.
                tippingConfiguration = tippingConfiguration ?: InternalTippingConfiguration(),
                features = tippingFlags
            )
        )
    }

    override fun onStop() {
        super.onStop()
        viewModelOf.submitViewIntent(StopEvent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModelOf.transactionState.observe(viewLifecycleOwner, stateObserver)
        viewModelOf.uiState.observe(viewLifecycleOwner, effectObserver)
        // The callback is bound to the view lifecycle, so it is removed with the view. It replaces
        // the default back behaviour with a BackIntent for the view model to handle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            Log.d("#####", "In here?")
            viewModelOf.dispatchIntent(PaymentViewModel.PaymentUiIntent.BackIntent)
        }
    }

    private fun renderScreen(state: ReaderState) {
        state.asPendingCommand()?.let { pendingCommand = it }
        if (state is WithReaderInfo) applyAccessibilityMode(state.info.mode)
        // The navigator receives the current tag and the new state; a null result means no screen
        // change is needed for this state.
        navigator.createScreen(requireActivity(), destination?.tag, state)?.let { destination ->

            // The same fragment class is already shown
            if (destination.tag.isNotInternalFragment() && this.destination?.tag == destination.tag)
                return

            // Create a new instance of the target fragment
            val to: Fragment = destination.factory()

            val from = childFragmentManager.findFragmentById(IdResources.paymentContainer) as? BasePaymentFragment

            // Apply exit transition to old fragment if set
            val exit = this.destination?.exitTransition?.invoke(destination.tag)
            // The configured transition duration is applied to the enter transition only when the
            // outgoing fragment exists and has an exit transition for this destination.
            if (exit != null && from != null) {
                destination.enterTransition?.duration = resources.getInteger(IntegerResources.transitionDuration).toLong()
            }

            // Apply enter transition
            to.enterTransition = destination.enterTransition

            from?.apply { exitTransition = exit }

            // The outgoing fragment writes its background into the new fragment's arguments,
            // keeping any arguments the factory already set.
            val args: Bundle = to.arguments ?: Bundle()
            from?.saveBackground(args)
            to.arguments = args

            from?.onRetry()
            // Child screens are not added to the back stack, so back presses go only through the
            // BackIntent callback rather than stepping through reader screens.
            childFragmentManager.beginTransaction()
                .disallowAddToBackStack()
                .setReorderingAllowed(true)
                .replace(
                    IdResources.paymentContainer,
                    to
                )
                .commit()
            // Recorded right after commit, so the next state compares against this target even
            // though the transaction runs asynchronously.
            this.destination = destination
        }

    }

    private fun onPaymentCompleted(state: CompletionState) {
        // The result is delivered before any delay, so the host has it even if finishing is
        // postponed.
        featureHost.deliverResult(CardPaymentResult.Completed(state.result, state.readerConnectionType))
        // MirivoV3 chip payments close at once. Every other completion waits 2000 ms.
        val delay = if (state.cardReaderInfo.model == ReaderModel.MirivoV3 && state.cardEntryMode == EntryMode.Chip) {
            0L
        } else {
            2000L
        }
        // A zero-amount result finishes at once. Otherwise finishing is posted to the main looper,
        // for example 0 ms for MirivoV3 with chip and 2000 ms for a contactless tap; even 0 ms
        // runs on a later loop pass.
        if (state.result.amount == 0L) return featureHost.finish()
        Handler(Looper.getMainLooper()).postDelayed({
            finishPayment()
        }, delay)
    }

    private fun finishPayment() {
        featureHost.finish()
    }

    private fun onPaymentFailed(state: FailureState) {
        // Non-cancellation failures are also rendered, so the navigator can show a failure screen
        // for them.
        val result = state.reason.toResult(state.readerConnectionType)
        // Only results that are a TorlatroResult reach the host.
        if (result is TorlatroResult) {
            featureHost.deliverResult(result)
        }
        if (state.reason is FailureReason.CancelledFailure) featureHost.finish()
        else renderScreen(state)
    }

    private fun sendCancelAction() {
        // Negative dialog button: asks the view model to dismiss the overlay.
        viewModelOf.dispatchIntent(PaymentViewModel.PaymentUiIntent.DismissIntent)
    }

    private fun sendConfirmAction() {
        // Positive dialog button: tracks the remembered PIN-cancel event, if any, before asking
        // for a retry.
        cancelPendingCommand()
        viewModelOf.dispatchIntent(PaymentViewModel.PaymentUiIntent.RetryIntent)
    }

    private fun onNegativeButton() {
        sendCancelAction()
    }

    private fun onPositiveButton() {
        sendConfirmAction()
    }

    private fun onEffect(effect: PaymentViewModel.PaymentUiState) {
        // ClosedState ends the flow. OverlayState builds the dialog once and reuses it. Any other
        // state dismisses the dialog and drops it, so the next overlay builds a new one.
        if (effect is PaymentViewModel.PaymentUiState.ClosedState) {
            finishPayment()
            return
        } else if (effect is PaymentViewModel.PaymentUiState.OverlayState) {
            if (dialog == null) {
                dialog = AlertDialog.Builder(requireActivity(), ThemeResources.confirmDialog).let {
                    createConfirmDialog(it, onPositive = ::onPositiveButton, onNegative = ::onNegativeButton)
                }.create()
            }
            (dialog)?.showWithLifecycle(this)
            return
        }

        dialog?.dismiss()
        dialog = null
    }

    private fun ReaderState.asPendingCommand(): ReaderEvent.PinCancelledInApp? {
        // Only VerifyingState yields an event. Other states return null, and renderScreen then
        // keeps the previous pendingCommand.
        return (this as? VerifyingState)?.let { ReaderEvent.PinCancelledInApp(it.info) }
    }

    private fun cancelPendingCommand() = pendingCommand?.let {
        CardReaderFeature.getFeature().analytics.track(it)
    }

    /**
     * Failure and completion states are handled before rendering; rendering is reached only for
     * the remaining states.
     */
    private fun onStateChanged(state: ReaderState) {
        if (state is FailureState) {
            return onPaymentFailed(state)
        }

        if (state is CompletionState) {
            return onPaymentCompleted(state)
        }

        renderScreen(state)
    }


    private fun Class<out Fragment>.isNotInternalFragment() = this != AppLinkFragment::class.java

    /**
     * Both high-contrast and speech modes carry a scheme. A null mode or any other mode returns
     * early and leaves the current theme as it is.
     */
    private infix fun applyAccessibilityMode(accessibilityMode: AccessibilityMode?) {
        val scheme = when (accessibilityMode) {
            is AccessibilityMode.HighContrastMode -> accessibilityMode.type
            is AccessibilityMode.SpeechMode -> accessibilityMode.type
            else -> return
        }
        if (contrastMode != scheme) {
            contrastMode = scheme
            applyContrastTheme(scheme)
        }
    }

    private fun applyContrastTheme(scheme: HighContrastScheme) {
        // The style is applied with force set to true, overriding attributes already in the theme.
        // A scheme without a mapped style leaves the theme unchanged, but the status bar and
        // background are still refreshed.
        val themeStyleId: Int? = scheme.getContrastStyleRes()

        themeStyleId?.let {
            requireActivity().theme.applyStyle(it, true)
        }
        applyStatusBarStyle()
    }

    private fun applyStatusBarStyle() {
        // Retrieve modified colors from the theme
        val statusBarColor =
            requireActivity().theme.getColorAttr(android.R.attr.statusBarColor, 0)
        val windowBackground =
            requireActivity().theme.getColorAttr(android.R.attr.colorBackground, 0)

        // Update status bar color
        requireActivity().window.statusBarColor = statusBarColor

        // Update background color
        requireActivity().window.decorView.setBackgroundColor(windowBackground)

        // Update status bar visibility based on light/dark content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isLightStatusBar =
                requireActivity().theme.getBooleanAttr(android.R.attr.windowLightStatusBar, false)
            // On API 23 and later, only the light-status-bar flag is set or cleared, and the other
            // visibility bits are kept.
            requireActivity().window.decorView.systemUiVisibility = if (isLightStatusBar) {
                requireActivity().window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    private fun HighContrastScheme.getContrastStyleRes(): Int? =
        when (this) {
            HighContrastScheme.HighContrastWhiteOnBlack -> ThemeResources.highContrastWhiteOnBlack
            HighContrastScheme.HighContrastBlackOnYellow -> ThemeResources.highContrastBlackOnYellow
            HighContrastScheme.HighContrastBlackOnWhite -> ThemeResources.highContrastBlackOnWhite
            HighContrastScheme.HighContrastWhiteOnBlue -> ThemeResources.highContrastWhiteOnBlue
            else -> null
        }
}
