/*
 * Shows the readers found while scanning for one reader model, under a header whose image,
 * animation and title follow that model. State comes from an activity-scoped view model. Each
 * Scanning state goes through renderState, which swaps the header overlay and animation, records
 * shared-element transition names and hands device items to the adapter. On a fresh start the list
 * slides up and the header fades in. The adapter is refreshed only after that, with adapterReady
 * gating refreshes from earlier states.
 */
package app.cardreader.ui

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import accessibility.isLargeFontScale
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import app.livedata.toLiveData
import com.google.android.material.appbar.AppBarLayout
import com.zalsavel.ui.components.presentationarea.OttoPresentationAreaComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.readers.ScrollBehavior
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable
import cardreader.ui.impl.DimenResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.IntegerResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import cardreader.ui.impl.TransitionIds
import app.readers.settings.ReadersSettingsViewModel.Intent
import app.readers.settings.ReadersSettingsViewModel.State
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import readers.pairing.Device
import ui.reader.style.ReaderStyleMapper
import java.util.concurrent.TimeUnit

/**
 * Acts as a ReaderTransitionHost: it publishes the transition names it has assigned and picks its
 * exit transition by destination.
 */
class ReaderScanFragment : Fragment(), ReaderTransitionHost {

    companion object {
        fun newInstance(): Fragment {
            return ReaderScanFragment()
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReaderAdapter2
    private lateinit var toolbar: Toolbar
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var readerV3ImageOverlay: ImageView
    private lateinit var scanningHeaderBackground: ImageView
    private lateinit var scanningHeaderTitle: TextView
    private lateinit var scanningHeaderDescription: TextView
    private lateinit var headerContainer: ConstraintLayout
    private lateinit var scanningHeaderOverlay: ImageView
    /**
     * Paired with readerAnimationModel so the animation is rebuilt only when the reader model
     * changes, not on every state.
     */
    private var readerAnimation: Animatable? = null
    private var readerAnimationModel: ReaderModel? = null
    private lateinit var transitionInflater: TransitionInflater
    private lateinit var readerInfoView: View
    private lateinit var scanningHeader: OttoPresentationAreaComponent

    // Set once the entry animation has finished; items are only refreshed after that
    private var adapterReady = false

    @Suppress("MagicNumber")
    private var displayDensity = 1f

    /**
     * Returns the live set, so it includes every name added by any state rendered so far. None are
     * removed in this class.
     */
    override val sharedElementNames: Set<String> get() = tags
    private val tags = mutableSetOf<String>()
    /**
     * Passed to each item as a function reference; a tap dispatches a bond request for that
     * device's address.
     */
    private fun onReaderClick(address: String) {
        viewModel.dispatch(Intent.BondDevice(address))
    }
    /**
     * Scoped to the activity, so the state is shared with other fragments of the same activity and
     * outlives this view.
     */
    private val viewModel: PairViewModel by this.activityViewModels()

    /**
     * Any other state, including null, leaves the screen as it is.
     */
    private val stateObserver = Observer<State?> { state ->
        if (state is State.Scanning) {
            renderState(state)
        }
    }

    private fun renderState(state: State.Scanning) {
        val image = when (state.model) {
            ReaderModel.MirivoV3 -> readerV3ImageOverlay
            else -> readerImageOverlay
        }
        // showScanningHeader makes this view visible. The other overlay's visibility is not
        // changed here.
        scanningHeaderOverlay = image
        readerInfoView.visibility = if (state.isModelAutoSelected) View.VISIBLE else View.INVISIBLE
        scanningHeader.isVisible = when (state.model) {
            ReaderModel.MirivoV3, ReaderModel.MirivoV2 -> true
            else -> false
        }
        // Only the two Mirivo models get a scanning animation. For other models this is null, and
        // starting or stopping it does nothing.
        if (readerAnimation == null || readerAnimationModel != state.model) {
            readerAnimation?.stop()
            readerAnimationModel = state.model
            readerAnimation = when (state.model) {
                ReaderModel.MirivoV3 -> LazyAnimatedVectorDrawable(readerV3ImageOverlay, DrawableResources.reader_v3_scanning_animation)
                ReaderModel.MirivoV2 -> LazyAnimatedVectorDrawable(readerImageOverlay, DrawableResources.reader_v2_scanning_animation)
                else -> null
            }
        }
        // One name per model, such as "readerImage-MirivoV3". It is added to tags so the
        // transition host can match it.
        val containerTransitionName = "readerImage-${state.model}"
        tags.add(containerTransitionName)
        ViewCompat.setTransitionName(readerImage, containerTransitionName)
        showScanningHeader()
        // createItem also adds each device's names to tags before the adapter sees the items.
        val items = state.devices.map { device ->
            createItem(device, state.model)
        }
        // ReaderColor.Unknown gives the model-level icon and title used for the header and
        // toolbar, not a per-device color.
        ReaderStyleMapper.styleFor(state.model, ReaderColor.Unknown).let {
            if (!requireContext().isLargeFontScale()) {
                readerImage.isVisible = true
                readerImage.setImageResource(it.iconRes)
            } else {
                readerV3ImageOverlay.isVisible = false // Hide the animated V3 image with a large font scale
            }
            toolbar.setTitle(it.textRes)
            // Items are always stored. Before the entry animation ends they are held, and
            // onEntryAnimationEnd shows the latest ones.
            adapter.newItems = items
            if (adapterReady) {
                adapter.refreshItems()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBackClicked(v: View) {
        activity?.onBackPressed()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onReaderInfoClicked(v: View) {
        viewModel.dispatch(Intent.Info)
    }

    private fun showScanningHeader() {
        // The safe calls skip models without an animation, and the check avoids restarting one
        // that is already running.
        if (readerAnimation?.isRunning == false) readerAnimation?.start()
        scanningHeaderTitle.setText(StringIds.scanning_header_title)
        // The string resource holds HTML markup, which is parsed here in compact mode.
        scanningHeaderDescription.text = HtmlCompat.fromHtml(getString(StringIds.scanning_header_description), HtmlCompat.FROM_HTML_MODE_COMPACT)
        scanningHeaderTitle.isVisible = true
        scanningHeaderDescription.isVisible = true
        scanningHeaderOverlay.isVisible = true

        // With a large font scale the header keeps the height the layout gives it.
        if (!requireContext().isLargeFontScale()) {
            adjustHeaderHeight()
        }
    }

    /**
     * Sets the container to the scanning header dimension and the background to twice that, so
     * 200px gives a 400px background. It does nothing when the height already matches, so repeated
     * states do not request layout again.
     */
    private fun adjustHeaderHeight() {
        val realHeaderHeight = resources.getDimension(DimenResources.scanning_header_height).toInt()
        val layoutParams: ViewGroup.LayoutParams = headerContainer.layoutParams
        if (layoutParams.height != realHeaderHeight) {
            layoutParams.height = realHeaderHeight
            headerContainer.layoutParams = layoutParams
            val bgLayoutParams: ViewGroup.LayoutParams = scanningHeaderBackground.layoutParams
            bgLayoutParams.height = realHeaderHeight * 2
            scanningHeaderBackground.layoutParams = bgLayoutParams
            headerContainer.requestLayout()
        }
    }

    /**
     * Names are keyed by device address, so address "AA" gives "readerImage-AA" and
     * "readerItemContainer-AA". The style combines the model with the device's own color.
     */
    private fun createItem(device: Device, readerModel: ReaderModel): ReaderAdapter2.ReaderInfo {
        val style = ReaderStyleMapper.styleFor(readerModel, device.color)
        val containerTransitionName = "readerImage-${device.address}"
        val itemTransitionName = "readerItemContainer-${device.address}"
        tags.add(containerTransitionName)
        tags.add(itemTransitionName)
        return ReaderAdapter2.ReaderInfo(::onReaderClick, device.address, device.code, containerTransitionName, itemTransitionName, style.iconRes, style.textRes)
    }

    /**
     * Only a move to ReaderConnectFragment sets an exit transition; other destinations keep
     * whatever exitTransition already holds.
     */
    override fun prepareTransitionTo(destination: Class<out Fragment?>) {
        if (destination == ReaderConnectFragment::class.java) {
            exitTransition = transitionInflater.inflateTransition(TransitionIds.reader_scan_exit)
        }
    }

    override fun onTransitionFrom(destination: Class<out Fragment?>) {
        super.onTransitionFrom(destination)
    }

    /**
     * The inflater is kept for prepareTransitionTo. The shared-element enter transition is set
     * once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transitionInflater = TransitionInflater.from(requireContext())
        sharedElementEnterTransition = transitionInflater.inflateTransition(TransitionIds.reader_scan_enter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragment_reader_scan, container, false)
    }

    /**
     * Cancelling the view animators means the list's end action does not run once the view is
     * gone. Clearing readerAnimation makes the next renderState build a new animation for the new
     * image views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.animate().cancel()
        scanningHeaderTitle.animate().cancel()
        scanningHeaderDescription.animate().cancel()
        readerAnimation?.stop()
        readerAnimation = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Held for at most one second. startPostponedEnterTransition at the end of this method
        // releases it once the views are bound and the observer is registered.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        displayDensity = resources.displayMetrics.scaledDensity
        scanningHeader = view.findViewById(IdResources.scanning_header)
        recyclerView = view.findViewById(IdResources.reader_list)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener(::onBackClicked)
        readerImage = view.findViewById(IdResources.reader_image)
        readerImageOverlay = view.findViewById(IdResources.reader_image_overlay)
        readerV3ImageOverlay = view.findViewById(IdResources.reader_v3_image_overlay)
        scanningHeaderBackground = view.findViewById(IdResources.scanning_header_background)
        scanningHeaderTitle = view.findViewById(IdResources.scanning_header_title)
        scanningHeaderDescription = view.findViewById(IdResources.scanning_header_description)
        headerContainer = view.findViewById(IdResources.header_container)
        // Default overlay until the first Scanning state picks one by model.
        scanningHeaderOverlay = readerImageOverlay
        readerInfoView = view.findViewById(IdResources.reader_info)
        readerInfoView.setOnClickListener(::onReaderInfoClicked)
        adapter = ReaderAdapter2(layoutInflater)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // Turns off default item change animations when the adapter refreshes.
        recyclerView.itemAnimator = null
        val appBarLayout = view.findViewById<AppBarLayout>(IdResources.app_bar_layout)
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // The app bar scroll behavior is tied to this list.
        params.behavior = ScrollBehavior(recyclerView)
        appBarLayout.layoutParams = params
        // Reset on every view creation, because the fragment instance can outlive its view.
        adapterReady = false
        // Observing with the view lifecycle stops delivery when the view is destroyed. LiveData
        // delivers its current value once the view lifecycle is started.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, stateObserver)
        // The post runs after layout, so recyclerView.height is measured for the slide. A restored
        // instance skips the animation and lets states refresh the adapter at once.
        if (null == savedInstanceState) {
            view.post { startEntryAnimation() }
        } else {
            adapterReady = true
        }
        startPostponedEnterTransition()
    }

    private fun startEntryAnimation() {
        // Guards the posted call in case the fragment was detached before it ran.
        if (isDetached) return

        // Every animation waits the entry duration. The three header fades last the header fade
        // duration, and the list slide lasts the entry duration.
        val animDelay = resources.getInteger(IntegerResources.scan_entry_animation_duration).toLong()
        val backgroundTextAnimDuration = resources.getInteger(IntegerResources.scan_entry_animation_duration).toLong()
        val cardListAnimDuration = resources.getInteger(IntegerResources.scan_header_fade_duration).toLong()

        // Setting background and text to transparent
        scanningHeaderBackground.alpha = 0f
        scanningHeaderTitle.alpha = 0f
        scanningHeaderDescription.alpha = 0f

        // Shifts the list down by its own height so it slides up to its laid-out position.
        recyclerView.translationY = recyclerView.height.toFloat()

        // The assignment sets the interpolator on the animator returned by the chain.
        scanningHeaderBackground.animate()
            .alpha(1f)
            .setDuration(cardListAnimDuration)
            .setStartDelay(animDelay).interpolator = LinearInterpolator()

        scanningHeaderTitle.animate()
            .alpha(1f)
            .setDuration(cardListAnimDuration)
            .setStartDelay(animDelay).interpolator = LinearInterpolator()

        scanningHeaderDescription.animate()
            .alpha(1f)
            .setDuration(cardListAnimDuration)
            .setStartDelay(animDelay).interpolator = LinearInterpolator()

        recyclerView.animate()
            .translationY(0f)
            .setDuration(backgroundTextAnimDuration)
            .setStartDelay(animDelay)
            .setInterpolator(LinearOutSlowInInterpolator())
            .withEndAction { onEntryAnimationEnd() }
    }

    /**
     * Shows the items held during the animation. With more than two items, for example three,
     * focus moves to the header and it is announced for accessibility. With two or fewer, focus is
     * left where it is.
     */
    private fun onEntryAnimationEnd() {
        adapterReady = true
        adapter.refreshItems()
        if (adapter.itemCount > 2) {
            headerContainer.requestFocus()
            headerContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }
}
