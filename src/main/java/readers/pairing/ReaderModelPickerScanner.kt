/*
 * Defines the per-model scanner that the picker starts and stops while offering models; its
 * observable state reports the devices detected for that model.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observable

interface ReaderModelPickerScanner {
    sealed class State {

        object IdleState : State()
        class DetectedState(
            val model: ReaderModel,
            val detected: List<Device>,
            val readerScanner: ScanController,
        ) : State()
    }

    val model: ReaderModel
    val state: Observable<State>
    fun start()
    fun stop()
}
