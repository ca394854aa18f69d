/*
 * Drives direct pairing from a view model shared across the activity. Once its view exists, it
 * subscribes to the state stream and asks the view model to start direct pairing. A
 * model-selection state auto-selects a model that has a powered-on reader. A reader-list state
 * mounts a child list fragment once, and an invalid state ends the host feature.
 */
package app.cardreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import app.livedata.toLiveData
import app.readers.settings.ReadersSettingsViewModel
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import navigation.BaseFeatureFragment

class ConnectionSelectionFragment : BaseFeatureFragment() {
    private fun navigateBack() {
        featureHost.finish()
    }

    private val viewModel: PairViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.connectionSelection, container, false)
    }

    private val stateObserver = androidx.lifecycle.Observer<ReadersSettingsViewModel.State> { state ->
        onStateChanged(state)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to the view lifecycle, so it is detached when the view is destroyed
        // and attached again with a new view.
        viewModel.state.toLiveData().observe(this.viewLifecycleOwner, stateObserver)
        // This runs on every view creation, so a recreated view starts direct pairing again.
        viewModel.submitDirectPair()
        // The callback is registered disabled and bound to the view lifecycle. While it stays
        // disabled, back presses go to other handlers.
        requireActivity().onBackPressedDispatcher.addCallback(this.viewLifecycleOwner, false) {
            featureHost.finish()
        }
    }

    private fun onStateChanged(state: ReadersSettingsViewModel.State) {
        when (state) {
            is ReadersSettingsViewModel.State.SelectModel -> selectReader(state)
            is ReadersSettingsViewModel.State.Readers -> showReaderList()
            is ReadersSettingsViewModel.State.Invalid -> navigateBack()
            else -> {
            }
        }
    }

    private fun showReaderList() {
        // The class name doubles as the tag. Repeated reader-list states therefore leave an
        // existing child fragment in place instead of replacing it.
        if (childFragmentManager.findFragmentByTag(ReaderListFragment::class.java.canonicalName) == null) {
            childFragmentManager.beginTransaction()
                .replace(
                    IdResources.readerListContainer,
                    ReaderListFragment.newInstance(),
                    ReaderListFragment::class.java.canonicalName
                )
                .commit()
        }
    }

    // Selects the first reader that is reported as powered on
    private fun selectReader(state: ReadersSettingsViewModel.State.SelectModel) {
        // Does nothing if no reader is powered on, including when the list is
        // empty.
        state.availableModels.firstOrNull { models -> models.detected.any { it.isPowerOn } }?.apply {
            viewModel.dispatch(ReadersSettingsViewModel.Intent.SelectModel(readerModel))
        }
    }
}
