/*
 * Renders the PIN entry step of a card payment from VerifyingState updates. onViewCreated looks up
 * the views, builds the bypass label with its inline icon and creates the animated dot drawable,
 * and onVerifying then redraws the amount, installments line, bypass hint and dots on every state.
 * onCreate postpones the enter transition and the first onVerifying call releases it; later calls
 * instead animate the dot for the newest digit and, past four digits, animate the bullet row's
 * bounds. lastAmount stops the amount text and spoken description from being rebuilt when only the
 * digit count changes.
 */
package app.cardreader.flow

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmountDetailed
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import payment.reader.ReaderStateMachine
import java.util.concurrent.TimeUnit

/**
 * PIN entry screen: shows the amount, the optional installments line, the
 * PIN bypass hint and one dot per entered PIN digit.
 */
internal class PinEntryFragment : BasePaymentFragment() {

    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var installmentsOptionView: TextView
    private lateinit var pinByPass: TextView
    /**
     * Six dots in order: pinDots[i] stands for digit i + 1, which onVerifying relies on when
     * picking the dot to animate.
     */
    private lateinit var pinDots: Array<ImageView>

    /**
     * Nullable because AnimatedVectorDrawableCompat.create can return null; onVerifying then skips
     * the animation through its safe call.
     */
    private var filledDotDrawable: AnimatedVectorDrawableCompat? = null
    private var emptyDotDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Set in onCreate and cleared by the first onVerifying call, so startPostponedEnterTransition
     * runs once per fragment instance.
     */
    private var enterTransitionPending: Boolean = false
    private lateinit var pinBullets: ViewGroup
    private lateinit var paymentPinView: View
    /**
     * Starts at -1 so the first VerifyingState writes the amount and descriptions unless its
     * amount is itself -1.
     */
    private var lastAmount: Long = -1

    /**
     * Same hint as the on-screen label but with the plain-text label in place of the icon; used
     * only in the spoken description built in onVerifying.
     */
    private fun buildPinHintText(): SpannableString {
        val hint = getString(StringIds.pinBypassHint, getString(StringIds.pinBypassLabel))
        return SpannableString(HtmlCompat.fromHtml(hint, HtmlCompat.FROM_HTML_MODE_COMPACT))
    }

    /**
     * Skipping the PIN is sent to the state machine as a CancelEvent; the view parameter is not
     * used.
     */
    private fun onBypassClicked(_view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    /**
     * Formats the hint around a one-character placeholder, parses it as HTML, then covers that
     * character with an ImageSpan of the bypass icon.
     */
    private fun applyPinBypassLabel(textView: TextView) {
        val iconLabel = "\uf041"
        val hint = getString(StringIds.pinBypassHint, iconLabel)
        val formattedText = SpannableString(HtmlCompat.fromHtml(hint, HtmlCompat.FROM_HTML_MODE_COMPACT))

        // The search runs on the parsed text, so markup in the string resource is already gone and
        // the offset matches the spannable that gets the span.
        val iconStart = formattedText.indexOf(iconLabel, ignoreCase = false)
        val iconEnd = iconStart + 1

        // Replace the placeholder character with the bypass icon, scaled to the line height
        val defaultImg = ContextCompat.getDrawable(requireContext(), DrawableResources.pinBypassIcon)
        defaultImg?.let {
            val textLineHeight=textView.lineHeight
            // Height is the text line height and width keeps the icon's aspect ratio: a 24x32 icon
            // with 48 px lines gets bounds 36x48. Multiplying before the integer division keeps
            // the rounding loss small.
            it.setBounds(0, 0, it.intrinsicWidth*textLineHeight/it.intrinsicHeight, textLineHeight)
            formattedText.setSpan(ImageSpan(it, ImageSpan.ALIGN_BASELINE), iconStart, iconEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        textView.text = formattedText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hold the enter transition until the first state has been rendered.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        enterTransitionPending = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.pinEntryLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewAmount = view.findViewById(IdResources.amountView)
        installmentsOptionView = view.findViewById(IdResources.installmentsOption)
        pinByPass = view.findViewById(IdResources.pinBypass)
        paymentPinView = view.findViewById(IdResources.paymentPin)
        applyPinBypassLabel(pinByPass)
        pinBullets = view.findViewById(IdResources.pinBulletsContainer)
        // Order matters: onVerifying maps index i to digit i + 1 and treats indexes 0 to 3 as
        // always visible.
        pinDots = arrayOf(
            view.findViewById(IdResources.pinDot1),
            view.findViewById(IdResources.pinDot2),
            view.findViewById(IdResources.pinDot3),
            view.findViewById(IdResources.pinDot4),
            view.findViewById(IdResources.pinDot5),
            view.findViewById(IdResources.pinDot6),
        )
        filledDotDrawable = AnimatedVectorDrawableCompat.create(
            requireContext(),
            DrawableResources.pinDotFilledAnimated,
        )
        emptyDotDrawable = AnimatedVectorDrawableCompat.create(
            requireContext(),
            DrawableResources.pinDotEmptyAnimated,
        )
        // The close button sends the same cancel as the bypass path.
        view.findViewById<ImageView>(IdResources.closeButton)
            .setOnClickListener { onBypassClicked(it) }
    }

    override fun onVerifying(state: ReaderStateMachine.ReaderState.VerifyingState) {
        // Only a new amount rebuilds the amount text and the descriptions; states that change just
        // the digit count reuse them.
        if (lastAmount != state.info.amount) {
            viewAmount.bindOttoAmount(
                formatAmountDetailed(
                    state.info.currency,
                    state.info.amount,
                ),
            )
            // Spoken form, e.g. amount 1250 gives "12.5" followed by the currency, then the PIN
            // description and, only when the PIN can be skipped, the plain bypass hint.
            var description="${state.info.amount / 100.0} ${state.info.currency}"
            description+=" , " + getString(StringIds.paymentPinDescription)
            description+=" , " + if (state.canSkipPinEntrance) buildPinHintText() else ""
            viewAmount.setAmountContentDescription(description)
            paymentPinView.contentDescription = description
            lastAmount = state.info.amount
        }
        // The installments line is shown only when formatItemLabel returns text; GONE otherwise so
        // it takes no space.
        formatItemLabel(state.info)?.let {
            installmentsOptionView.text = it
            installmentsOptionView.visibility = View.VISIBLE
        } ?: run {
            installmentsOptionView.visibility = View.GONE
        }
        // INVISIBLE rather than GONE keeps the hint's space, so the rest of the layout does not
        // move when bypass becomes available.
        pinByPass.visibility = if (state.canSkipPinEntrance) View.VISIBLE else View.INVISIBLE

        data class PinDot(val dot: ImageView, val image: Int, val show: Boolean)

        // The first four dots are always shown; further dots only once a digit is entered there
        val pinDotsView = pinDots.mapIndexed { index, dot ->
            PinDot(
                dot, if (index < state.digits) {
                    DrawableResources.pinDotFilled
                } else {
                    DrawableResources.pinDotEmpty
                },
                index < 4 || index < state.digits,
            )
        }
        // Every call first redraws each dot statically, e.g. digits = 2: dots 1-2 filled, 3-4
        // empty, 5-6 gone; digits = 5: dots 1-5 filled, dot 6 gone.
        pinDotsView.forEach { (dot, image, show) ->
            dot.setImageDrawable(VectorDrawableCompat.create(resources, image, null))
            dot.visibility = if (show) View.VISIBLE else View.GONE
        }
        // The first state after creation only releases the postponed enter transition, without
        // animating any dot.
        if (enterTransitionPending) {
            startPostponedEnterTransition()
            enterTransitionPending = false
        } else {
            // digits counts entered digits, so the newest digit's dot is index digits - 1; 0
            // animates nothing.
            val animateIndex = state.digits
            if (animateIndex in 1..pinDots.size) {
                val animated = if (animateIndex < 5) {
                    filledDotDrawable
                } else {
                    filledDotDrawable
                }
                pinDots[animateIndex - 1].setImageDrawable(animated)
                // Replaces the static drawable just set on the newest dot and plays it; skipped
                // when the drawable is null.
                animated?.start()
            }
            // Only from the fifth digit on does a dot switch from GONE to VISIBLE, so only then
            // are the row's bounds and image changes animated.
            if (animateIndex > 4) {
                val transitionSet = TransitionSet().apply {
                    addTransition(ChangeImageTransform())
                    addTransition(ChangeBounds())
                    // Duration comes from an integer resource and is used in milliseconds.
                    duration = resources.getInteger(IntegerResources.transitionDuration).toLong()
                    pinDots.forEach {
                        addTarget(it)
                    }
                }
                TransitionManager.beginDelayedTransition(pinBullets, transitionSet)
            }
        }
    }

    /**
     * The companion is itself a () -> PinEntryFragment, so the class name can be passed wherever
     * such a factory is expected.
     */
    companion object : () -> PinEntryFragment {
        override fun invoke(): PinEntryFragment = PinEntryFragment()
    }
}
