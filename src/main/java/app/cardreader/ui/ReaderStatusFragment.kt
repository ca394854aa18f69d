/*
 * Shows the result of a reader bonding attempt, driven by the state stream of the activity-scoped
 * PairViewModel. A BondSuccess or BondFailed state sets the toolbar title, the icon and the text.
 * It announces that text for accessibility, starts the postponed enter transition and schedules a
 * delayed message that navigates back. Any other state cancels that message. One Handler holds the
 * pending dismissal for every state, so later results don't restart it, and onDestroyView removes
 * it so the timer doesn't outlive the view.
 */
package app.cardreader.ui

import accessibility.announce
import accessibility.getAccessibilityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.IntegerIds
import cardreader.TransitionIds
import readers.pairing.BondingController
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

class ReaderStatusFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment observes the same state as the other screens that
     * share PairViewModel.
     */
    private val viewModel: PairViewModel by activityViewModels()
    private lateinit var titleText: TextView
    private lateinit var statusImage: ImageView
    private lateinit var toolbar: Toolbar
    /**
     * Every message is routed to handleTimeoutMessage. The Handler uses the looper of the thread
     * that constructs the fragment.
     */
    private val timeoutHandler = Handler(Handler.Callback { handleTimeoutMessage(msg = it) })

    /**
     * Kept in a field so a single observer instance is registered against viewLifecycleOwner.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> { handleState(it) }

    companion object {
        /**
         * The what-code that hasMessages and removeMessages use to find the pending dismissal.
         */
        private const val TIMEOUT_MESSAGE_ID = 101010

        fun createFragment(): Fragment {
            return ReaderStatusFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held back in onViewCreated until a result state has bound the views.
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(TransitionIds.statusEnter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.readerStatusFragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timeoutHandler.removeMessages(TIMEOUT_MESSAGE_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The transition waits for a result state to call startPostponedEnterTransition, and it
        // starts anyway after 1 second if none arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        titleText = view.findViewById(IdResources.titleText)
        statusImage = view.findViewById(IdResources.statusImage)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener {
            onToolbarNavigate(it)
        }
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and never touch
        // the lateinit views after that.
        viewModel.state.toLiveData()
            .observe(viewLifecycleOwner, stateObserver)
    }

    private fun handleState(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.BondSuccess -> showSuccessState(state)
            is ReadersSettingsViewModel.State.BondFailed -> showErrorState(state)
            else -> cancelTimeout()
        }
    }

    private fun showErrorState(state: ReadersSettingsViewModel.State.BondFailed) {
        // Two specific errors get their own message, and every other BondingError falls back to
        // the generic pairing-failed text.
        val errorTextResId = when (state.error) {
            BondingController.BondingError.CodeRejected -> StringIds.errorCodeRejected
            BondingController.BondingError.ConfirmCodeTimeout -> StringIds.errorConfirmCodeTimeout
            else -> StringIds.errorPairingFailed
        }
        // Speaks the same text that is shown, so screen-reader users hear the result without
        // moving focus.
        requireContext().getAccessibilityManager().announce(getString(errorTextResId))
        val style = ReaderStyleMapper.styleFor(state.model, state.device.color)
        toolbar.setTitle(style.textRes)
        statusImage.setImageResource(DrawableResources.statusError)
        titleText.setText(errorTextResId)
        // Posted rather than called directly, so the transition starts on a later pass of the main
        // loop, after the title, image and text above are set.
        titleText.post { startPostponedEnterTransition() }
        // A dismissal that is already pending keeps its original deadline. With a delay of D ms, a
        // success arriving 1 s after a failure still exits at D ms, not at D + 1000 ms.
        if (!timeoutHandler.hasMessages(TIMEOUT_MESSAGE_ID)) {
            // The delay is read from an integer resource and treated as milliseconds.
            val timeoutDelayMs = resources.getInteger(IntegerIds.statusDismissDelay).toLong()
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(TIMEOUT_MESSAGE_ID), timeoutDelayMs)
        }
    }

    private fun showSuccessState(state: ReadersSettingsViewModel.State.BondSuccess) {
        // On success the model and color come from state.info, not from a device field as on
        // failure.
        val style = ReaderStyleMapper.styleFor(state.info.model, state.info.color)
        toolbar.setTitle(style.textRes)
        statusImage.setImageResource(DrawableResources.statusSuccess)
        val successTextResId = StringIds.pairingSucceeded
        titleText.setText(successTextResId)
        titleText.post { startPostponedEnterTransition() }
        requireContext().getAccessibilityManager().announce(getString(successTextResId))
        if (!timeoutHandler.hasMessages(TIMEOUT_MESSAGE_ID)) {
            val timeoutDelayMs = resources.getInteger(IntegerIds.statusDismissDelay).toLong()
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(TIMEOUT_MESSAGE_ID), timeoutDelayMs)
        }
    }

    /**
     * Returns true for every message, marking it handled. While detached, activity is null and the
     * back navigation is skipped.
     */
    private fun handleTimeoutMessage(msg: Message): Boolean {
        if (msg.what == TIMEOUT_MESSAGE_ID) {
            activity?.onBackPressed()
        }
        return true
    }

    private fun cancelTimeout() {
        timeoutHandler.removeMessages(TIMEOUT_MESSAGE_ID)
    }

    private fun onToolbarNavigate(view: View) {
        activity?.onBackPressed()
    }
}
