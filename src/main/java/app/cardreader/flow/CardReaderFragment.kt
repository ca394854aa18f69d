/*
 * Shows the card reader screen during a payment: once the reader is known it shows a reader image
 * picked by model and colour, and once a card is presented it loops a progress animation until a
 * retry or the view is destroyed. The enter transition is held back in onCreate and released from
 * onSigned, so the screen appears once the reader image is set, or after a one-second timeout. The
 * back and cancel-tipping buttons only send cancel events through the base class's dispatch path.
 */
package app.cardreader.flow

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import payment.reader.ReaderStateMachine
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

class CardReaderFragment : BasePaymentFragment() {

    /**
     * Recreated on each card presentation and shared by onCardPresented and stopProgressAnimation;
     * it stays null until a card is first presented, so the safe calls in stopProgressAnimation do
     * nothing before that.
     */
    private var progressDrawable: AnimatedVectorDrawableCompat? = null

    private lateinit var readerImage: ImageView
    private lateinit var cancelTippingButton: View
    private lateinit var backButton: View
    private lateinit var progress: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Holds the enter transition until onSigned releases it, or for at most one second if no
        // signed state arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.f0, container, false)
    }

    override fun onDestroyView() {
        // Stops the looping animation so its restart callback does not keep posting to a view that
        // is being destroyed.
        stopProgressAnimation()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(IdResources.o3)

        backButton = view.findViewById(IdResources.k)
        cancelTippingButton = view.findViewById(IdResources.m)
        progress = view.findViewById(IdResources.n3)

        backButton.setOnClickListener(::onBackButtonClicked)
        cancelTippingButton.setOnClickListener(::onCancelTippingClicked)
    }

    override fun onSigned(state: ReaderStateMachine.ReaderState.ReaderCheckingState) {
        super.onSigned(state)

        val style = ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color)
        readerImage.setImageResource(style.iconRes)

        startPostponedEnterTransition()
    }

    override fun onRetry() {
        super.onRetry()

        stopProgressAnimation()
    }

    override fun onCardPresented(state: ReaderStateMachine.ReaderState.ReservingState) {
        super.onCardPresented(state)

        progressDrawable = AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.v0)

        progress.visibility = View.VISIBLE
        progress.setImageDrawable(progressDrawable)

        // The drawable plays once, so this callback restarts it at each end. Posting to the next
        // animation frame avoids restarting from inside the end callback, and the loop runs until
        // the callback is cleared.
        progressDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                progress.postOnAnimation {
                    progressDrawable?.start()
                }
            }
        })
        progressDrawable?.start()
    }

    private fun stopProgressAnimation() {
        // Callbacks are cleared before stop so the end callback cannot queue another restart.
        progressDrawable?.clearAnimationCallbacks()
        progressDrawable?.stop()
        progress.setImageDrawable(null)
    }

    private fun onBackButtonClicked(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    private fun onCancelTippingClicked(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelGratuityEvent)
    }

    companion object : () -> CardReaderFragment {
        override fun invoke(): CardReaderFragment = CardReaderFragment()
    }
}
