/*
 * Shows the card-reader payment screen and moves it between visual states as the overridden
 * callbacks receive reader states. Each state handler binds the amount, the installments label and
 * the card-present prompt. It then runs one animation path: looping idle drawables for
 * contactless, a re-anchored reader over a colour background otherwise, or a processing transition
 * ending in a spinner after card removal. While the postponed enter transition is still running,
 * that animation work is stored in pendingEnterAction and run by the listener added in onCreate.
 * The app-selection dialog is backed by an inner RecyclerView adapter, and its clicks are sent
 * back through dispatchViewIntent.
 */
package app.cardreader.flow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.cardpayment.BatteryState
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import app.logging3.Logger
import accessibility.announce
import accessibility.announceView
import accessibility.getAccessibilityManager
import cardreader.Translations
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.DimenResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.StyleResources
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.RestartingAnimationCallback
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmountDetailed
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

class PaymentReaderFragment : BasePaymentFragment() {
    /**
     * Root ConstraintLayout; the transition methods clone its constraints and re-point readerImage
     * between anchor views to move the reader.
     */
    private lateinit var paymentRoot: ConstraintLayout
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var readerImage: ImageView
    private lateinit var frontAnimationView: ImageView
    private lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView
    private lateinit var backgroundAnimationView: ImageView
    private lateinit var installmentsOptionView: TextView
    private lateinit var cardPresentType: TextView
    private lateinit var contactlessProvidersView: View
    private lateinit var batteryIcon: ImageView
    private lateinit var appListOverlay: View
    private lateinit var appListDialog: View
    private lateinit var accessibilityGroup: View

    private lateinit var appListAdapter: AppListAdapter
    private lateinit var readerDeprecationBanner: View
    private lateinit var infoView: View
    /**
     * Current looping drawables, kept so that transitions and clearAnimations can unregister their
     * callbacks and stop them. They stay null until first created, and create itself may return
     * null.
     */
    private var frontAnimation: AnimatedVectorDrawableCompat? = null
    private var backgroundAnimation: AnimatedVectorDrawableCompat? = null
    /**
     * Work deferred until the enter transition ends. Each state handler overwrites it, so only the
     * latest state's action runs, and clearAnimations drops it.
     */
    private var pendingEnterAction: (() -> Unit)? = null
    /**
     * True from onCreate until the enter transition's end listener fires; it decides whether a
     * handler defers its animations or runs them at once.
     */
    private var enterTransitionPending: Boolean = false
    /**
     * Created by startReaderTransition and shown in frontAnimationView once the processing fade
     * ends; stopped by clearAnimations and by the error and connect handlers.
     */
    private var spinner: CircularProgressDrawable? = null

    /**
     * Stops every animation after the base retry handling, so the next state starts with empty
     * animation views.
     */
    override fun onRetry() {
        super.onRetry()
        clearAnimations()
    }

    /**
     * Shows the app-selection dialog over a static reader image, still bound to the current amount
     * and prompt.
     */
    override fun onError(state: ReaderState.AppListState) {
        val defStyle = ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color)

        readerImage.setImageResource(defStyle.iconRes)
        readerPreviousBackground.isVisible = true

        // The front view is emptied and the spinner stopped, so nothing keeps moving behind the
        // dialog.
        frontAnimationView.setImageDrawable(null)
        spinner?.stop()

        viewAmount.bindOttoAmount(formatAmountDetailed(state.info.currency, state.info.amount))
        updateInstallments(state.info)
        updateCardPresentText(state.cardReaderInfo, state.info)

        appListOverlay.isVisible = true
        appListDialog.isVisible = true
        // The whole list is replaced, so a full notifyDataSetChanged is used rather than
        // item-level updates.
        appListAdapter.appNames = state.apps
        appListAdapter.notifyDataSetChanged()
    }

    /**
     * Only BatteryState.LowLevel shows the icon, fading alpha from 0 to 1 over the shared
     * animationDuration; any other status hides it at once.
     */
    private fun updateBatteryIcon(readerInfo: ReaderInfo) {
        if (readerInfo.batteryStatus == BatteryState.LowLevel) {

            // Hide the icon before the fade-in starts.
            batteryIcon.alpha = 0f
            batteryIcon.isVisible = true

            val alphaAnimation = ObjectAnimator.ofFloat(
                batteryIcon,
                "alpha",
                0f,
                1f
            )

            alphaAnimation.duration =
                resources.getInteger(IntegerResources.animationDuration).toLong()

            // onAnimationEnd also runs after a cancel, so the icon never stays half transparent.
            alphaAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    batteryIcon.alpha = 1f
                }
            })
            alphaAnimation.start()
        } else {
            batteryIcon.isVisible = false
        }
    }

    /**
     * Hides the deprecation banner and app dialog, binds the payment texts, then picks the idle
     * loop or the colour background from the card entry status.
     */
    override fun onReaderConnected(state: ReaderState.AuthorizingState) {
        readerDeprecationBanner.isVisible = false
        appListOverlay.isVisible = false
        appListDialog.isVisible = false
        val defStyle = ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color)

        readerImage.setImageResource(defStyle.iconRes)
        readerPreviousBackground.isVisible = true

        viewAmount.bindOttoAmount(formatAmountDetailed(state.info.currency, state.info.amount))

        updateInstallments(state.info)
        updateCardPresentText(state.cardReaderInfo, state.info)

        val reader = state.cardReaderInfo

        // Hide contactless bubbles when sca or chip
        val isContactless = reader.capabilities.hasContactless &&
                (state.info.cardEntryStatus != CardPrompt.ScaChallenge) &&
                (state.info.cardEntryStatus != CardPrompt.PresentChip)

        // isInvisible keeps the view's layout space, so neighbouring views do not shift when the
        // logos disappear.
        contactlessProvidersView.isInvisible = !isContactless
        val previousBackgroundId = if (state.info.cardEntryStatus == CardPrompt.ScaChallenge) {
            DrawableResources.readerBackgroundSca
        } else {
            DrawableResources.readerBackgroundDefault
        }
        readerBackground.setImageDrawable(
            VectorDrawableCompat.create(resources, previousBackgroundId, null)
        )

        spinner?.stop()
        // During the enter transition the animations are stored rather than started; they start
        // when the transition ends, or once its one-second postponement times out.
        if (enterTransitionPending) {
            pendingEnterAction = {
                updateBatteryIcon(state.cardReaderInfo)
                if (isContactless) {
                    startIdleAnimations(state.cardReaderInfo)
                } else {
                    transitionToColorBackground(state.cardReaderInfo)
                }
            }
            // Data is bound, so the postponed enter transition is released now instead of waiting
            // for the timeout set in onCreate.
            startPostponedEnterTransition()
        } else {
            // Once the enter transition is over, the same battery and background work runs
            // directly.
            updateBatteryIcon(state.cardReaderInfo)
            if (isContactless) {
                // The idle animations of an earlier state are stopped before new ones start.
                clearAnimations()
                startIdleAnimations(state.cardReaderInfo)
            } else {
                transitionToColorBackground(state.cardReaderInfo)
            }
        }
    }

    /**
     * Moves the screen into its processing look once the card leaves the reader: logos hidden,
     * reader re-anchored, then the spinner.
     */
    override fun onCardRemoved(state: ReaderState.CardEntryModeState) {
        appListOverlay.isVisible = false
        appListDialog.isVisible = false
        val defStyle = ReaderStyleMapper.styleFor(state.cardReaderInfo.model, state.cardReaderInfo.color)

        readerImage.setImageResource(defStyle.iconRes)
        readerPreviousBackground.isVisible = true

        viewAmount.bindOttoAmount(formatAmountDetailed(state.info.currency, state.info.amount))

        updateInstallments(state.info)
        updateCardPresentText(state.cardReaderInfo, state.info)

        contactlessProvidersView.isInvisible = true

        if (enterTransitionPending) {
            // The reader background stays empty until the processing transition ends and sets the
            // processing drawable.
            readerBackground.setImageDrawable(null)

            pendingEnterAction = {
                updateBatteryIcon(state.cardReaderInfo)
                startReaderTransition()
            }
            startPostponedEnterTransition()
        } else {
            // Discards any action stored by an earlier state, so it cannot run after this one.
            pendingEnterAction = null

            val previousBackgroundId = if (state.info.cardEntryStatus == CardPrompt.ScaChallenge) {
                DrawableResources.readerBackgroundSca
            } else {
                DrawableResources.readerBackgroundDefault
            }
            // Replaces the previous-background image chosen in onViewCreated with the SCA or
            // default variant for this state.
            readerPreviousBackground.setImageDrawable(
                    VectorDrawableCompat.create(resources, previousBackgroundId, null)
            )
            startReaderTransition()
            updateBatteryIcon(state.cardReaderInfo)
        }
    }

    /**
     * A null label from formatItemLabel hides the installments row; otherwise the row shows that
     * text.
     */
    private fun updateInstallments(paymentConfig: PaymentConfig) {
        val installmentsOptionText = formatItemLabel(paymentConfig)

        if (installmentsOptionText != null) {
            installmentsOptionView.setText(installmentsOptionText)
            installmentsOptionView.isVisible = true
        } else {
            installmentsOptionView.isVisible = false
        }
    }

    /**
     * Chooses the prompt text and style by precedence: SCA challenge first, then a chip request,
     * then what the reader supports. Example: status PresentChip on a contactless reader still
     * gives cardPresentChip.
     */
    private fun updateCardPresentText(
        readerInfo: ReaderInfo,
        transactionInfo: PaymentConfig
    ) {
        val hasContactless = readerInfo.capabilities.hasContactless
        // The reader capabilities carry no chip flag: every supported reader reads chip cards.
        val hasChip = true

        // Get the text depending on status, reader capabilities and sca status
        val messageId =
            if (transactionInfo.cardEntryStatus == CardPrompt.ScaChallenge) {
                // keep this first, it prevails
                StringIds.cardPresentSca
            } else if (transactionInfo.cardEntryStatus == CardPrompt.PresentChip) {
                // keep this second, it prevails over contactless
                StringIds.cardPresentChip
            } else if (hasContactless && hasChip) {
                StringIds.cardPresentContactlessOrChip
            } else if (hasContactless) {
                StringIds.cardPresentContactless
            } else {
                StringIds.cardPresentChip
            }

        cardPresentType.setText(messageId)
        // The description is set to the same resolved string, so screen readers speak exactly the
        // visible prompt.
        cardPresentType.contentDescription = getString(messageId)

        // Only the SCA challenge gets its own text style; every other status uses the default
        // appearance.
        TextViewCompat.setTextAppearance(
                cardPresentType,
                if (transactionInfo.cardEntryStatus == CardPrompt.ScaChallenge) {
                    StyleResources.cardPresentTypeSca
                } else {
                    StyleResources.cardPresentTypeDefault
                }
        )

        // Re-announces the prompt group after each update, so accessibility users hear the new
        // instruction.
        accessibilityGroup.announceView()
    }


    /**
     * Play the idle animations also for the endless listeners assigned to them.
     */
    private fun startIdleAnimations(readerInfo: ReaderInfo) {
        // Unknown colour falls back to the white artwork.
        val frontIdleResource = when (readerInfo.color) {
            ReaderColor.White, ReaderColor.Unknown -> DrawableResources.readerIdleFrontWhite
            ReaderColor.Black -> DrawableResources.readerIdleFrontBlack
            ReaderColor.Ocean -> DrawableResources.readerIdleFrontOcean
        }
        frontAnimation = AnimatedVectorDrawableCompat.create(requireContext(), frontIdleResource)
        frontAnimationView.setImageDrawable(frontAnimation)
        frontAnimation?.let {
            it.start()
            it.registerAnimationCallback(RestartingAnimationCallback(frontAnimationView, it))
        }
        backgroundAnimation = AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.readerIdleBackground)
        backgroundAnimationView.setImageDrawable(backgroundAnimation)
        backgroundAnimation?.let {
            it.registerAnimationCallback(RestartingAnimationCallback(backgroundAnimationView, it))
            it.start()
        }
    }

    /**
     * Moves readerImage between the colour anchor views with a bounds animation. The
     * colour-specific background loop starts only after that movement ends.
     */
    private fun transitionToColorBackground(readerInfo: ReaderInfo) {
        val backgroundId = when (readerInfo.color) {
            ReaderColor.White, ReaderColor.Unknown -> DrawableResources.readerColorBackgroundWhite
            ReaderColor.Black -> DrawableResources.readerColorBackgroundBlack
            ReaderColor.Ocean -> DrawableResources.readerColorBackgroundOcean
        }

        // The clone copies the current constraints, so only the reader's top and bottom links
        // change.
        val set = ConstraintSet()
        set.clone(paymentRoot)
        set.connect(
            IdResources.readerImage,
            ConstraintSet.BOTTOM,
            IdResources.colorBelowReader,
            ConstraintSet.TOP,
            0
        )
        set.connect(
            IdResources.readerImage,
            ConstraintSet.TOP,
            IdResources.colorAboveReader,
            ConstraintSet.BOTTOM,
            0
        )
        set.applyTo(paymentRoot)

        // Callbacks are cleared before stop, so the restarting callbacks cannot start the idle
        // loops again.
        backgroundAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.stop()

        frontAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()

        val transitionTo = TransitionSet().apply {
            addTransition(ChangeBounds())
            setDuration(
                resources.getInteger(IntegerResources.animationDuration).toLong()
            )
            addTarget(readerImage)

            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // If the fragment is no longer resumed when the transition ends, no new
                    // drawable is created. This also avoids requireContext on a detached fragment.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        backgroundAnimation =
                            AnimatedVectorDrawableCompat.create(requireContext(), backgroundId)
                        backgroundAnimationView.setImageDrawable(
                            backgroundAnimation
                        )

                        backgroundAnimation?.also {
                            it.registerAnimationCallback(RestartingAnimationCallback(backgroundAnimationView, it))
                            it.start()
                        }
                    }
                }
            })
        }

        // Animates the constraint change on paymentRoot using the set above, which targets only
        // readerImage.
        TransitionManager.beginDelayedTransition(paymentRoot, transitionTo)
    }

    /**
     * Re-anchors the reader between the processing anchors. When that ends, it starts the
     * processing background and fades the front view out, then swaps in the spinner.
     */
    private fun startReaderTransition() {
        val spinner = CircularProgressDrawable(requireContext()).apply {
            centerRadius = resources.getDimension(DimenResources.spinnerDimension)
            setColorSchemeColors(ResourcesCompat.getColor(resources, ColorResources.spinnerColor, null))
        }
        // Stored in the field so that clearAnimations and the other state handlers can stop it
        // later.
        this.spinner = spinner

        // Only the background loop is stopped here; the front idle animation keeps running until
        // the fade below ends.
        backgroundAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.stop()
        backgroundAnimationView.setImageDrawable(null)

        val set = ConstraintSet()

        set.clone(paymentRoot)
        set.connect(
            IdResources.readerImage,
            ConstraintSet.BOTTOM,
            IdResources.processingBelowReader,
            ConstraintSet.TOP,
            0
        )
        set.connect(
            IdResources.readerImage,
            ConstraintSet.TOP,
            IdResources.processingAboveReader,
            ConstraintSet.BOTTOM,
            0
        )

        set.applyTo(paymentRoot)

        val transition = TransitionSet().apply {
            // The target is set on ChangeBounds itself, so only the reader's bounds are animated.
            addTransition(ChangeBounds().apply { addTarget(readerImage) })

            setDuration(
                resources.getInteger(IntegerResources.animationDuration).toLong()
            )

            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        val readerAnimationDrawable =
                            AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.readerProcessingBackground)

                        readerBackground.setImageDrawable(readerAnimationDrawable)

                        // Fades the front animation out from 1 to 0 over the same duration as the
                        // move.
                        val alphaAnimation = ObjectAnimator.ofFloat(
                            frontAnimationView,
                            "alpha",
                            1f,
                            0f
                        )
                        alphaAnimation.duration =
                            resources.getInteger(IntegerResources.animationDuration).toLong()

                        alphaAnimation.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // clearAnimations also stops the spinner and empties
                                // frontAnimationView, so it must run before the spinner is
                                // attached and started. Alpha is reset to 1 because the fade left
                                // it at 0.
                                clearAnimations()
                                frontAnimationView.alpha = 1f
                                frontAnimationView.setImageDrawable(this@PaymentReaderFragment.spinner)
                                this@PaymentReaderFragment.spinner?.start()
                            }
                        })
                        alphaAnimation.start()
                        // The processing background plays alongside the fade rather than after it.
                        readerAnimationDrawable?.start()
                    }
                }
            })
        }

        TransitionManager.beginDelayedTransition(paymentRoot, transition)
    }

    /**
     * Inflated without attaching; the fragment manager adds the view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(LayoutIds.paymentReaderFragment, container, false)

    /**
     * Registers the enter-transition end listener, then postpones the enter transition until a
     * state handler releases it, or for one second at most.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (enterTransition as? Transition)?.run {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    enterTransitionPending = false
                    // Runs whatever the most recent state handler deferred; a null value means no
                    // state arrived or clearAnimations ran.
                    pendingEnterAction?.invoke()
                }
            })
        }

        enterTransitionPending = true
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base view teardown, so drawables and the spinner stop with the view.
        clearAnimations()
    }

    /**
     * Callbacks are cleared before each drawable stops, so the restarting callbacks do not start
     * it again. Both animation views are emptied, and any deferred enter action is dropped.
     */
    private fun clearAnimations() {
        frontAnimation?.clearAnimationCallbacks()
        backgroundAnimation?.clearAnimationCallbacks()
        frontAnimation?.stop()
        backgroundAnimation?.stop()

        spinner?.stop()

        backgroundAnimationView.setImageDrawable(null)
        frontAnimationView.setImageDrawable(null)
        pendingEnterAction = null
    }

    @SuppressLint("SwitchIntDef")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Announces the payment screen as soon as the view exists, before any state is bound.
        requireContext().getAccessibilityManager().announce(getString(StringIds.paymentScreenAnnouncement))

        paymentRoot = view.findViewById(IdResources.paymentRoot)
        readerImage = view.findViewById(IdResources.readerImage)
        viewAmount = view.findViewById(IdResources.viewAmount)
        frontAnimationView = view.findViewById(IdResources.frontAnimationView)
        backgroundAnimationView = view.findViewById(IdResources.backgroundAnimationView)
        installmentsOptionView = view.findViewById(IdResources.installmentsOption)
        cardPresentType = view.findViewById(IdResources.cardPresentType)
        contactlessProvidersView = view.findViewById(IdResources.contactlessProviders)
        batteryIcon = view.findViewById(IdResources.batteryIcon)
        accessibilityGroup = view.findViewById(IdResources.accessibilityGroup)
        readerBackground = view.findViewById(IdResources.readerBackground)
        readerPreviousBackground = view.findViewById(IdResources.readerPreviousBackground)

        readerDeprecationBanner = view.findViewById(IdResources.readerDeprecationBanner)
        // Starts hidden; onReaderConnected also hides it, and a click opens the help link.
        readerDeprecationBanner.isGone = true

        readerDeprecationBanner.setOnClickListener { onDeprecationBannerClick(it) }

        infoView = view.findViewById(IdResources.info)

        val previousBackground = readPreviousBackground()

        // The stored background code maps to a drawable; any value other than 1, 2, 3 or 5 uses
        // the default.
        val previousBackgroundId = when (previousBackground) {
            1 -> DrawableResources.previousBackgroundDefault
            2 -> DrawableResources.previousBackgroundType2
            3 -> DrawableResources.previousBackgroundType3
            5 -> DrawableResources.previousBackgroundType5
            else -> DrawableResources.previousBackgroundDefault
        }

        readerPreviousBackground.setImageDrawable(
                VectorDrawableCompat.create(resources, previousBackgroundId, null)
        )

        // The cancel button sends CancelEvent through dispatchViewIntent.
        view.findViewById<View>(IdResources.cancel)
            .setOnClickListener { onOverlayClick(it) }

        appListDialog =
            view.findViewById(IdResources.appListDialog)
        appListOverlay =
            view.findViewById(IdResources.appListOverlay)

        // Its appNames list is replaced by onError each time the dialog is shown.
        appListAdapter = AppListAdapter(layoutInflater)

        view.findViewById<RecyclerView>(IdResources.appList).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = appListAdapter
        }
    }

    /**
     * Opens a translated help URL in any app that handles ACTION_VIEW. If no activity matches, the
     * error is only logged, so the screen stays open.
     */
    private fun openHelpLink() {
        val helpLinkUrl =
            CardReaderFeature.instance.translations.translate(
                Translations.TranslationSource.Account,
                StringIds.readerDeprecationHelpUrl
            )

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpLinkUrl)))
        } catch (ae: ActivityNotFoundException) {
            Logger.tag("PaymentReaderFragment").error(
                "Error, no activity found to handle $helpLinkUrl",
                ae
            )
        }
    }

    private fun onOverlayClick(view: View) {
        dispatchViewIntent(ReaderEvent.CancelEvent)
    }

    private fun onDeprecationBannerClick(view: View) {
        openHelpLink()
    }

    override fun getPreviousBackground(): Int = 4

    /**
     * Inner class so that its view holders can reach the fragment's dispatchViewIntent. The list
     * starts empty until onError fills it.
     */
    inner class AppListAdapter(val inflater: LayoutInflater) :
        RecyclerView.Adapter<AppViewHolder>() {
        var appNames: List<String> = emptyList()

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): AppViewHolder {
            return AppViewHolder(
                inflater.inflate(LayoutIds.appListItem, group, false)
            )
        }

        override fun getItemCount(): Int {
            return appNames.size
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val name = appNames[position]
            holder.titleView.text = name
        }
    }

    /**
     * Each row click sends SelectAppEvent with the row's adapter position, which matches the index
     * in appNames.
     */
    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(IdResources.appName)

        init {
            itemView.setOnClickListener { dispatchItemClick(it) }
        }

        private fun dispatchItemClick(view: View) {
            dispatchViewIntent(
                ReaderEvent.SelectAppEvent(
                    adapterPosition
                )
            )
        }
    }

    /**
     * The companion is itself a no-argument function, so the class name can be passed wherever a
     * fragment factory is expected; each call makes a new instance.
     */
    companion object : () -> PaymentReaderFragment {
        override fun invoke() = PaymentReaderFragment()
    }
}
