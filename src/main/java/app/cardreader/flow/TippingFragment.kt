/*
 * Shows the tipping screen of the card payment flow: the reader icon, the amount, a tipping title
 * and description, a looping progress animation, and an error panel with an overlay. onReaderReady
 * fills in the amount and texts, hides the error panel and arms the progress animation.
 * onReaderConnecting fills the error panel from the state's error and shows it. The first of these
 * callbacks releases the enter transition postponed in onCreate; later ones animate their changes
 * on the root view with an inflated transition. The progress animation waits for the enter
 * transition to end and runs once through pulseCallback; clearPulse stops it on retry and when the
 * view is destroyed.
 */
package app.cardreader.flow

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionIds
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmountDetailed
import gratuity.GratuityMode
import payment.reader.ReaderStateMachine
import payment.reader.ReaderStateMachine.ReaderState.PreparingState
import payment.reader.ReaderStateMachine.ReaderState.ReaderProcessingState as ProcessingState
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

class TippingFragment : BasePaymentFragment() {
    /**
     * Root that receives the delayed transitions once the entry has been released.
     */
    private lateinit var rootView: ViewGroup

    private lateinit var tippingProgress: ImageView
    private lateinit var tippingHeader: View
    private lateinit var tippingTitle: TextView
    private lateinit var tippingDescription: TextView
    private lateinit var tippingIcon: ImageView

    private lateinit var rootTippingError: View
    private lateinit var rootOverlay: View
    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView

    private lateinit var readerPreviousBackground: ImageView
    private lateinit var viewAmount: OttoTotalAmountComponent

    private lateinit var amountErrorBackButton: View

    private lateinit var readerImage: ImageView

    /**
     * Current progress drawable, replaced each time pulseCallback runs. clearPulse stops it but
     * leaves the reference in place.
     */
    private var pulseDrawable: AnimatedVectorDrawableCompat? = null
    /**
     * True from onCreate until the first state callback releases the postponed enter transition.
     */
    private var entryPending = false

    /** True once the enter transition has ended. */
    private var enterTransitionEnded = false

    /**
     * Drops any armed pulseCallback and clears the animation callbacks before stopping, so the
     * loop ends. It then removes the drawable from the view.
     */
    private fun clearPulse() {
        pulseCallback = null
        pulseDrawable?.run {
            clearAnimationCallbacks()
            stop()
        }
        tippingProgress.setImageDrawable(null)
    }

    /**
     * Both click handlers send CancelEvent. The View parameter only makes them fit
     * View.OnClickListener as method references.
     */
    private fun onCancelClicked(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    private fun onBackClicked(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    /**
     * The value 3 marks this screen. CardReaderStatusFragment.showPreviousReaderBackground maps
     * the same value to the tipping background.
     */
    override fun getPreviousBackground(): Int = 3

    /**
     * Set by onReaderReady and invoked at most once, by the enter transition listener or by
     * onReaderReady when that transition has already ended, and nulled afterwards.
     */
    private var pulseCallback: (() -> Unit)? = null

    /**
     * Stops the progress animation and drops any armed callback after the base retry handling.
     */
    override fun onRetry() {
        super.onRetry()
        clearPulse()
    }

    /**
     * Sets the reader icon through ReaderStyleMapper, shows the previous background, binds the
     * formatted currency and amount, and picks the texts. TotalAmountMode gets its own title and
     * description; every other mode gets the generic ones.
     */
    override fun onReaderReady(state: PreparingState) {
        readerImage.setImageResource(
            ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color).iconRes,
        )
        readerPreviousBackground.visibility = View.VISIBLE
        viewAmount.bindOttoAmount(
            formatAmountDetailed(
                state.info.currency,
                state.info.amount,
            ),
        )

        if (state.mode is GratuityMode.TotalAmountMode) {
            tippingTitle.setText(StringIds.tipping_total_amount_title)
            tippingDescription.setText(StringIds.tipping_total_amount_description)
        } else {
            tippingTitle.setText(StringIds.tipping_title)
            tippingDescription.setText(StringIds.tipping_description)
        }

        // Each run builds a fresh drawable and replaces pulseDrawable. It is run by the enter
        // transition listener, or below once that transition has already ended.
        pulseCallback = {
            pulseDrawable =
                AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.tipping_progress_animation).also {
                    tippingProgress.setImageDrawable(it)
                    // The end callback posts a restart of whatever pulseDrawable holds at that
                    // moment, so the animation loops until clearPulse clears the callbacks.
                    it?.registerAnimationCallback(
                        object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                tippingProgress.postOnAnimation {
                                    pulseDrawable?.start()
                                }
                            }
                        },
                    )
                }
            pulseDrawable?.start()
        }
        // The listener has already fired, so the callback runs here and is dropped. It then cannot
        // run a second time.
        if (enterTransitionEnded) {
            pulseCallback?.invoke()
            pulseCallback = null
        }

        // The first state releases the postponed entry. Later states animate in place with
        // tipping_transition.
        if (entryPending) {
            startPostponedEnterTransition()
            entryPending = false
        } else {
            if (amountErrorBackButton.visibility == View.VISIBLE) {
                amountErrorBackButton.visibility = View.INVISIBLE
            }
            TransitionInflater
                .from(requireContext())
                .inflateTransition(TransitionIds.tipping_transition)
                .let {
                    TransitionManager.beginDelayedTransition(rootView, it)
                }
        }
        // Any error panel shown by onReaderConnecting is hidden when the ready state returns.
        rootTippingError.visibility = View.INVISIBLE
        rootOverlay.visibility = View.INVISIBLE
    }

    /**
     * Copies the error title and subtitle into the error panel, then either releases the entry or
     * animates with tipping_error_transition. Finally it shows the panel and its overlay.
     */
    override fun onReaderConnecting(state: ProcessingState) {
        errorTitle.text = state.error.title
        errorMessage.text = state.error.subtitle
        if (entryPending) {
            startPostponedEnterTransition()
            entryPending = false
        } else {
            TransitionInflater
                .from(requireContext())
                .inflateTransition(TransitionIds.tipping_error_transition)
                .let {
                    TransitionManager.beginDelayedTransition(rootView, it)
                }
        }
        // The back button appears only for a MirivoV3 reader whose error asks for it.
        // onReaderReady hides it again, but only after the enter transition has already been
        // released.
        if (state.cardReaderInfo.model == ReaderModel.MirivoV3 &&
            state.error.shouldErrorScreenStay
        ) {
            amountErrorBackButton.run {
                visibility = View.VISIBLE
                setOnClickListener(this@TippingFragment::onBackClicked)
            }
        }
        rootTippingError.visibility = View.VISIBLE
        rootOverlay.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (enterTransition as Transition?)?.addListener(
            object : TransitionListenerAdapter() {
                // Runs an armed pulseCallback once and drops it. If onReaderReady has not run yet,
                // only the flag is set, and onReaderReady later starts the pulse itself.
                override fun onTransitionEnd(transition: Transition) {
                    enterTransitionEnded = true
                    pulseCallback?.invoke()
                    pulseCallback = null
                }
            },
        )
        // Waits for the first state callback, or for one second at most.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        entryPending = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.fragment_tipping, container, false)

    override fun onDestroyView() {
        // Runs before super, while the view references are still current.
        clearPulse()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the views used by the state callbacks. Those lateinit fields throw if a callback
        // arrives before this has run.
        rootView = view.findViewById(IdResources.tipping_root_view)
        tippingHeader = view.findViewById(IdResources.tipping_header)
        rootTippingError = view.findViewById(IdResources.tipping_error_root)
        rootOverlay = view.findViewById(IdResources.tipping_overlay)
        readerImage = view.findViewById(IdResources.tipping_reader_image)
        viewAmount = view.findViewById(IdResources.tipping_amount)

        tippingProgress = view.findViewById(IdResources.tipping_progress)
        tippingTitle = view.findViewById(IdResources.tipping_title)
        tippingDescription = view.findViewById(IdResources.tipping_description)

        errorTitle = view.findViewById(IdResources.tipping_error_title)
        errorMessage = view.findViewById(IdResources.tipping_error_message)
        tippingIcon = view.findViewById(IdResources.tipping_icon)
        readerPreviousBackground = view.findViewById(IdResources.tipping_reader_previous_background)
        // The value 1 matches CardReaderStatusFragment.getPreviousBackground and gives the status
        // background; any other value gives the default one.
        val prevDrawable =
            if (readPreviousBackground() == 1) {
                DrawableResources.reader_previous_background_status
            } else {
                DrawableResources.reader_previous_background_default
            }
        readerPreviousBackground.setImageDrawable(VectorDrawableCompat.create(resources, prevDrawable, null))
        view.findViewById<View>(IdResources.cancel_button).setOnClickListener(this::onCancelClicked)
        // The button is only looked up here. Its click listener is set in onReaderConnecting when
        // the button is shown.
        amountErrorBackButton = view.findViewById(IdResources.amount_error_back_button)
    }

    /**
     * The companion serves as a () -> TippingFragment factory, and each call returns a new
     * fragment.
     */
    companion object : () -> TippingFragment {
        override fun invoke(): TippingFragment = TippingFragment()
    }
}
