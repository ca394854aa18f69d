/*
 * Drives the reader progress screen from the activity-scoped PaymentViewModel's transactionState.
 * dispatchState sends reading, updating and settling states to methods that each set the reader
 * image, progress bar, tint, status text and alternative-payments visibility; other states leave
 * the screen unchanged. For updating states, firstUpdate picks a full first render that moves
 * accessibility focus, then lighter updates that refresh the rest of the screen and announce only
 * at new 5% steps; reading and settling states set firstUpdate again. alternatePaymentsAvailable
 * is fixed once in onViewCreated, and both buttons send the same cancel event.
 */
package app.cardreader.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import ui.reader.style.ReaderStyleMapper
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import accessibility.announce
import accessibility.getAccessibilityManager
import navigation.actionOf
import payment.reader.ReaderStateMachine
import java.util.concurrent.TimeUnit

/**
 * Shows the card reader image, a progress bar and a status text while the
 * reader is reading, updating or settling, plus the alternative payments
 * button when the current payment action allows it.
 */
internal class ProcessingFragment : BasePaymentFragment() {

    private lateinit var readerImage: ImageView
    private lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var titleText: TextView
    private lateinit var statusText: TextView
    /**
     * Button and label are always shown or hidden together, by the same alternatePaymentsAvailable
     * check in each render method.
     */
    private lateinit var alternatePaymentsButton: View
    private lateinit var alternatePaymentsLabel: View

    /**
     * activityViewModels gives the instance scoped to the activity, so this fragment observes the
     * same transactionState as the rest of the payment flow.
     */
    private val viewModel: PaymentViewModel by activityViewModels()
    /**
     * Set once in onViewCreated; false unless the activity's action is a Payment with
     * hasAlternatives true.
     */
    private var alternatePaymentsAvailable: Boolean = false

    /**
     * Reading state: the bar spins indeterminate at 0 with the idle tint and no percentage, and
     * firstUpdate is reset so the next updating state gets the full initial render.
     */
    private fun showWaitingForCard(state: ReaderStateMachine.ReaderState.ReaderReadingState) {
        readerImage.setImageResource(
            ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color).iconRes,
        )
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        tintProgressBar(progressBar, ColorResources.progressIdleTint)
        firstUpdate = true
        progressText.visibility = View.INVISIBLE
        statusText.setText(StringIds.statusWaiting)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), ColorResources.statusIdleColor))
        if (alternatePaymentsAvailable) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
    }

    /**
     * The bar value and percentage text change on every updating state; the remaining views and
     * the announcement only change inside the step check below.
     */
    private fun updateProgress(state: ReaderStateMachine.ReaderState.ReaderUpdatingState) {
        progressBar.progress = state.progress
        progressText.text = getString(StringIds.progressFormat, state.progress)
        // Refresh the rest of the screen and announce only on each new 5% step
        if (state.progress % 5 == 0 && state.progress != lastShownProgress && state.progress != 0) {
            // e.g. progress 7, 10, 10, 12: 7 and 12 fail the modulo, the second 10 equals
            // lastShownProgress, so only the first 10 refreshes and announces; 0 never does.
            lastShownProgress = state.progress
            readerImage.setImageResource(
                ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color).iconRes,
            )
            progressBar.isIndeterminate = false
            tintProgressBar(progressBar, ColorResources.progressActiveTint)
            progressText.visibility = View.VISIBLE
            statusText.setText(StringIds.statusProcessing)
            statusText.setTextColor(ContextCompat.getColor(requireContext(), ColorResources.statusActiveColor))
            if (alternatePaymentsAvailable) {
                alternatePaymentsButton.visibility = View.VISIBLE
                alternatePaymentsLabel.visibility = View.VISIBLE
            } else {
                alternatePaymentsButton.visibility = View.GONE
                alternatePaymentsLabel.visibility = View.GONE
            }
            // Announces the same text that progressText shows, once per accepted step.
            requireContext().getAccessibilityManager().announce(getString(StringIds.progressFormat, state.progress))
        }
    }

    /**
     * Settling state: the bar goes back to indeterminate at 0 but keeps the active tint, and
     * firstUpdate is reset like in the reading state.
     */
    private fun showProcessing(state: ReaderStateMachine.ReaderState.ReaderSettlingState) {
        readerImage.setImageResource(
            ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color).iconRes,
        )
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        tintProgressBar(progressBar, ColorResources.progressActiveTint)
        progressText.visibility = View.INVISIBLE
        statusText.setText(StringIds.statusSettling)
        firstUpdate = true
        statusText.setTextColor(ContextCompat.getColor(requireContext(), ColorResources.statusActiveColor))
        if (alternatePaymentsAvailable) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
    }

    /**
     * The first updating state, and the first after a reading or settling state, goes through
     * showInitialProgress, which also moves accessibility
     * focus. Later ones go through updateProgress.
     */
    private var firstUpdate: Boolean = true
    /**
     * Last step announced by updateProgress; starting at 0 matches the check that already rejects
     * 0.
     */
    private var lastShownProgress = 0
    /**
     * Held in a field so one observer instance is registered, routing every emitted state to
     * dispatchState.
     */
    private val stateObserver = Observer<ReaderStateMachine.ReaderState> { dispatchState(it) }

    /**
     * Sets the same views as an accepted step in updateProgress but makes no announcement and
     * leaves lastShownProgress alone; instead it moves accessibility focus to the title and sends
     * a selection event.
     */
    private fun showInitialProgress(state: ReaderStateMachine.ReaderState.ReaderUpdatingState) {
        progressBar.progress = state.progress
        progressText.text = getString(StringIds.progressFormat, state.progress)
        readerImage.setImageResource(
            ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color).iconRes,
        )
        progressBar.isIndeterminate = false
        tintProgressBar(progressBar, ColorResources.progressActiveTint)
        progressText.visibility = View.VISIBLE
        statusText.setText(StringIds.statusProcessing)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), ColorResources.statusActiveColor))
        if (alternatePaymentsAvailable) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
        titleText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Released at the end of onViewCreated; the 1 s timeout starts the transition anyway if
        // that call is never reached.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.processingLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(IdResources.readerImage)
        progressBar = view.findViewById(IdResources.progressBar)
        progressText = view.findViewById(IdResources.progressText)
        titleText = view.findViewById(IdResources.titleText)
        statusText = view.findViewById(IdResources.statusText)
        alternatePaymentsLabel = view.findViewById(IdResources.alternatePaymentsLabel)
        // apply returns the view itself, so the field holds the button with its click listener
        // attached.
        alternatePaymentsButton = view.findViewById<View>(IdResources.alternatePaymentsButton)
            .apply { setOnClickListener { onAlternatePaymentsClick(it) } }
        view.findViewById<View>(IdResources.closeButton)
            .setOnClickListener { onCloseClick(it) }

        // as? gives null for any action that is not a Payment, and == true turns that null into
        // false.
        val action = actionOf(requireActivity()) as? CardReaderAction.Payment
        alternatePaymentsAvailable = action?.hasAlternatives == true

        // Tied to viewLifecycleOwner so updates stop with the view; LiveData hands over its
        // current value once the view starts, so the latest state is rendered right away.
        viewModel.transactionState.observe(viewLifecycleOwner, stateObserver)
        // Released as soon as the views are bound, without waiting for the first state.
        startPostponedEnterTransition()
    }

    /**
     * Both this button and the close button only send CancelEvent; what happens next is decided by
     * the state machine.
     */
    private fun onAlternatePaymentsClick(_view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    private fun onCloseClick(_view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    // Tints both progress drawables, skipping the work when the colour is already applied
    private fun tintProgressBar(progressBar: ProgressBar, @ColorRes colorRes: Int) {
        // The tag keeps the colour resource id last applied, so repeated calls with the same id,
        // such as every accepted step in updateProgress, return before any drawable work.
        if (progressBar.getTag(IdResources.tintTag) == colorRes) return
        val color = ContextCompat.getColor(progressBar.context, colorRes)
        val mProgressDrawable = DrawableCompat.wrap(progressBar.progressDrawable)
        val mIndeterminateDrawable = DrawableCompat.wrap(progressBar.indeterminateDrawable)
        DrawableCompat.setTint(mProgressDrawable, color)
        DrawableCompat.setTint(mIndeterminateDrawable, color)
        progressBar.setTag(IdResources.tintTag, colorRes)
    }


    /**
     * The when is used as an expression so every state type needs a branch; states other than the
     * three reader states hit the empty else and change nothing.
     */
    private fun dispatchState(state: ReaderStateMachine.ReaderState) = when (state) {
        is ReaderStateMachine.ReaderState.ReaderUpdatingState -> {
            // Cleared before rendering so only the first updating state after a reset takes the
            // focus-moving path.
            if (firstUpdate) {
                firstUpdate = false
                showInitialProgress(state)
            } else {
                updateProgress(state)
            }
        }

        is ReaderStateMachine.ReaderState.ReaderReadingState -> showWaitingForCard(state)
        is ReaderStateMachine.ReaderState.ReaderSettlingState -> showProcessing(state)
        else -> {}
    }

    /**
     * The companion is itself a () -> ProcessingFragment, so the class name can serve as the
     * fragment's factory.
     */
    companion object : () -> ProcessingFragment {
        override fun invoke(): ProcessingFragment = ProcessingFragment()
    }
}
