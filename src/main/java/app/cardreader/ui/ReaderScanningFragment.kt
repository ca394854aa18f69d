/*
 * Shows the scanning screen of direct pairing and turns its state changes into bonding. Views are
 * looked up in onViewCreated before the state observer is attached, since the render step writes
 * to them. Each scanning state is styled from its model and pair color, shown with the pair code,
 * and matched against scanned devices by that code. A powered-on match triggers a bond request,
 * while a powered-off one shows a hint and records an analytics event. A timer tied to the view
 * reports failure if scanning runs too long.
 */
package app.cardreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import app.tracking.ReaderEventTracker
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import ui.reader.style.ReaderStyleMapper

internal class ReaderScanningFragment : Fragment(), ReaderTransitionHost {
    /**
     * These are assigned in onViewCreated, and reading them before then throws.
     */
    private lateinit var readerImage: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var subTitle: TextView
    private lateinit var powerOnText: TextView

    override val sharedElementNames = mutableSetOf<String>()

    companion object {
        fun createInstance(): Fragment = ReaderScanningFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private val viewModel: PairViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.readerScanning, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val stateObserver = androidx.lifecycle.Observer<ReadersSettingsViewModel.State> { state ->
        onStateChanged(state)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setNavigationOnClickListener {
            // activity is null once the fragment is detached, and in that case the click does
            // nothing.
            activity?.onBackPressed()
        }
        readerImage = view.findViewById(IdResources.readerImage)
        subTitle = view.findViewById(IdResources.subTitle)
        powerOnText = view.findViewById(IdResources.powerOnText)
        viewModel.state.toLiveData().observe(this.viewLifecycleOwner, stateObserver)
        // Give up scanning after 30 seconds
        viewLifecycleOwner.lifecycleScope.launch {
            // 30 seconds is 30000 ms. The job is cancelled when the view is destroyed and starts
            // over with a new view. Otherwise the failure is dispatched whatever state has been
            // reached meanwhile.
            delay(TimeUnit.SECONDS.toMillis(30))
            viewModel.dispatch(ReadersSettingsViewModel.Intent.DirectPairFailed)
        }
    }

    private fun onStateChanged(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.DirectPairScanning -> renderState(state)
            else -> Unit
        }
    }

    private fun renderState(state: ReadersSettingsViewModel.State.DirectPairScanning) {
        val style = ReaderStyleMapper.styleFor(state.model, state.directPair.getColor())
        toolbar.setTitle(style.textRes)
        readerImage.setImageResource(style.iconRes)
        subTitle.text = state.directPair.code
        // Only a device whose code equals the pair code counts. With no match, the power hint
        // keeps its current visibility.
        state.devices.firstOrNull { it.code == state.directPair.code }
            ?.let {
                if (it.isPowerOn) {
                    powerOnText.visibility = View.INVISIBLE
                    // Every scanning state that finds the device powered on dispatches another
                    // bond request, and every powered-off one records another event.
                    viewModel.dispatch(ReadersSettingsViewModel.Intent.BondDevice(it.address))
                } else {
                    powerOnText.visibility = View.VISIBLE
                    postEvent(ReaderEventTracker.ReaderEvent.ViewedDirectPairPoweredOff(state.directPair))
                }
            }
    }

    private fun postEvent(event: ReaderEventTracker.ReaderEvent) {
        CardReaderFeature.instance.analytics.track(event)
    }
}
