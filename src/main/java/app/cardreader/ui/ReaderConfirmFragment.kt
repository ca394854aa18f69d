/*
 * Shows the pairing confirmation code for a card reader and keeps that screen in step with its
 * enter and shared-element transitions. State comes from the activity-scoped PairViewModel. Only
 * ConfirmCode and ConfirmCodeOnReader states are handled; they bind the code text, the reader
 * images and the toolbar title, and start the animators. The transitionsEnabled flag and
 * pendingAction let the description reveal wait until a transition listener reports end or cancel.
 * onViewCreated must assign every lateinit view before it starts observing state, because onState
 * writes to those views straight away.
 */
package app.cardreader.ui

import accessibility.announce
import accessibility.getAccessibilityManager
import android.animation.Animator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import app.livedata.toLiveData
import cardreader.ui.impl.AnimatorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionResources
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.concurrent.TimeUnit
import app.readers.settings.ReadersSettingsViewModel.Intent
import app.readers.settings.ReadersSettingsViewModel.State
import ui.reader.style.ReaderStyleMapper

/**
 * As a ReaderTransitionHost, the fragment exposes its shared element names and reacts to
 * transitions arriving from, or leaving to, another fragment class.
 */
class ReaderConfirmFragment : Fragment(), ReaderTransitionHost {

    companion object Factory {
        fun createFragment(): Fragment {
            return ReaderConfirmFragment()
        }
    }

    private lateinit var contentRoot: ViewGroup
    private lateinit var readerImage: ImageView
    private lateinit var readerOverlayImage: ImageView
    private lateinit var codeText: TextView
    private lateinit var v3CodeText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var confirmCodeText: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var readerConfirmImage: ImageView
    private lateinit var v3ReaderOnScreenConfirmImage: ImageView
    /**
     * Both animators are loaded in onViewCreated, retargeted and restarted by each bindReaderState
     * call, and cancelled in onDestroyView.
     */
    private var confirmAnimator: Animator? = null
    private var overlayAnimator: Animator? = null
    /**
     * Set true by onCreate and onTransitionFrom, and cleared only when a listened transition ends
     * or is cancelled. While it is true, the state handlers defer their reveal.
     */
    private var transitionsEnabled = false
    // Runs once the running transition ends or is cancelled
    private var pendingAction: (() -> Unit)? = null
    private val viewModel: PairViewModel by activityViewModels()
    /**
     * LinkedHashSet keeps names in insertion order and drops duplicates.
     */
    private val transitionNames = LinkedHashSet<String>()
    /**
     * One listener instance is shared by the enter transition and the shared-element enter
     * transition. Whichever of them finishes first runs the pending action and clears the flag.
     */
    private val transitionListener = object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            onTransitionComplete()
        }

        override fun onTransitionCancel(transition: Transition) {
            super.onTransitionCancel(transition)
            onTransitionComplete()
        }

        // Cancel is treated like end, so a deferred reveal is never lost when a transition is
        // interrupted. The action is cleared after it runs, so it can only fire once.
        private fun onTransitionComplete() {
            pendingAction?.invoke()
            pendingAction = null
            transitionsEnabled = false
        }
    }
    /**
     * Kept as a field so the same Observer instance is passed to observe on every view creation.
     */
    private val stateObserver = Observer<State> { state -> onState(state) }

    @DrawableRes
    private fun getOverlayResource(
        readerColor: ReaderColor,
        model: ReaderModel,
    ): Int = when(model) {
        // MirivoV3 overlays have only a Black variant and a default; Ocean and other colours fall
        // back to the default.
        ReaderModel.MirivoV3 -> getMirivoOverlayResource(readerColor)
        else -> getOverlayResourceForColor(readerColor)
    }

    @DrawableRes
    private fun getOverlayResourceForColor(color: ReaderColor): Int {
        return when (color) {
            ReaderColor.Black -> DrawableResources.readerOverlayBlack
            ReaderColor.Ocean -> DrawableResources.readerOverlayOcean
            else -> DrawableResources.readerOverlayDefault
        }
    }

    @DrawableRes
    private fun getMirivoOverlayResource(color: ReaderColor): Int {
        return when (color) {
            ReaderColor.Black -> DrawableResources.readerOverlayMirivoV3Black
            else -> DrawableResources.readerOverlayMirivoV3Default
        }
    }

    private fun onState(state: State) {
        when (state) {
            is State.ConfirmCode -> handleConfirmed(state)
            is State.ConfirmCodeOnReader -> handleReaderConfirmed(state)
            else -> Unit
        }
    }

    /**
     * While a transition is running, the description reveal waits in pendingAction; the
     * ConfirmCode intent and view binding below still happen right away.
     */
    private fun handleConfirmed(state: State.ConfirmCode) {
        // For example, if ConfirmCode arrives during the 1-second postponed enter, the description
        // stays hidden until onTransitionComplete runs. Otherwise it shows at once.
        if (transitionsEnabled) {
            pendingAction = this::performConfirmCode
        } else {
            performConfirmCode()
        }
        // The intent is dispatched on every ConfirmCode state this fragment receives, whether or
        // not the reveal is deferred.
        viewModel.dispatch(Intent.ConfirmCode)
        bindReaderState(state.model, state.code, state.device.color)
        bindReaderImage(state.device.address, state.model, state.device.color)
    }

    /**
     * Same as handleConfirmed but dispatches no intent.
     */
    private fun handleReaderConfirmed(state: State.ConfirmCodeOnReader) {
        if (transitionsEnabled) {
            pendingAction = this::performConfirmCodeOnReader
        } else {
            performConfirmCodeOnReader()
        }
        bindReaderState(state.model, state.code, state.device.color)
        bindReaderImage(state.device.address, state.model, state.device.color)
    }

    private fun navigateBack(view: View) {
        activity?.onBackPressed()
    }

    private fun performConfirmCode() {
        descriptionText.visibility = View.VISIBLE
    }

    private fun performConfirmCodeOnReader() {
        descriptionText.visibility = View.VISIBLE
    }

    private fun bindReaderImage(
        address: String,
        model: ReaderModel,
        color: ReaderColor,
    ) {
        // One name per reader address. The set ignores repeats of the same address, but names for
        // different addresses build up and are all returned by sharedElementNames.
        val name = "readerImage-$address"
        // The transition name must be on the view before the postponed enter transition starts,
        // and bindReaderState posts that start.
        ViewCompat.setTransitionName(readerImage, name)
        transitionNames.add(name)
    }

    private fun bindReaderState(
        model: ReaderModel,
        code: String,
        color: ReaderColor,
    ) {
        val confirmImage = when(model) {
            ReaderModel.MirivoV3 -> DrawableResources.readerConfirmMirivoV3
            else -> DrawableResources.readerConfirm
        }
        readerConfirmImage.setImageResource(confirmImage)
        // setTarget then start restarts the animator on the current image, even if it already ran
        // for an earlier state.
        confirmAnimator?.setTarget(readerConfirmImage)
        confirmAnimator?.start()
        val style = ReaderStyleMapper.styleFor(model, color)
        toolbar.setTitle(style.textRes)
        // Converts 18dp to pixels using display density, so density 2.0 gives 36px. Passing
        // COMPLEX_UNIT_PX afterwards means the user's font scale is not applied.
        val confirmCodeTextSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics)
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmCodeTextSize)
        codeText.text = code
        v3CodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmCodeTextSize)
        v3CodeText.text = code
        // Posting defers the start until after the current message, so it runs after the rest of
        // this binding and handleConfirmed's bindReaderImage call. Those run synchronously right
        // after, which means images and transition names are in place before the transition runs.
        contentRoot.post(this::startPostponedTransition)
        readerImage.setImageResource(style.iconRes)
        val overlay = getOverlayResource(color, model)
        readerOverlayImage.setImageResource(overlay)
        readerOverlayImage.contentDescription = getString(style.textRes)
        overlayAnimator?.setTarget(readerOverlayImage)
        overlayAnimator?.start()
        // Exactly one of the two code views is visible. MirivoV3 also shows the on-screen confirm
        // image.
        if (model == ReaderModel.MirivoV3) {
            codeText.visibility = View.GONE
            v3CodeText.visibility = View.VISIBLE
            v3ReaderOnScreenConfirmImage.visibility = View.VISIBLE
        } else {
            codeText.visibility = View.VISIBLE
            v3CodeText.visibility = View.GONE
            v3ReaderOnScreenConfirmImage.visibility = View.GONE
        }
        // Space out the characters so screen readers read the code one by one
        val separated = code.replace(".".toRegex(), "$0 ")
        // The format string's placeholder receives the spaced code; String.format uses the default
        // locale.
        val description = String.format(getString(StringIds.confirmCodeDescription), separated)
        confirmCodeText.contentDescription = description
        // Announced on every bind, so each new state repeats the announcement.
        requireContext().getAccessibilityManager().announce(description)
        // Only MirivoV3 replaces the description text; other models keep the text from the layout.
        if (model == ReaderModel.MirivoV3) {
            descriptionText.setText(StringIds.confirmCodeOnReaderDescription)
        }
    }

    private fun startPostponedTransition() {
        startPostponedEnterTransition()
    }

    override fun onTransitionFrom(source: Class<out Fragment>) {
        super.onTransitionFrom(source)
        val inflater = TransitionInflater.from(requireContext())
        // The !! throws if the inflater returns null for this resource.
        val transition = inflater.inflateTransition(TransitionResources.sharedElementEnter)!!
        sharedElementEnterTransition =
            transition.addListener(transitionListener)
        // Re-arms deferral for the shared-element enter, even if the plain enter transition
        // already finished.
        transitionsEnabled = true
    }

    /**
     * Hides the animated and code views before leaving, so they do not show during the outgoing
     * transition. INVISIBLE keeps their layout space.
     */
    override fun prepareTransitionTo(destination: Class<out Fragment>){
        super.prepareTransitionTo(destination)
        readerConfirmImage.visibility = View.INVISIBLE
        readerOverlayImage.visibility = View.INVISIBLE
        codeText.visibility = View.INVISIBLE
        v3CodeText.visibility = View.INVISIBLE
        v3ReaderOnScreenConfirmImage.visibility = View.INVISIBLE
    }

    /**
     * Returns the live set, so names added by later binds show up to callers holding it.
     */
    override val sharedElementNames: Set<String>
        get() = transitionNames

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = TransitionInflater.from(requireContext())
        // Only the enter transition gets the listener. Exit completion does not run pendingAction
        // or clear the flag.
        val enterTransition = inflater.inflateTransition(TransitionResources.enter)!!
        val exitTransition = inflater.inflateTransition(TransitionResources.exit)
        setEnterTransition(enterTransition.addListener(transitionListener))
        setExitTransition(exitTransition)
        // Set in onCreate, before any view or state exists, so the first state always defers its
        // reveal until the enter transition completes.
        transitionsEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(LayoutIds.fragmentReaderConfirm, container, false)
    }

    /**
     * Listeners are removed before cancel so cancellation callbacks do not reach the destroyed
     * views. The animator fields are not nulled and are replaced on the next onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        confirmAnimator?.removeAllListeners()
        confirmAnimator?.cancel()
        overlayAnimator?.removeAllListeners()
        overlayAnimator?.cancel()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the enter transition until bindReaderState posts startPostponedEnterTransition. If
        // no handled state arrives, the framework starts it after 1 second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        contentRoot = view.findViewById(IdResources.contentRoot)
        readerImage = view.findViewById(IdResources.readerImage)
        readerOverlayImage = view.findViewById(IdResources.readerOverlayImage)
        // Starts fully transparent. Nothing in this class resets alpha, so the view stays
        // transparent unless the overlay animator targeted in bindReaderState changes it.
        readerOverlayImage.alpha = 0f
        codeText = view.findViewById(IdResources.codeText)
        v3CodeText = view.findViewById(IdResources.v3CodeText)
        descriptionText = view.findViewById(IdResources.descriptionText)
        confirmCodeText = view.findViewById(IdResources.confirmCodeText)
        readerConfirmImage = view.findViewById(IdResources.readerConfirmImage)
        // Same as the overlay: transparent until the confirm animator, if it animates alpha, makes
        // it visible.
        readerConfirmImage.alpha = 0f
        confirmAnimator = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            AnimatorResources.readerConfirm
        )
        overlayAnimator = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            AnimatorResources.readerOverlay
        )
        v3ReaderOnScreenConfirmImage = view.findViewById(IdResources.v3ReaderOnScreenConfirmImage)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener(this::navigateBack)
        // Must come last, since a state delivered on observe immediately touches every view above.
        // Scoping to viewLifecycleOwner stops delivery when the view is destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
    }
}
