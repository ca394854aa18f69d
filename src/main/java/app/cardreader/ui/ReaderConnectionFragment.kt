/*
 * Shows the card reader's setup steps, switching between a power-on scene and a pairing-mode scene
 * as the activity-scoped PairViewModel emits states. onViewCreated binds views, builds both scenes
 * and the animated drawables, hides the animated images, and then observes the state stream, which
 * is why it has to run before any state is handled. Each handled state sets the reader image and
 * title, fades in its own animation, stops the other one and moves sceneContainer to the matching
 * scene. The Continue buttons in both scenes send the same Continue intent back to the view model.
 */
package app.cardreader.ui

import accessibility.refreshAccessibility
import accessibility.setupAccessibility
import android.animation.Animator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import cardreader.ui.impl.AnimatorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionResources
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

/**
 * Only the MirivoV1 model is supported. Any other model in a power-on or pairing state throws an
 * AssertionError.
 */
class ReaderConnectionFragment : Fragment(), ReaderTransitionHost {
    private lateinit var readerImageView: ImageView
    private lateinit var toolbar: Toolbar

    private lateinit var powerOnTopImage: ImageView
    private lateinit var powerOnSideImage: ImageView
    private lateinit var readerOverlayImage: ImageView
    private lateinit var bluetoothIconImage: ImageView
    private lateinit var sceneContainer: ViewGroup
    private lateinit var powerOnScene: Scene
    private lateinit var pairModeScene: Scene
    private lateinit var powerOnTransition: Transition
    private lateinit var pairModeTransition: Transition
    /**
     * Kept nullable, like the two drawables below, so stopReaderAnimations and
     * stopPowerOnAnimation can be called from onDestroyView even when creation returned null.
     */
    private var loadingAnimator: Animator? = null
    private var overlayDrawable: AnimatedVectorDrawableCompat? = null
    private var powerOnDrawable: AnimatedVectorDrawableCompat? = null
    /**
     * Gets a "readerImage-<model>" name each time a state is shown. Because it is a set, showing
     * the same model again adds no duplicate.
     */
    private val transitionNames = mutableSetOf<String>()

    override val sharedElementNames: MutableSet<String> get() = transitionNames

    /**
     * Scoped to the activity, so other fragments of the same activity see the same state and
     * receive the Continue intents this fragment sends.
     */
    private val viewModel: PairViewModel by activityViewModels()

    /**
     * The transitions are inflated here, once per fragment instance, and survive view recreation.
     * The !! means inflation must not return null, or creation fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitionInflater.from(requireContext()).let { inflater ->
            sharedElementEnterTransition = inflater.inflateTransition(TransitionResources.sharedElementEnter)
            powerOnTransition = inflater.inflateTransition(TransitionResources.powerOn)!!
            pairModeTransition = inflater.inflateTransition(TransitionResources.pairMode)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(LayoutIds.readerConnection, container, false)

    /**
     * Stops the running vector animations when the view goes away. The state observer is tied to
     * viewLifecycleOwner, so it detaches at the same point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopReaderAnimations()
        stopPowerOnAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The enter transition starts after one second at the latest
        postponeEnterTransition(1, TimeUnit.SECONDS)

        readerImageView = view.findViewById(IdResources.readerImage)
        readerOverlayImage = view.findViewById(IdResources.readerImageOverlay)
        bluetoothIconImage = view.findViewById(IdResources.readerImageBluetoothIcon)

        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        powerOnTopImage = view.findViewById(IdResources.powerOnAnimTop)
        powerOnSideImage = view.findViewById(IdResources.powerOnAnimSide)

        sceneContainer = view.findViewById(IdResources.sceneContainer)
        val sceneLayoutId = LayoutIds.powerOnScene
        layoutInflater.inflate(sceneLayoutId, sceneContainer, false)
                .findViewById<Button>(IdResources.continueButton)
                .setOnClickListener { viewModel.dispatch(ReadersSettingsViewModel.Intent.Continue) }

        val pairLayoutId = LayoutIds.pairModeScene
        layoutInflater.inflate(pairLayoutId, sceneContainer, false)
                .findViewById<Button>(IdResources.continueButton)
                .setOnClickListener { viewModel.dispatch(ReadersSettingsViewModel.Intent.Continue) }

        // Both scenes share sceneContainer as their root. Each time a scene is entered, its layout
        // is inflated again, replacing the container's children, so views inside a scene must be
        // looked up and wired in its enter action.
        powerOnScene = Scene.getSceneForLayout(sceneContainer, sceneLayoutId, requireContext())
        pairModeScene = Scene.getSceneForLayout(sceneContainer, pairLayoutId, requireContext())

        loadingAnimator = AnimatorInflaterCompat.loadAnimator(requireContext(), AnimatorResources.readerAnimator)

        overlayDrawable = AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.readerOverlayAnimation)
        powerOnDrawable = AnimatedVectorDrawableCompat.create(requireContext(), DrawableResources.powerOnAnimation)

        // These images start fully transparent, and only the animate helpers fade them in. Showing
        // a state resets the other state's images to 0.
        powerOnTopImage.alpha = 0f
        powerOnSideImage.alpha = 0f
        readerOverlayImage.alpha = 0f
        bluetoothIconImage.alpha = 0f

        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
    }

    /**
     * Starts the overlay vector animation unless it is already running, then fades the Bluetooth
     * icon and overlay to full opacity. With a duration of 300 ms, the fade starts at 300 ms and
     * ends at 600 ms.
     */
    private fun animateReaderOverlay(duration: Long) {
        readerOverlayImage.setImageDrawable(overlayDrawable)
        bluetoothIconImage.setImageResource(DrawableResources.bluetoothIcon)
        overlayDrawable?.let { if (!it.isRunning) it.start() }
        bluetoothIconImage.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
        readerOverlayImage.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
    }

    /**
     * Same pattern as animateReaderOverlay, but for the top power-on image only. powerOnSideImage
     * stays transparent.
     */
    private fun animatePowerOnTop(duration: Long) {
        powerOnTopImage.setImageDrawable(powerOnDrawable)
        powerOnDrawable?.let { if (!it.isRunning) it.start() }

        powerOnTopImage.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
    }

    private fun showPairModeState(state: ReadersSettingsViewModel.State.ShowPairingModeInstructions) {
        val imageTransitionName = "readerImage-${state.model}"
        sharedElementNames.add(imageTransitionName)

        // The transition name must be set before the postponed enter transition starts, so the
        // shared-element enter transition can match readerImageView.
        ViewCompat.setTransitionName(readerImageView, imageTransitionName)

        // One integer resource serves as both the start delay and the fade length.
        val duration = resources.getInteger(IntegerResources.animationDuration).toLong()

        val style = ReaderStyleMapper.styleFor(state.model, ReaderColor.Unknown)
        when (state.model) {
            // Only MirivoV1 is handled here. Any other model throws an AssertionError.
            ReaderModel.MirivoV1 -> {
                // The pairing animation starts first. Then the power-on animation is stopped and
                // its images are hidden, so only one state's visuals stay visible.
                animateReaderOverlay(duration)
                stopPowerOnAnimation()
                powerOnTopImage.alpha = 0f
                powerOnSideImage.alpha = 0f

                toolbar.setTitle(style.textRes)
                readerImageView.setImageResource(style.iconRes)
                readerImageView.contentDescription = getString(style.textRes)

                // Posted so the postponed enter transition starts after the new image has been
                // laid out, not before the one-second limit only.
                readerImageView.post {
                    startPostponedEnterTransition()
                }

                // Set before TransitionManager.go below, because the scene runs it right after
                // inflating the pairing layout. powerOnScene.sceneRoot is the shared container, so
                // the lookups find views in the freshly inflated pairing layout.
                pairModeScene.setEnterAction {
                    val textView = powerOnScene.sceneRoot.findViewById<TextView>(IdResources.instructionText)
                    when (state.model) {
                        ReaderModel.MirivoV1 -> {
                            textView.setPairInstructionText()
                            powerOnScene.sceneRoot.findViewById<View>(IdResources.sceneDetail).setupAccessibility()

                            pairModeScene.sceneRoot.findViewById<Button>(IdResources.continueButton)
                                    .setOnClickListener { viewModel.dispatch(ReadersSettingsViewModel.Intent.Continue) }
                        }
                        else -> throw AssertionError("Not supported model ${state.model}")
                    }
                }
                // Coming from the power-on scene uses the pairing transition. Re-entering the
                // pairing scene uses no transition but still re-inflates it and runs the enter
                // action. With no current scene, go uses the default transition.
                val currentScene = Scene.getCurrentScene(sceneContainer)
                if (currentScene == powerOnScene) {
                    TransitionManager.go(pairModeScene, pairModeTransition)
                } else if (currentScene == pairModeScene) {
                    TransitionManager.go(pairModeScene, null)
                } else {
                    TransitionManager.go(pairModeScene)
                }
            }
            else -> throw AssertionError("Not supported model ${state.model}")
        }
    }

    /**
     * Mirrors showPairModeState for the power-on step: it starts the power-on animation, stops the
     * reader overlay, hides the overlay and Bluetooth icon, and enters powerOnScene.
     */
    private fun showPowerOnState(state: ReadersSettingsViewModel.State.ShowPowerOnInstructions) {
        val imageTransitionName = "readerImage-${state.model}"
        sharedElementNames.add(imageTransitionName)

        ViewCompat.setTransitionName(readerImageView, imageTransitionName)
        val duration = resources.getInteger(IntegerResources.animationDuration).toLong()

        val style = ReaderStyleMapper.styleFor(state.model, ReaderColor.Unknown)
        when (state.model) {
            ReaderModel.MirivoV1 -> {
                animatePowerOnTop(duration)
                stopReaderAnimations()
                readerOverlayImage.alpha = 0f
                bluetoothIconImage.alpha = 0f

                toolbar.setTitle(style.textRes)
                readerImageView.setImageResource(style.iconRes)
                readerImageView.contentDescription = getString(style.textRes)

                readerImageView.post {
                    startPostponedEnterTransition()
                }
                // On every entry into the power-on scene, the instruction text is made invisible
                // and accessibility is refreshed for it. The Continue button in the newly inflated
                // layout is wired again.
                powerOnScene.setEnterAction {
                    powerOnScene.sceneRoot.findViewById<TextView>(IdResources.instructionText).apply {
                        visibility = View.INVISIBLE
                        refreshAccessibility()
                    }
                    powerOnScene.sceneRoot.findViewById<Button>(IdResources.continueButton)
                            .setOnClickListener { viewModel.dispatch(ReadersSettingsViewModel.Intent.Continue) }
                }

                // Coming from the pairing scene animates with powerOnTransition. Re-entering the
                // power-on scene re-inflates it with no animation. Otherwise the default
                // transition is used.
                val currentScene = Scene.getCurrentScene(sceneContainer)
                if (currentScene == pairModeScene) {
                    TransitionManager.go(powerOnScene, powerOnTransition)
                } else if (currentScene == powerOnScene) {
                    TransitionManager.go(powerOnScene, null)
                } else {
                    TransitionManager.go(powerOnScene)
                }
            }
            else -> throw AssertionError("Not supported model ${state.model}")
        }
    }

    /**
     * Only the two instruction states change the screen. Every other state leaves the current view
     * untouched.
     */
    private val stateObserver = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> showPowerOnState(state)
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> showPairModeState(state)
            else -> Unit
        }
    }

    /**
     * Formats the pairing instruction with a marker string, parses it as HTML, and replaces the
     * marker with the instruction icon scaled to the text's line height.
     */
    private fun TextView.setPairInstructionText() {
        val arrowMarker = "\uf041"
        val originText = getString(StringIds.pairModeInstruction, arrowMarker)
        val spannable = SpannableString(HtmlCompat.fromHtml(originText, HtmlCompat.FROM_HTML_MODE_COMPACT))

        // The marker's index is taken in the parsed spannable, and the image span is placed at
        // that index.
        val spanIndex = spannable.indexOf(arrowMarker)
        // If the drawable is missing, the text is still set, but the marker stays as plain text.
        ContextCompat.getDrawable(requireContext(), DrawableResources.instructionIcon)?.let {
            val height = lineHeight
            // Keeps the icon's aspect ratio using integer math. For example, a line height of 48
            // with a 24×32 icon gives 48 * 24 / 32 = 36 wide.
            val width = height * it.intrinsicWidth / it.intrinsicHeight
            it.setBounds(0, 0, width, height)
            spannable.setSpan(
                ImageSpan(it, ImageSpan.ALIGN_BASELINE),
                spanIndex,
                spanIndex + arrowMarker.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        text = spannable
    }

    /**
     * Cancels the animator and removes its listeners, then clears callbacks on the overlay
     * drawable and stops it. Each call is skipped when its object is null.
     */
    private fun stopReaderAnimations() {
        loadingAnimator?.cancel()
        loadingAnimator?.removeAllListeners()
        overlayDrawable?.clearAnimationCallbacks()
        overlayDrawable?.stop()
    }

    private fun stopPowerOnAnimation() {
        powerOnDrawable?.clearAnimationCallbacks()
        powerOnDrawable?.stop()
    }

    /**
     * Gives callers a way to get a new instance through the companion's create function instead of
     * calling the constructor.
     */
    companion object Factory {
        fun create(): Fragment = ReaderConnectionFragment()
    }
}
