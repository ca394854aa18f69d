/*
 * Shows the failure result for a ResultState: the reason supplies the title, the message and the
 * choice of icon. onSigningRequested renders it and releases the enter transition that onCreate
 * postponed for up to one second. The dismiss button appears one second later. Both that button
 * and the back key lead to finishFlow, whose flowFinished flag lets the failure event and the
 * activity finish happen once per fragment instance.
 */
package app.cardreader.flow

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import java.util.concurrent.TimeUnit
import cardreader.ui.impl.AttrIds
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import app.ui.theming.getResourceIdAttr
import payment.reader.ReaderStateMachine

internal class PaymentErrorFragment : BasePaymentFragment() {
    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView
    private lateinit var errorViewGradient: ImageView
    private lateinit var errorIcon: ImageView
    private lateinit var failureDismissButton: Button
    /**
     * Set by the first finishFlow call, so a later tap or back press cannot dispatch
     * CompleteFailedTransactionEvent again.
     */
    private var flowFinished = false

    override fun onSigningRequested(state: ReaderStateMachine.ReaderState.ResultState) {
        val reason = state.reason

        // WithGradient reasons show the gradient view with its own icon. All other reasons hide
        // the gradient and take the icon from the theme's error attribute; with no context the
        // icon is left as it is.
        if (reason is FailureReason.WithGradient) {
            errorViewGradient.visibility = View.VISIBLE
            errorIcon.setImageResource(DrawableResources.errorIconGradient)
        } else {
            errorViewGradient.visibility = View.GONE
            context?.theme?.getResourceIdAttr(AttrIds.errorIconDrawable)?.let { errorIcon.setImageResource(it) }
        }

        // String.replace swaps every "%@" in the message for the formatted amount, so "Charge of
        // %@ failed" gets the currency amount inserted. Messages without the marker pass through
        // unchanged.
        val message = if (reason is FailureReason.WithAmount) {
            val amount = formatAmount(reason.currency, reason.amount).toString()
            reason.message.replace("%@", amount)
        } else {
            reason.message
        }

        errorTitle.text = reason.title
        errorMessage.text = message

        // The dismiss button is made visible one second after the result has been rendered.
        Handler(Looper.getMainLooper()).postDelayed({

            failureDismissButton.visibility = View.VISIBLE

        }, TimeUnit.SECONDS.toMillis(1L))

        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragmentPaymentError, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        errorTitle = view.findViewById(IdResources.errorTitle)
        errorMessage = view.findViewById(IdResources.errorMessage)
        errorViewGradient = view.findViewById(IdResources.errorGradient)
        errorIcon = view.findViewById(IdResources.errorIcon)
        failureDismissButton = view.findViewById(IdResources.errorDismissButton)
        failureDismissButton.setOnClickListener { finishFlow() }
        // Because it is registered with viewLifecycleOwner, the callback is removed when the view
        // is destroyed. While it is enabled, it takes over back presses from the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    val handler = Handler(Looper.getMainLooper())
                    // Finish the flow after a one second delay
                    handler.postDelayed({
                        finishFlow()
                    }, TimeUnit.SECONDS.toMillis(1L))
                }
            })
    }

    private fun finishFlow() {
        if (flowFinished) return
        flowFinished = true
        // The failure-completion event is dispatched before the hosting activity is finished. With
        // no attached activity, only the event is sent.
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CompleteFailedTransactionEvent)
        activity?.finish()
    }

    /**
     * Lets the bare class name serve as a () -> PaymentErrorFragment factory, which is how
     * PaymentFlowNavigator pairs this class with a way to build it.
     */
    companion object : () -> PaymentErrorFragment {

        override fun invoke() = PaymentErrorFragment()
    }
}
