/*
 * Shows the reader status screen of the payment flow: the reader's icon, a title and subtitle, one
 * of two descriptions and a looping pulse animation. Two state callbacks, onPinEntered and
 * onReaderStatus, redraw the reader info. On their first call they release the enter transition
 * postponed in onCreate; on later calls they animate the change with
 * card_reader_status_transition. The pulse waits for the enter transition to end: the callbacks
 * store pulseCallback, and either the transition listener or the callback itself runs it.
 * onDestroyView stops the pulse, and views are bound in onViewCreated, which every state callback
 * needs to have run first.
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
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import payment.reader.ReaderStateMachine
import payment.reader.ReaderStateMachine.ReaderState.ReaderReadyState as PinEnteredState
import payment.reader.ReaderStateMachine.ReaderState.AppSelectingState as StatusState
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

class CardReaderStatusFragment : BasePaymentFragment() {
    /**
     * Root that TransitionManager.beginDelayedTransition animates when a state arrives after the
     * entry transition has been released.
     */
    private lateinit var paymentRootView: ViewGroup

    private lateinit var readerImage: ImageView
    private lateinit var pulseAnimationImage: ImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var connectingDescription: TextView
    private lateinit var wakingUpDescription: TextView

    private lateinit var readerPreviousBackground: ImageView
    private lateinit var presentCardAnimationHelper: View

    /**
     * Looping pulse drawable. It is non-null while a pulse runs, which is what makes repeated
     * startPulseAnimation calls do nothing.
     */
    private var pulseDrawable: AnimatedVectorDrawableCompat? = null
    /**
     * True from onCreate until the first state callback releases the postponed enter transition.
     * It decides between releasing that transition and running an in-place transition.
     */
    private var postponed = false
    /**
     * Run by the enter transition listener registered in onCreate, or by the state callbacks once
     * that transition has ended. It stays null until a state callback sets it, so an early
     * listener call starts nothing.
     */
    private var pulseCallback: (() -> Unit)? = null

    /** True once the enter transition has ended. */
    private var enterTransitionEnded = false

    /**
     * Sets the reader icon from its model and color through ReaderStyleMapper, makes the title
     * visible and picks its text. While configuring, the subtitle is emptied; otherwise it shows
     * the reader name.
     */
    private fun showReaderInfo(
        cardReaderInfo: ReaderInfo,
        configuring: Boolean,
    ) = readerImage.run {
        setImageResource(
            ReaderStyleMapper.styleFor(cardReaderInfo.model, cardReaderInfo.color).iconRes,
        )
        title.visibility = View.VISIBLE
        // The content description set afterwards comes from the name in both branches. For the
        // name "R2", replacing the empty pattern gives " R 2 ", because an empty pattern matches
        // before, between and after the characters.
        if (configuring) {
            title.setText(StringIds.reader_configuring_title)
            subtitle.text = ""
        } else {
            title.setText(StringIds.reader_status_title)
            subtitle.text = cardReaderInfo.name
        }
        // Inserts a space between every character of the name
        subtitle.contentDescription = cardReaderInfo.name.replace("", " ")
    }

    /**
     * Chooses the drawable from readPreviousBackground(). The value 3, which
     * TippingFragment.getPreviousBackground returns, gives the tipping background. The value 4
     * gives the SCA or the card background, depending on the entry status. Any other value gives
     * no drawable, and the view is then made INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    private fun showPreviousReaderBackground(info: PaymentConfig) {
        val backgroundDrawable =
            when (readPreviousBackground()) {
                3 -> VectorDrawableCompat.create(resources, DrawableResources.reader_previous_background_tipping, null)
                4 -> {
                    if (info.cardEntryStatus == CardPrompt.ScaChallenge) {
                        VectorDrawableCompat.create(resources, DrawableResources.reader_previous_background_sca, null)
                    } else {
                        VectorDrawableCompat.create(resources, DrawableResources.reader_previous_background_card, null)
                    }
                }
                else -> {
                    null
                }
            }
        readerPreviousBackground.apply {
            setImageDrawable(backgroundDrawable)
            visibility = if (backgroundDrawable == null) View.INVISIBLE else View.VISIBLE
        }
        // Outside an SCA challenge the helper's id is set to -1, the value of View.NO_ID, so
        // lookups by its resource id no longer find it.
        if (info.cardEntryStatus != CardPrompt.ScaChallenge) {
            presentCardAnimationHelper.id = -1
        }
    }

    /**
     * Takes the View only so it fits View.OnClickListener for the method reference in
     * onViewCreated. The cancel goes to the state machine as CancelEvent.
     */
    private fun onCancelClicked(view: View) {
        dispatchViewIntent(ReaderStateMachine.ReaderEvent.CancelEvent)
    }

    /**
     * Creates and starts the pulse only when none exists. The end callback posts a restart for the
     * next animation frame, so the drawable loops until stopPulseAnimation clears the callback. If
     * create returns null, nothing is shown and pulseDrawable stays null, so a later call tries
     * again.
     */
    private fun startPulseAnimation() {
        if (pulseDrawable == null) {
            pulseDrawable =
                AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.pulse_animation).also {
                    pulseAnimationImage.setImageDrawable(it)
                    it?.registerAnimationCallback(
                        object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                pulseAnimationImage.postOnAnimation {
                                    pulseDrawable?.start()
                                }
                            }
                        },
                    )
                    it?.start()
                }
        }
    }

    /**
     * Callbacks are cleared before stop, so no end event can post a restart. Nulling pulseDrawable
     * lets a later startPulseAnimation build a new drawable, and nulling pulseCallback keeps a
     * late enter transition end from restarting the pulse.
     */
    private fun stopPulseAnimation() {
        pulseDrawable?.clearAnimationCallbacks()
        pulseDrawable?.stop()
        pulseDrawable = null
        pulseAnimationImage.setImageDrawable(null)
        pulseCallback = null
    }

    /**
     * TippingFragment.onViewCreated compares readPreviousBackground() with this same value, 1, to
     * choose the status background.
     */
    override fun getPreviousBackground(): Int = 1

    /**
     * Shows the reader info with the state's configuring flag and arms the pulse. It starts the
     * pulse at once if the enter transition has already ended, and makes the connecting
     * description the visible one.
     */
    override fun onPinEntered(state: PinEnteredState) {
        showReaderInfo(state.cardReaderInfo, state.isConfiguring)
        // The callback is not cleared after it runs. Repeated runs are harmless, because
        // startPulseAnimation returns early while a pulse exists.
        pulseCallback = this::startPulseAnimation
        if (enterTransitionEnded) startPulseAnimation()
        // On the first state, the previous-screen background is set before the postponed
        // transition is released, so it is in place when the entry animates. Later states animate
        // their view changes in place instead.
        if (postponed) {
            showPreviousReaderBackground(state.info)
            startPostponedEnterTransition()
            postponed = false
        } else {
            TransitionInflater
                .from(requireContext())
                .inflateTransition(TransitionIds.card_reader_status_transition)
                .let {
                    TransitionManager.beginDelayedTransition(paymentRootView, it)
                }
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE
    }

    /**
     * Follows the same flow as onPinEntered, but never in configuring mode, and shows the
     * waking-up description. It arms the pulse only after the view changes.
     */
    override fun onReaderStatus(state: StatusState) {
        showReaderInfo(state.cardReaderInfo, false)
        if (postponed) {
            showPreviousReaderBackground(state.info)
            startPostponedEnterTransition()
            postponed = false
        } else {
            TransitionInflater
                .from(requireContext())
                .inflateTransition(TransitionIds.card_reader_status_transition)
                .let {
                    TransitionManager.beginDelayedTransition(paymentRootView, it)
                }
        }
        connectingDescription.visibility = View.INVISIBLE
        wakingUpDescription.visibility = View.VISIBLE
        pulseCallback = this::startPulseAnimation
        if (enterTransitionEnded) startPulseAnimation()
        // Runs on every call, including after postponed has been cleared above.
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until a state callback releases it, or for at most one
        // second, after which it starts on its own.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        (enterTransition as Transition?)?.addListener(
            object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // Marks the end so that later state callbacks start the pulse directly, and
                    // runs any callback that is already armed.
                    enterTransitionEnded = true
                    pulseCallback?.invoke()
                }
            },
        )
        // Set after postponing, so the first state callback knows it must release the transition.
        postponed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.fragment_card_reader_status, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super and uses the view references, which still point at the destroyed view.
        stopPulseAnimation()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Binds every view the state callbacks use. Those lateinit fields throw if a callback
        // arrives before this has run.
        paymentRootView = view.findViewById(IdResources.payment_root_view)
        readerImage = view.findViewById(IdResources.reader_image)
        pulseAnimationImage = view.findViewById(IdResources.pulse_animation_image)
        title = view.findViewById(IdResources.reader_title)
        subtitle = view.findViewById(IdResources.reader_subtitle)
        connectingDescription = view.findViewById(IdResources.connecting_description)
        wakingUpDescription = view.findViewById(IdResources.waking_up_description)
        readerPreviousBackground = view.findViewById(IdResources.reader_previous_background)
        presentCardAnimationHelper = view.findViewById(IdResources.present_card_animation_helper)
        view.findViewById<View>(IdResources.cancel_button).setOnClickListener(this::onCancelClicked)
    }

    /**
     * The companion is itself a () -> CardReaderStatusFragment, so it can be passed wherever such
     * a factory is expected. Each call builds a new instance.
     */
    companion object : () -> CardReaderStatusFragment {
        override fun invoke(): CardReaderStatusFragment = CardReaderStatusFragment()
    }
}
