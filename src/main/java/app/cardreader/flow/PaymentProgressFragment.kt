/*
 * Shows a transaction's progress screen and then its success state. onDismissed picks the icon
 * animation from the tip amount and sets the in-progress title and subtitle. It then either shows
 * the drawable still under high contrast or starts the animation after 400 ms. The end callback
 * and onCardReadFailed each set one of the two flags and check the other, so whichever of them
 * runs second calls showSuccess. stopIconAnimation detaches the callback on retry and when the
 * view is destroyed. onCreate postpones the enter transition for up to one second, until
 * onDismissed releases it.
 */
package app.cardreader.flow

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.ui.theming.getResourceIdAttr
import app.ui.theming.isHighContrastEnabled
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable
import java.util.concurrent.TimeUnit
import cardreader.ui.impl.AttrIds
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionIds
import payment.reader.ReaderStateMachine
import ui.ext.setVisible

/**
 * Progress screen for a transaction. The success state appears once both the icon animation has
 * ended (or was not animated) and onCardReadFailed has set animationDone.
 */
internal class PaymentProgressFragment : BasePaymentFragment() {
    /**
     * Used as the scene root for beginDelayedTransition, so the success changes made in
     * showSuccess are animated.
     */
    private lateinit var rootView : ViewGroup
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var subTitle: TextView
    /**
     * Read inside the icon animation's end callback. If it is set after the animation has
     * ended, onCardReadFailed runs showSuccess itself.
     */
    private var animationDone = false
    /**
     * Becomes true when the animation's end callback fires, or at once when high contrast skips
     * the animation. stopIconAnimation resets it to false.
     */
    private var iconAnimationEnded = false
    /**
     * Kept so stopIconAnimation can clear its callbacks and stop it. It is not cleared afterwards.
     */
    private var iconAnimation: AnimatedVectorDrawableCompat? = null

    // Registers a callback that runs onEnd when the animation ends
    private fun AnimatedVectorDrawableCompat.startIconAnimation(onEnd: () -> Unit) {
        // Only registers the end callback and does not start the drawable; onDismissed starts it
        // separately after a delay.
        registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                super.onAnimationEnd(drawable)
                onEnd()
            }
        })
    }

    private fun showSuccess() {
        // Does nothing when the fragment has no context. beginDelayedTransition runs before the
        // text and visibility changes, so those changes animate with progressSuccess. The former
        // in-progress title string moves into the subtitle beneath the done title.
        context?.let { ctx ->
            val transition = TransitionInflater.from(ctx)
                .inflateTransition(TransitionIds.progressSuccess)
            TransitionManager.beginDelayedTransition(rootView, transition)
            LazyAnimatedVectorDrawable(icon, DrawableResources.progressDoneAnimation).start()
            title.text = getString(StringIds.progressDoneTitle)
            subTitle.visibility = View.VISIBLE
            subTitle.text = getString(StringIds.progressTitle)
        }
    }

    private fun stopIconAnimation() {
        // Callbacks are removed before stop, so no end notification from stopping can reach the
        // callback and call showSuccess.
        iconAnimation?.clearAnimationCallbacks()
        iconAnimation?.stop()
        // After a reset, a later onCardReadFailed will not show success until a new animation ends
        // and sets this again.
        iconAnimationEnded = false
    }

    override fun onDismissed(state: ReaderStateMachine.ReaderState.TransactionState) {
        context?.let { ctx ->
            val amount = (state.info.gratuity as? PaymentTransaction.AmountTransaction)?.amount ?: 0L
            val animation: Int? = if (amount > 0) {
                activity?.theme?.getResourceIdAttr(AttrIds.progressAnimationWithAmount)
            } else {
                activity?.theme?.getResourceIdAttr(AttrIds.progressAnimation)
            }
            // When the theme lookup yields no id or there is no activity, no icon is set, but the
            // titles below are still filled in.
            animation?.let { id ->
                if (ctx.theme.isHighContrastEnabled) {
                    // If high contrast mode is enabled, show the drawable without animating it
                    iconAnimationEnded = true
                    icon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            id,
                            activity?.theme
                        )
                    )
                } else {
                    // Otherwise, load and animate the animated drawable
                    iconAnimation = AnimatedVectorDrawableCompat.create(ctx, id)
                    // If create returns null, nothing is shown and iconAnimationEnded stays false.
                    iconAnimation?.let { iconAnimation ->
                        // Add an end callback
                        iconAnimation.startIconAnimation {
                            iconAnimationEnded = true
                            if (animationDone) {
                                showSuccess()
                            }
                        }
                        // Add and start the icon animation
                        icon.setImageDrawable(iconAnimation)
                        // The end callback is registered before this delayed start, so the end of
                        // the animation is always observed.
                        icon.postDelayed({ iconAnimation.start() }, 400)
                    }
                }
            }
            title.text = getString(StringIds.progressTitle)
            subTitle.setVisible(amount > 0)
            subTitle.text = getString(StringIds.progressSubtitle)
            // Releases the enter transition postponed in onCreate once the screen has content.
            startPostponedEnterTransition()
        }
    }

    override fun onRetry() {
        super.onRetry()
        // Runs after the base retry handling and detaches the animation callback.
        stopIconAnimation()
    }

    override fun onCardReadFailed(state: ReaderStateMachine.ReaderState.TippingDecisionState) {
        // If the animation has not ended yet, the end callback sees this flag and calls
        // showSuccess when it fires.
        animationDone = true
        if (iconAnimationEnded) {
            showSuccess()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition waits up to one second for onDismissed to call
        // startPostponedEnterTransition.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.fragmentPaymentProgress, container, false)
    }

    override fun onDestroyView() {
        // Stops the animation before the view is torn down, so its end callback cannot touch the
        // destroyed views.
        stopIconAnimation()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view.findViewById(IdResources.progressRoot)
        icon = view.findViewById(IdResources.progressIcon)
        title = view.findViewById(IdResources.progressTitle)
        subTitle = view.findViewById(IdResources.progressSubtitle)
    }

    /**
     * Lets the bare class name serve as a () -> PaymentProgressFragment factory, which is how
     * PaymentFlowNavigator maps TransactionState to this screen.
     */
    companion object : () -> PaymentProgressFragment {

        override fun invoke() = PaymentProgressFragment()
    }
}
