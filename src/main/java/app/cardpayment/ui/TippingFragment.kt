/*
 * Hosts the tipping step of a card payment, acting as a bridge between the reader state machine
 * and a tipping flow shown in a child fragment. When the reader is ready it installs the tipping
 * router, starts observing tipping states and sends a start intent with the payment amount,
 * currency and tip limits. Each tipping state is turned into a reader event through
 * dispatchViewIntent, and a completed payment UI state is passed back to the tipping flow as a
 * continue intent. Both view models are scoped to the activity, so the child router and this
 * fragment share their state.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import cardreader.AccessibilityMode as CardReaderAccessibilityMode
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import app.cardpayment.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel
import com.torlatro.sdk.feature.tipping.ui.TippingRouterFragment
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState

class TippingFragment : BasePaymentFragment() {

    /**
     * Activity-scoped, so this fragment and every other fragment in the same activity use the same
     * instance.
     */
    private val paymentViewModel: PaymentViewModel by activityViewModels()

    private val tippingViewModel: TippingViewModel by activityViewModels()

    /**
     * Alias for the payment view model.
     */
    private val viewModel get() = paymentViewModel

    override fun onReaderReady(state: ReaderState.PreparingState) {
        // Replacing rather than adding keeps at most one router in the tipping container if the
        // reader becomes ready again.
        TippingRouterFragment().also {
            childFragmentManager
                .beginTransaction()
                .replace(IdResources.tippingContainer, it)
                .commit()
        }
        // Only speech and high-contrast modes have a reader equivalent; any other mode is sent as
        // null.
        val accessibilityMode = when (state.info.mode) {
            is AccessibilityMode.SpeechMode -> CardReaderAccessibilityMode.Speech
            is AccessibilityMode.HighContrastMode -> CardReaderAccessibilityMode.HighContrast
            else -> null
        }
        // Observation begins before the start intent is dispatched, so states produced by starting
        // the flow reach the observer.
        tippingViewModel.state.observe(viewLifecycleOwner, tipStateObserver)
        tippingViewModel.dispatch(
            TippingViewModel.TippingIntent.StartIntent(
                state.info.amount,
                state.info.currency,
                state.mode,
                state.maxPercentage.toLong(),
                state.allowCents,
                state.supportedAccessibilityModes,
                accessibilityMode,
            ),
        )
    }

    /**
     * Initialised at construction, so it already exists when onReaderReady uses it, even though it
     * is declared below that method.
     */
    private val tipStateObserver = Observer<TippingViewModel.TippingState> {
        handleTipAction(it)
    }

    /**
     * Maps tipping states to reader events: an entered tip sends the gratuity, cancelling sends
     * CancelEvent, and showing or hiding the mode options sends the matching accessibility event;
     * any other state sends nothing.
     */
    private fun handleTipAction(state: TippingViewModel.TippingState) {
        when (state) {
            is TippingViewModel.TippingState.TipAmountEnteredState -> dispatchTipSelected(state)
            is TippingViewModel.TippingState.CancelledState -> dispatchSkip()
            is TippingViewModel.TippingState.SelectAccessibilityModeState -> dispatchModeSelected(state.accessibilityModeType)
            is TippingViewModel.TippingState.ShowAccessibilityModeOptionsState -> dispatchCancel()
            is TippingViewModel.TippingState.HideAccessibilityModeOptionsState -> dispatchRetry()
            else -> Unit
        }
    }

    private fun dispatchModeSelected(mode: CardReaderAccessibilityMode) {
        dispatchViewIntent(ReaderEvent.SelectAccessibilityModeEvent(mode))
    }

    private fun dispatchRetry() {
        dispatchViewIntent(ReaderEvent.HideAccessibilityModesEvent)
    }

    private fun dispatchCancel() {
        dispatchViewIntent(ReaderEvent.ShowAvailableAccessibilityModesEvent)
    }

    /**
     * Passes the gratuity, its type and whether it came from a preset choice unchanged to the
     * reader.
     */
    private fun dispatchTipSelected(state: TippingViewModel.TippingState.TipAmountEnteredState) {
        dispatchViewIntent(
            ReaderEvent.SelectGratuityEvent(state.gratuity, state.type, state.isPreset),
        )
    }

    private fun dispatchSkip() {
        dispatchViewIntent(ReaderEvent.CancelEvent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragmentTipping, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a completed payment state is forwarded, as a continue intent; every other UI state
        // is ignored.
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is PaymentViewModel.PaymentUiState.CompletedState -> tippingViewModel.dispatch(
                    TippingViewModel.TippingIntent.ContinueIntent,
                )
                else -> Unit
            }
        }
    }

    /**
     * The connecting state changes nothing on this screen.
     */
    override fun onReaderConnecting(state: ReaderState.ReaderProcessingState) = Unit

    companion object : () -> TippingFragment {
        override fun invoke(): TippingFragment = TippingFragment()
    }
}
