/*
 * Shows the paired card readers and keeps the list in step with the view model shared with the
 * host activity. On view creation the fragment builds the adapter and starts a collector. The
 * collector turns each Readers state into sorted ReaderInfo rows and pushes them to the adapter
 * only when they differ. It also reports the first list to analytics and announces rows for
 * accessibility. When the state carries direct-pair data, the same collector may open a
 * non-cancelable dialog, and the chosen button is sent back to the view model as a forget or reset
 * intent.
 */
package app.cardreader.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.ui.components.modal.OttoDialogComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.R
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import ui.reader.style.ReaderStyleMapper
import app.readers.settings.ReadersSettingsViewModel
import app.reader.connection.ConnectionType
import app.tracking.ReaderEventTracker.ReaderEvent
import readers.pairing.DirectPairData
import readers.pairing.PairingType
import state.observable.asFlow
import asn1.CardReaderState
import cardreader.ReaderOperation
import cardreader.ReaderSession
import cardreader.BatteryState
import java.util.concurrent.TimeUnit

internal class PairedReadersFragment : Fragment() {

    /**
     * activityViewModels gives this fragment the same instance as the host activity, so intents
     * dispatched here and the state collected in listenReaders go through one object.
     */
    private val viewModel: PairViewModel by activityViewModels()
    /**
     * Last rows pushed to the adapter. listenReaders compares new rows against it to skip
     * redundant refreshes, and the direct-pair check reads its first entry.
     */
    private var readers: List<ReaderAdapter.ReaderInfo> = listOf()
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var adapter: ReaderAdapter
    private var accessibilityManager: AccessibilityManager? = null
    /**
     * Gate for announce. It is false after each view creation, so the first announcement request
     * only flips it and nothing is spoken.
     */
    private var announced: Boolean = false
    /**
     * One lazily created animated drawable shared by every busy row. Creating it calls
     * requireContext, so it must first be read while the fragment is attached.
     */
    private val batteryIcon: Lazy<AnimatedVectorDrawableCompat?> = lazy {
        AnimatedVectorDrawableCompat.create(this.requireContext(), R.drawable.reader_progress_animation)
    }

    // used for analytics
    private var onReadersChanged: ((List<CardReaderState>) -> Unit)? = { paired ->
        val event = ReaderEvent.ViewedReaderList(paired)
        CardReaderFeature.get().analytics.track(event)
        onReadersChanged = null
    }


    /**
     * Joins model name, reader name with its fixed prefix removed, connection state text and
     * battery description, separated by ", ", into one spoken line.
     */
    private fun announceItem(item: ReaderAdapter.ReaderInfo) {
        val announceItem = listOf(
            getString(item.readerModelName),
            item.readerName.removePrefix("zalsaVel "),
            getString(item.connectionStateDescription),
            item.batteryStateContentDescription
        ).joinToString(", ")
        announce(announceItem)
    }

    /**
     * Speaks only when the message is non-null and accessibility is enabled. A missing
     * AccessibilityManager counts as disabled.
     */
    private fun announce(message: String?) {
        message ?: return
        val accessibilityEnabled = accessibilityManager?.isEnabled == true
        if (!accessibilityEnabled) return
        // The first call after the view is created only enables later announcements
        if (!announced) {
            announced = true
            return
        }
        // An announcement event carries its spoken text in the event's text list, which the
        // manager then dispatches to enabled services.
        val event: AccessibilityEvent = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.text.add(message)
        accessibilityManager?.sendAccessibilityEvent(event)
    }

    /**
     * The %@ placeholder in battery_level is replaced by the level, and battery_status follows
     * after a comma. For example, level 42 puts 42 where %@ stood.
     */
    private fun batteryText(batteryState: BatteryState.Discharging): String {
        return getString(R.string.battery_level).replace("%@", batteryState.level.toString()) + ", " +
            getString(R.string.battery_status)
    }

    /**
     * Updating readers with a ReaderSession get the wired icon for Usb or Dock and the wireless
     * one for Bluetooth or not-yet-known (null) device info. Other updating readers and sleeping
     * readers get the wireless icon, and disconnected readers get none.
     */
    private fun statusIconFor(state: CardReaderState): Int? {
        return when (state) {
            is CardReaderState.CardReaderUpdating -> {
                when (val updateState = state.updateState) {
                    is ReaderSession -> when (updateState.deviceInfoFlow.value) {
                        null -> R.drawable.ic_reader_status_wireless
                        ConnectionType.Bluetooth -> R.drawable.ic_reader_status_wireless
                        ConnectionType.Usb -> R.drawable.ic_reader_status_wired
                        ConnectionType.Dock -> R.drawable.ic_reader_status_wired
                    }
                    else -> R.drawable.ic_reader_status_wireless
                }
            }
            is CardReaderState.SleepingState -> R.drawable.ic_reader_status_wireless
            is CardReaderState.DisconnectedState -> null
        }
    }

    /**
     * flatMapLatest cancels the previous inner flows whenever a new state arrives. flatMapMerge
     * maps every deviceInfoFlow emission back to the same state, so a connection-type change
     * rebuilds the rows, because statusIconFor reads deviceInfoFlow.value. Readers without a
     * ReaderSession, and an empty list, emit the state once.
     */
    private fun listenReaders() {
        viewModel.state
            .asFlow()
            .filterIsInstance<ReadersSettingsViewModel.State.Readers>()
            .flatMapLatest { state ->
                // re-emit the state whenever a reader's connection type changes
                if (state.readers.isEmpty()) flowOf(state) else state.readers.asFlow().flatMapMerge { reader ->
                    ((reader as? CardReaderState.CardReaderUpdating)?.updateState as? ReaderSession)
                        ?.deviceInfoFlow
                        ?.map { state }
                        ?: flowOf(state)
                }
            }
            .onEach { state ->
                val newReaders = state.readers
                    .asSequence()
                    .sortedBy { modelOrder(it) }
                    .sortedBy { it.reader.name }
                    .map { it.toListItem() }
                    .toList()
                // The rows come from two stable sorts, by model and then by name, so name is the
                // main key and modelOrder only breaks ties. Two readers both named A, one MirivoV1
                // and one MirivoV3, list MirivoV3 first.
                if (readers != newReaders) {
                    readers = newReaders
                    adapter.readers = newReaders
                    // The whole list is rebound because no per-item diff is computed.
                    adapter.notifyDataSetChanged()
                    // post defers starting the postponed enter transition until the RecyclerView
                    // has had a main-thread pass to handle the new data.
                    recyclerView.post {
                        startPostponedEnterTransition()
                    }
                    // used for analytics
                    onReadersChanged?.let { it(state.readers) }
                    // Every row is announced on each change. Because of the announced gate, the
                    // first row of the first list after view creation is not spoken.
                    readers.forEach { announceItem(it) }
                }
                // With at least one row, a dialog opens unless the direct pair is USB and its code
                // equals the first row's reader name. A USB code matching that name shows nothing,
                // while any other type or code offers to forget that row's tag.
                state.directPair?.let { direct ->
                    readers
                        .firstOrNull()
                        ?.takeIf { paired ->
                            direct.type != PairingType.USB || direct.code != paired.readerName
                        }
                        ?.let { currentlyPaired ->
                            showForgetReaderDialog(
                                currentlyPaired.tag,
                                direct.code,
                                direct
                            )
                        }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Builds one adapter row: style from model and color, state text and color, status icon, and
     * battery icon and text. Only updating readers get an animation or battery info.
     */
    private fun CardReaderState.toListItem(): ReaderAdapter.ReaderInfo {
        val style = ReaderStyleMapper.styleFor(reader.model, reader.color)
        val stateDescription = when (this) {
            is CardReaderState.DisconnectedState -> R.string.reader_state_not_connected
            is CardReaderState.SleepingState -> R.string.reader_state_sleeping
            is CardReaderState.CardReaderUpdating -> R.string.reader_state_updating
        }
        val stateColor = when (this) {
            is CardReaderState.DisconnectedState -> ContextCompat.getColor(requireContext(), R.color.reader_state_inactive)
            is CardReaderState.SleepingState -> ContextCompat.getColor(requireContext(), R.color.reader_state_inactive)
            is CardReaderState.CardReaderUpdating -> ContextCompat.getColor(requireContext(), R.color.reader_state_active)
        }
        // Busy readers, and readers that are Preparing, Connecting or Processing, get the shared
        // animated drawable. Ready, Idle and non-updating readers get none.
        val animation = if (this is CardReaderState.CardReaderUpdating) {
            if (isBusy) {
                batteryIcon.value
            } else {
                when (operation) {
                    is ReaderOperation.Ready, is ReaderOperation.Idle -> null
                    is ReaderOperation.Preparing, is ReaderOperation.Connecting, is ReaderOperation.Processing ->
                        batteryIcon.value
                }
            }
        } else {
            null
        }
        val statusIcon = statusIconFor(this)
        val batteryIconRes = if (this is CardReaderState.CardReaderUpdating) {
            when (val battery = batteryState) {
                is BatteryState.Charging -> R.drawable.ic_battery_charging
                is BatteryState.Unknown -> null
                is BatteryState.Discharging -> when {
                    // Each bound is exclusive. Levels 86 and up show full, 26 to 85 high, 11 to 25
                    // medium and 1 to 10 low, while 0 or below shows empty.
                    battery.level > 85 -> R.drawable.ic_battery_full
                    battery.level > 25 -> R.drawable.ic_battery_high
                    battery.level > 10 -> R.drawable.ic_battery_medium
                    battery.level > 0 -> R.drawable.ic_battery_low
                    else -> R.drawable.ic_battery_empty
                }
            }
        } else {
            null
        }
        val batteryText = if (this is CardReaderState.CardReaderUpdating) {
            when (val battery = batteryState) {
                is BatteryState.Charging -> getString(R.string.battery_charging)
                is BatteryState.Unknown -> null
                is BatteryState.Discharging -> batteryText(battery)
            }
        } else {
            null
        }
        // The arguments are positional, so their order must match the ReaderInfo constructor.
        return ReaderAdapter.ReaderInfo(
            tag,
            reader.name,
            style.iconRes,
            style.textRes,
            stateColor,
            stateDescription,
            statusIcon,
            batteryIconRes,
            animation,
            batteryText
        )
    }

    /**
     * Orders MirivoV3, then MirivoV2, then MirivoV1. For MirivoTouchV1, error throws
     * IllegalStateException, which ends the collection started in listenReaders.
     */
    private fun modelOrder(state: CardReaderState): Int {
        return when (state.reader.model) {
            ReaderModel.MirivoV3 -> 0
            ReaderModel.MirivoV2 -> 1
            ReaderModel.MirivoV1 -> 2
            ReaderModel.MirivoTouchV1 -> error("Should not appear in paired list")
        }
    }

    private fun onBackPressed(view: View) {
        activity?.onBackPressed()
    }

    private fun sendEvent(event: ReaderEvent) {
        CardReaderFeature.get().analytics.track(event)
    }

    /**
     * The primary button tracks the event and dispatches ForgetReader for the captured tag. The
     * secondary button tracks the event and dispatches ResetDirectPair. Any other or missing value
     * dispatches nothing, and every result ends with the stored result under the key being
     * cleared.
     */
    private fun registerForgetResultListener(forgetReaderTag: String, directPairData: DirectPairData) {
        // observe unpair events
        childFragmentManager.setFragmentResultListener(
            "ForgetReaderDialog:REQUEST_KEY",
            this@PairedReadersFragment
        ) { key, result ->
            result.getString("BUNDLE_KEY_CTA_CLICKED")?.let { value ->
                when (value) {
                    "BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED" -> {
                        sendEvent(ReaderEvent.ClickedConnectNewReader(directPairData))
                        viewModel.dispatch(ReadersSettingsViewModel.Intent.ForgetReader(forgetReaderTag))
                    }
                    "BUNDLE_KEY_RESULT_SECONDARY_CTA_CLICKED" -> {
                        sendEvent(ReaderEvent.ClickedKeepCurrentReader(directPairData))
                        viewModel.dispatch(ReadersSettingsViewModel.Intent.ResetDirectPair)
                    }
                }
            }
            childFragmentManager.clearFragmentResult("ForgetReaderDialog:REQUEST_KEY")
        }
    }

    private fun showForgetReaderDialog(
        forgetReaderTag: String,
        newReaderCode: String,
        directPairData: DirectPairData
    ) {
        // Allows at most one dialog. When the collector re-emits while a tagged dialog is
        // attached, nothing is registered, shown or tracked.
        if (childFragmentManager.findFragmentByTag("ForgetReaderDialog:TAG") != null) return
        // The listener is registered before showing, so this dialog's result reaches it.
        // Registering again under the same key replaces the older listener and its captured tag.
        registerForgetResultListener(forgetReaderTag, directPairData)
        // The dialog is not cancelable, so it closes only through a button. The request key links
        // the button result to the listener above.
        OttoDialogComponent.Builder(requireContext())
            .setRequestKey("ForgetReaderDialog:REQUEST_KEY")
            .setTitle(R.string.forget_reader_dialog_title)
            .setPrimaryButton(R.string.forget_reader_dialog_primary_action)
            .setDescription(getString(R.string.forget_reader_dialog_message, newReaderCode))
            .setSecondaryButton(R.string.forget_reader_dialog_secondary_action)
            .setCancelable(false)
            .build()
            .show(childFragmentManager, "ForgetReaderDialog:TAG")
        // Tracked only when the dialog is actually shown, because the early return above skips it.
        sendEvent(ReaderEvent.ViewedReaderAlreadyConnected(directPairData))
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_paired_readers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the shared animation without forcing the lazy to create it. The Lazy itself is
        // kept, so a recreated view reuses the same drawable.
        batteryIcon.takeIf { it.isInitialized() }?.value?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until listenReaders posts its first changed list, or at most
        // one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        recyclerView = view.findViewById(R.id.recycler_view)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed(it) }
        // The as? cast leaves the manager null if the service is unavailable, and announce then
        // does nothing.
        accessibilityManager = requireContext().getSystemService(
            Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        // Reset so the first announcement request for the new view is again swallowed.
        announced = false
        // Cleared with the old view, so the new view's collector fills the new adapter.
        readers = listOf()
        // Row callbacks become SelectReader intents on the shared view model.
        adapter = ReaderAdapter(layoutInflater) { intent -> viewModel.dispatch(
            ReadersSettingsViewModel.Intent.SelectReader(intent)
        )}
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // Must run after recyclerView and adapter are set, because the collector writes to both.
        // The collection is scoped to viewLifecycleOwner, so it stops with this view.
        listenReaders()
    }

    companion object {
        fun create(): Fragment = PairedReadersFragment()
    }
}
