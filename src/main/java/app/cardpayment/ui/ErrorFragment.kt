/*
 * Shows a payment failure: the title, the message and an icon or gradient, all chosen by the
 * FailureReason carried in the result state. If the launching intent holds a card payment whose
 * reference has customer-facing transaction metadata, the close button is hidden and a main-looper
 * Handler finishes the activity 3000 ms after the view is created. onDestroyView removes that
 * pending message, so a destroyed view cannot later reach requireActivity. Without that metadata,
 * the user leaves through the close button, which also finishes the activity.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.ui.theming.getResourceIdAttr
import cardreader.ui.impl.AttributeResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardAction
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import payment.reader.ReaderStateMachine.ReaderState
import java.util.concurrent.TimeUnit

@Suppress("StringFormatInvalid")
internal class ErrorFragment : BasePaymentFragment() {

    companion object : () -> ErrorFragment {
        private const val AUTO_CLOSE_DELAY_MS = 3000L
        private const val MSG_AUTO_CLOSE = 1

        override fun invoke(): ErrorFragment = ErrorFragment()
    }

    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView
    private lateinit var errorViewGradient: ImageView
    private lateinit var errorIcon: ImageView

    /**
     * The callback returns true, so every message counts as handled; only MSG_AUTO_CLOSE does
     * anything.
     */
    private val autoCloseHandler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            MSG_AUTO_CLOSE -> requireActivity().finish()
        }
        true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorTitle = view.findViewById(IdResources.errorTitle)
        errorMessage = view.findViewById(IdResources.errorMessage)
        errorViewGradient = view.findViewById(IdResources.errorGradient)
        errorIcon = view.findViewById(IdResources.errorIcon)

        val closeButton = view.findViewById<Button>(IdResources.errorCloseButton).apply {
            setOnClickListener(::onCloseClicked)
        }
        // Both checks read the same intent extra, so the button is hidden exactly when the
        // auto-close is scheduled.
        closeButton.isVisible = !hasCustomerFacingReference()

        if (hasCustomerFacingReference()) {
            autoCloseHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE, AUTO_CLOSE_DELAY_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onDestroyView() {
        // Removing the message before the view goes away stops the delayed finish from running
        // against a detached fragment.
        autoCloseHandler.removeMessages(MSG_AUTO_CLOSE)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.error, container, false)
    }

    private fun hasCustomerFacingReference(): Boolean {
        // A missing extra gives null, which fails the CardPayment check, so the result is false;
        // metadata that is present but null also gives false.
        val card = requireActivity().intent.getParcelableExtra<Parcelable>("TorlatroSDKActivity::Action")
        return card is CardAction.CardPayment &&
                card.reference.getMetadataValue("customer_facing_transaction") != null
    }

    override fun onSigningRequested(state: ReaderState.ResultState) {
        val result = state.reason
        // Gradient reasons show the gradient with a fixed authorization-failed drawable; all
        // others hide the gradient and use the theme's error icon when the attribute resolves.
        if (result is FailureReason.WithGradient) {
            errorViewGradient.isVisible = true
            errorIcon.setImageResource(DrawableResources.authorizationFailedIcon)
        } else {
            errorViewGradient.isGone = true
            context?.theme?.getResourceIdAttr(AttributeResources.errorIcon)
                ?.let(errorIcon::setImageResource)
        }
        errorTitle.text = result.title
        // This is a plain text replace, not String.format: a message such as "Limit of %@
        // exceeded" gets the formatted amount in place of every "%@", and other placeholders stay
        // literal.
        errorMessage.text = if (result is FailureReason.WithAmount) {
            val formatAmount = formatAmount(result.currency, result.amount)
            result.message.replace("%@", formatAmount.toString())
        } else {
            result.message
        }
        // Releases the transition postponed in onCreate, but only once the failure content is
        // bound.
        startPostponedEnterTransition()
    }

    private fun onCloseClicked(view: View) {
        requireActivity().finish()
    }
}
