/*
 * Wraps one ScanController per start for a single model. Calling start builds a controller through
 * the factory and moves the state from Idle to Detected; the mutate hook then observes that
 * controller and submits its start action. Each scanning emission copies its device list into a
 * new Detected state. Calling stop returns the state to Idle, and the hook detaches the observer
 * and submits a stop action to the old controller.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.ReaderModelPickerScanner.State
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

class ReaderModelScanner(
    override val model: ReaderModel,
    private val eventsLoop: EventsLoop,
    readerScannerFactory: (ReaderModel) -> ScanController,
    initialState: State = State.IdleState
) : ReaderModelPickerScanner {

    private val readerScannerFactory = readerScannerFactory

    override val state: MutableState<State> =
        MutableState.create(initialState, this::mutate)

    private fun mutate(old: State, newState: State) {
        // On entering Detected, the observer is attached before the start action is submitted to
        // the new controller.
        if (old !is State.DetectedState && newState is State.DetectedState) {
            newState.readerScanner.state.observe(stateListener, eventsLoop)
            newState.readerScanner.submit(ScanController.ScanAction.StartAction)
        }
        // This acts only on the controller held by the old state, so a stop from Idle has no
        // effect on any controller.
        if (old is State.DetectedState && newState !is State.DetectedState) {
            with(old as State.DetectedState) {
                readerScanner.state.removeObserver(stateListener)
                readerScanner.submit(ScanController.ScanAction.StopAction)
            }
        }
    }

    private val stateListener = Observer<ScanController.ScanState> { scanState ->
        if (scanState is ScanController.ScanState.ScanningState) {
            // A scan state that arrives after stop finds Idle and returns it unchanged. Otherwise,
            // the device list is replaced as a whole while the model and controller are kept.
            state.update { oldState ->
                if (oldState is State.DetectedState) {
                    State.DetectedState(
                        oldState.model,
                        scanState.devices,
                        oldState.readerScanner
                    )
                } else oldState
            }
        }
    }

    /**
     * Each start creates a new controller; a second start without a stop in between throws
     * AssertionError.
     */
    override fun start() {
        state.update { state ->
            when (state) {
                is State.IdleState -> {
                    val readerScanner = readerScannerFactory(model)
                    State.DetectedState(model, emptyList(), readerScanner)
                }
                else -> throw AssertionError("Should stop before starting again")
            }
        }
    }

    override fun stop() {
        state.update { State.IdleState }
    }
}
