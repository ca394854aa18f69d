/*
 * Shows the reader prompt screen during payment with cancel and next buttons. Cancel sends a
 * cancel event to the payment flow. Next calls onRetry and swaps in the app-link screen. The enter
 * transition waits for a PIN request or for one second, whichever comes first.
 */
package app.cardreader.flow

import accessibility.announce
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import app.cardreader.ui.AppLinkFragment
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import java.util.concurrent.TimeUnit

internal class ReaderPromptFragment : BasePaymentFragment() {

    /**
     * The arguments receive background state from saveBackground before the fragment is attached.
     * onRetry runs before the transaction, which replaces whatever paymentContainer currently
     * holds.
     */
    private fun navigateToNext() {
        val fragment = AppLinkFragment()
        val arguments = Bundle()
        saveBackground(arguments)
        fragment.arguments = arguments

        onRetry()

        parentFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(IdResources.paymentContainer, fragment)
            .commit()
    }

    private fun onCancelClicked(v: View): Unit = dispatchViewIntent(ReaderEvent.CancelEvent)

    private fun onNextClicked(view: View): Unit = navigateToNext()

    /**
     * Ends the postponement from onCreateView as soon as the flow asks for a PIN.
     */
    override fun onPinRequested(state: ReaderState.LabeledState) {
        startPostponedEnterTransition()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If no PIN request arrives, the transition starts on its own after one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        return inflater.inflate(LayoutIds.fragmentReaderPrompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.announce(
            getString(StringIds.readerPromptAnnouncement)
        )

        // Both buttons must exist in the inflated layout, because findViewById results are used
        // without a null check.
        view.findViewById<View>(IdResources.cancelButton)
            .setOnClickListener { onCancelClicked(it) }
        view.findViewById<View>(IdResources.nextButton)
            .setOnClickListener { onNextClicked(it) }
    }

    /**
     * The companion is a no-argument function that returns a new instance, so it can be passed
     * wherever a creator of that type is expected.
     */
    companion object : () -> ReaderPromptFragment {
        override fun invoke(): ReaderPromptFragment {
            return ReaderPromptFragment()
        }
    }
}
