/*
 * Shows the pairing progress of a card reader by observing the activity-scoped view model and
 * switching between three view groups: connecting, finalizing and stop-advertising. Each switch
 * ends any running transition on the content root and animates the visibility change with a
 * transition inflated once in onCreate. When the host reports a shared-element entry through
 * onTransitionFrom, state changes are parked in pendingAction and run by the transition listener
 * when the entry ends or is cancelled. Every state also calls bindReader, which sets transition
 * names from the device address and then releases the enter transition that onViewCreated
 * postponed for up to one second.
 */
package app.cardreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import accessibility.announce
import accessibility.getAccessibilityManager
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import cardreader.ui.impl.R
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.concurrent.TimeUnit
import ui.reader.style.ReaderStyleMapper

/**
 * The host uses sharedElementNames, onTransitionFrom and prepareTransitionTo to set up
 * shared-element moves between this screen and its neighbours.
 */
class ReaderConnectFragment : Fragment(), ReaderTransitionHost {
    /**
     * The model is scoped to the activity, so it outlives this fragment's view and is shared with
     * other fragments of the same activity.
     */
    private val viewModel: PairViewModel by activityViewModels()

    // хранилище для view, чтобы не дёргать findViewById снова и снова
    private lateinit var contentRoot: ConstraintLayout
    private lateinit var readerImage: ImageView
    private lateinit var connectingGroup: Group
    private lateinit var finalizingGroup: Group
    private lateinit var stopAdvertiseGroup: Group
    private lateinit var doneButton: Button
    private lateinit var animatedBackground: View
    private lateinit var toolbar: Toolbar

    // заранее заинфленные transition
    private lateinit var connectingTransition: Transition
    private lateinit var finalizingTransition: Transition
    private lateinit var finalizingReverseTransition: Transition
    private lateinit var stopAdvertiseTransition: Transition

    // флаг — сейчас у нас шаред-элемент входит. Пока он не завершен — откладываем действия в Pending.
    private var sharedElementEntering = false
    /**
     * Holds only the latest deferred action: a newer state that arrives during the entry
     * overwrites an older one, so only the last one is shown.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Names are added by every bindReader call and never removed; being a set, repeated states for
     * the same address add nothing.
     */
    private val transitionNames = mutableSetOf<String>()

    // имена шареных вьюх этого экрана
    override val sharedElementNames: Set<String> get() = transitionNames

    // Callback чтобы дождаться заверешния шаред элемента, только потом выполнить отложеный код
    private val transitionListener = object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            finishTransition()
        }

        override fun onTransitionCancel(transition: Transition) {
            super.onTransitionCancel(transition)
            finishTransition()
        }

        // The pending action runs while sharedElementEntering is still true, which is harmless
        // because the show methods do not check the flag; the flag is cleared last.
        private fun finishTransition() {
            animatedBackground.visibility = View.INVISIBLE
            pendingAction?.invoke()
            pendingAction = null
            sharedElementEntering = false
        }
    }

    // Определяем transition в зависимости от того откуда пришел
    override fun onTransitionFrom(origin: Class<out Fragment>) {
        super.onTransitionFrom(origin)

        // при переходе из ReaderScanningFragment шаред-элементы не настраиваем
        if (origin == ReaderScanningFragment::class.java) return

        val t = TransitionInflater.from(requireContext())
        // Only entry from the scan screen uses the reader image transition; every other origin
        // gets the common shared-element set. In both cases the listener is attached so the
        // deferred action runs.
        if (origin == ReaderScanFragment::class.java) {
            sharedElementEnterTransition = t.inflateTransition(R.transition.reader_img_connect)!!
                .addListener(transitionListener)
        } else {
            sharedElementEnterTransition = t.inflateTransition(R.transition.common_shared_elements)!!
                .addListener(transitionListener)
        }

        // помечаем, что сейчас выполняется шаред-вход
        sharedElementEntering = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val t = TransitionInflater.from(requireContext())
        // These transitions are inflated once and reused on every state change; the non-null
        // assertions throw if inflation returns null.
        connectingTransition = t.inflateTransition(R.transition.reader_connect)!!
        finalizingTransition = t.inflateTransition(R.transition.reader_finalize)!!
        finalizingReverseTransition = t.inflateTransition(R.transition.reader_finalize_revers)!!
        stopAdvertiseTransition = t.inflateTransition(R.transition.reader_stop_advertize)!!
        // Unlike the four above, the exit transition is assigned without an assertion, so a null
        // result is allowed.
        exitTransition = t.inflateTransition(R.transition.reader_exit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_reader_connect, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // откладываем вход до привязки ридера, но не дольше чем на 1 секунду
        postponeEnterTransition(1, TimeUnit.SECONDS)

        // The lateinit views are set here, so the listener and the show methods throw if they run
        // before onViewCreated.
        contentRoot = view.findViewById(R.id.content_root)
        readerImage = view.findViewById(R.id.reader_image)
        connectingGroup = view.findViewById(R.id.connecting_group)
        finalizingGroup = view.findViewById(R.id.finalizing_group)
        stopAdvertiseGroup = view.findViewById(R.id.stop_advertize_group)
        doneButton = view.findViewById(R.id.reader_scan_done)
        animatedBackground = view.findViewById(R.id.animated_background)
        toolbar = view.findViewById(R.id.toolbarLayout)

        toolbar.setNavigationOnClickListener { onToolbarNavigate(it) }

        // начально все спрятали, показываем в диспатч
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE

        doneButton.setOnClickListener { onDoneClicked(it) }

        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, and the
        // latest state is delivered again when the view is recreated.
        viewModel.state.toLiveData().observe(viewLifecycleOwner) { state ->
            dispatchState(state)
        }
    }

    /**
     * Any other state is ignored and leaves whichever group is currently visible unchanged.
     */
    private fun dispatchState(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.Bonding -> handleConnectingState(state)
            is ReadersSettingsViewModel.State.FinalizingBonding -> handleFinalizingState(state)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> handleStopAdvertiseState(state)
            else -> Unit
        }
    }

    private fun handleStopAdvertiseState(state: ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
        if (!sharedElementEntering) {
            showStopAdvertise()
        } else pendingAction = {
            showStopAdvertise()
        }
        // The binding happens at once even when the group change is deferred, so the transition
        // names and image are set before the postponed entry starts.
        bindReader(state.device.address, state.model, state.device.color)
    }

    private fun handleConnectingState(state: ReadersSettingsViewModel.State.Bonding) {
        if (!sharedElementEntering) {
            showConnecting()
        } else pendingAction = {
            showConnecting()
        }
        bindReader(state.device.address, state.model, state.device.color)
    }

    private fun handleFinalizingState(state: ReadersSettingsViewModel.State.FinalizingBonding) {
        // A direct switch uses the forward finalize transition; one deferred until after a
        // shared-element entry uses the reverse transition.
        if (!sharedElementEntering) {
            showFinalizing(false)
        } else pendingAction = {
            showFinalizing(true)
        }
        bindReader(state.device.address, state.model, state.device.color)
    }


    private fun onToolbarNavigate(view: View) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.onBackPressed()
    }

    private fun onDoneClicked(view: View) {
        viewModel.dispatch(ReadersSettingsViewModel.Intent.Continue)
    }

    private fun showStopAdvertise() {
        // Ending running transitions first means the new one starts from settled views, and
        // beginDelayedTransition then animates the visibility changes below.
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(
            contentRoot,
            stopAdvertiseTransition
        )
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.VISIBLE
        // The done button is enabled only in this state; in the other two it is disabled, so
        // Continue can be dispatched only from here.
        doneButton.isEnabled = true
        requireContext().getAccessibilityManager().announce(getString(R.string.device_sync_finished))
        applyGroupConstraints()
    }

    private fun showConnecting() {
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(
            contentRoot,
            connectingTransition
        )
        connectingGroup.visibility = View.VISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        requireContext().getAccessibilityManager().announce(getString(R.string.device_connecting))
        applyGroupConstraints()
    }

    private fun showFinalizing(revers: Boolean) {
        // revers is true only on the deferred path in handleFinalizingState.
        val transition = if (revers) finalizingReverseTransition else finalizingTransition
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(
            contentRoot,
            transition
        )
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.VISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        requireContext().getAccessibilityManager().announce(getString(R.string.device_registering))
        applyGroupConstraints()
    }

    private fun bindReader(macId: String, model: ReaderModel, color: ReaderColor) {
        val style = ReaderStyleMapper.styleFor(model, color)
        // Both names include the device address. For example, address X yields readerImage-X on
        // the image and readerItemContainer-X on the background view.
        val imageName = "readerImage-$macId"
        val containerName = "readerItemContainer-$macId"
        ViewCompat.setTransitionName(readerImage, imageName)
        ViewCompat.setTransitionName(animatedBackground, containerName)
        transitionNames.add(imageName)
        transitionNames.add(containerName)
        toolbar.setTitle(style.textRes)
        readerImage.setImageResource(style.iconRes)
        // Posting waits until the image view has processed the new resource before the postponed
        // entry is released. If no state arrives, the one-second timeout starts the entry anyway.
        readerImage.post { startEnterTransition() }
    }

    private fun startEnterTransition() {
        startPostponedEnterTransition()
    }

    private fun applyGroupConstraints() {
        // Setting a group's visibility makes it apply that visibility to its views.
        connectingGroup.visibility = connectingGroup.visibility
        finalizingGroup.visibility = finalizingGroup.visibility
        stopAdvertiseGroup.visibility = stopAdvertiseGroup.visibility
    }

    /**
     * The animated background is hidden before leaving, just as it is at the end of a
     * shared-element entry.
     */
    override fun prepareTransitionTo(destination: Class<out Fragment>) {
        super.prepareTransitionTo(destination)
        animatedBackground.visibility = View.INVISIBLE
    }

    companion object Factory {
        /**
         * Takes no arguments, because all screen data comes from the shared view model.
         */
        fun create(): Fragment = ReaderConnectFragment()
    }
}
