/*
 * Shows one message screen, with an icon, a title, an optional description and a cancel button,
 * for two reader outcomes: a failed reader attempt, or a prompt to try another card. Views are
 * looked up once in onViewCreated. After that, the reader-state callbacks only rewrite the icon,
 * the text and what is visible. The enter transition is postponed in onCreate. onReaderConnected
 * and onCardRemoved release it, but onReaderFailed does not, so after a failure it starts only
 * when the one-second timeout runs out.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.cardpayment.CardPrompt
import app.ui.theming.getResourceIdAttr
import cardreader.ui.impl.AttributeResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import payment.reader.ReaderStateMachine.ReaderState
import java.util.concurrent.TimeUnit

@Suppress("StringFormatInvalid")
internal class CardMessageFragment : PaymentViewBinder() {

    /**
     * The companion is itself a () -> BasePaymentFragment, so the class name can be passed
     * wherever such a factory is expected, and each call builds a new instance.
     */
    companion object : () -> BasePaymentFragment {
        override fun invoke(): BasePaymentFragment = CardMessageFragment()
    }

    private lateinit var messageIcon: ImageView
    private lateinit var messageTitle: TextView
    private lateinit var messageDescription: TextView
    private lateinit var cancelButton: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageIcon = view.findViewById(IdResources.cardMessageIcon)
        messageTitle = view.findViewById(IdResources.cardMessageTitle)
        messageDescription = view.findViewById(IdResources.cardMessageDescription)
        cancelButton = view.findViewById(IdResources.cardMessageCancelButton)

        // -1 means no guideline percent is configured
        val percent = readGuidelinePercent(this, -1f)
        // Any configured value replaces the guideline's layout position; -1f leaves the inflated
        // layout as it is.
        if (percent != -1f) {
            view.findViewById<Guideline>(IdResources.guideline).setGuidelinePercent(percent)
        }
        cancelButton.setOnClickListener(::onBackClicked)
        // The base call comes after the lookups, so the lateinit views are set before anything the
        // base class starts; reading them earlier would throw
        // UninitializedPropertyAccessException.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.cardMessage, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transition waits at most one second; if no callback calls
        // startPostponedEnterTransition, it starts when the timeout runs out.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onReaderFailed(state: ReaderState.TipCheckState) {
        // When the theme does not resolve the attribute, the icon keeps whatever image it already
        // had.
        requireContext().theme.getResourceIdAttr(AttributeResources.errorIcon)?.let(messageIcon::setImageResource)
        messageTitle.setText(StringIds.readerFailedTitle)
        // Only the last attempt adds the explanatory description; earlier failures show just the
        // title.
        if (state.isLastAttempt) {
            messageDescription.setText(StringIds.readerFailedDescription)
            messageDescription.isVisible = true
        } else {
            messageDescription.isGone = true
        }

        cancelButton.isGone = true
    }

    override fun onReaderConnected(state: ReaderState.AuthorizingState) {
        showTryAnotherCardMessage(state.info.cardEntryStatus)
        // The cancel button appears only for TryAnotherCard; any other status hides it.
        cancelButton.isVisible = state.info.cardEntryStatus == CardPrompt.TryAnotherCard
        startPostponedEnterTransition()
    }

    override fun onCardRemoved(state: ReaderState.CardEntryModeState) {
        showTryAnotherCardMessage(state.info.cardEntryStatus)
        // Unlike onReaderConnected, card removal hides the cancel button whatever the status is.
        cancelButton.isGone = true
        startPostponedEnterTransition()
    }

    /**
     * Any status other than TryAnotherCard leaves the icon, title and description untouched, so
     * text from an earlier callback stays on screen.
     */
    private fun showTryAnotherCardMessage(status: CardPrompt) {
        if (status == CardPrompt.TryAnotherCard) {
            requireContext().theme.getResourceIdAttr(AttributeResources.tryAnotherCardIcon)
                ?.let(messageIcon::setImageResource)
            messageTitle.setText(StringIds.tryAnotherCardTitle)

            messageDescription.isGone = true
        }
    }

    private fun onBackClicked(view: View) {
        // When the fragment is detached, activity is null and the click does nothing.
        activity?.onBackPressed()
    }
}
