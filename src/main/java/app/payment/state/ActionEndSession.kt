package app.payment.state

import cardreader.CardReaderInfo
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo
import com.torlatro.sdk.feature.cardreader.readers.core.Reader
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.ReadersManager
import readers.ReadersManager.ManagerState
import state.observable.Observer

/**
 * Keeps the pinpad built into the device among the manager's readers: whenever a signed-in user
 * has readers listed without it (or none at all), it is saved with a new reader from
 * [readerFactory]. The built-in reader has no capabilities of a removable reader, so the manager
 * never forgets or drops it.
 */
internal class ActionEndSession(
    private val readerInfo: ReaderInfo,
    private val readersManager: ReadersManager,
    private val readerFactory: () -> Reader,
) : Observer<ManagerState> {

    private val info = CardReaderInfo(
        model = ReaderModel.MirivoTouchV1,
        name = readerInfo.name,
        color = ReaderColor.Unknown,
        serial = "",
        capabilities = ReaderFeatures.fromFlags(0L),
        software = ReaderSoftwareInfo(0L, "", ""),
    )

    override fun onChanged(state: ManagerState) {
        val listed = when (state) {
            is ManagerState.EmptyState -> false
            is ManagerState.HasReadersState -> state.observers.containsKey(readerInfo.tag)
            else -> true
        }
        if (!listed) {
            readersManager.dispatch(ReadersManager.ManagerAction.SaveAction(readerInfo.tag, info, readerFactory()))
        }
    }
}
