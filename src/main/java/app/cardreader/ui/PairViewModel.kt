/*
 * Wraps ReadersSettingsViewModel in an androidx ViewModel so the pairing state survives
 * configuration changes, forwarding its state and dispatch unchanged. submitDirectPair sends Start
 * once, and onCleared sends Stop.
 */
package app.cardreader.ui

import androidx.lifecycle.ViewModel
import app.mvi.StateIntentStore
import app.readers.settings.ReadersSettingsViewModel
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import readers.pairing.DirectPairData

class PairViewModel: ViewModel(), StateIntentStore<ReadersSettingsViewModel.State, ReadersSettingsViewModel.Intent> {

    /**
     * Ensures Start is dispatched at most once. For example, a first call with null starts the
     * plain flow, and a later call with data switches to direct pairing.
     */
    private var pairRequested = false

    private val processor = ReadersSettingsViewModel(CardReaderFeature.payments.readerService)
    override val state = processor.state
    override fun dispatch(intent: ReadersSettingsViewModel.Intent) {
        processor.dispatch(intent)
    }
  
  //app link submission  
  fun submitDirectPair(directPair: DirectPairData? = null) {
    when (pairRequested) {
      true -> {
        // already requested once: only forward a new direct pair
        if (directPair != null) {
            val intent = ReadersSettingsViewModel.Intent.SwitchToDirectPair(directPair)
            processor.dispatch(intent)
        }
      }
      false -> {
          pairRequested = true
          // The settings view model starts with or without direct pair data.
          processor.dispatch(ReadersSettingsViewModel.Intent.Start(directPair))
      }
    }
  }

  public override fun onCleared() {
      super.onCleared()
      // Stop is sent when the owning activity is finished for good, ending the processor's pairing
      // work.
      processor.dispatch(ReadersSettingsViewModel.Intent.Stop)
  }
}
