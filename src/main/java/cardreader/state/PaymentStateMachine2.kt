package cardreader.state

import app.reader.transport.BluetoothTransport
import bluetooth.ScanSession
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.readers
import state.observable.Observable
import ui.EventsLoop

/**
 * The driver of a Mirivo V3 reader. It speaks to the reader as the V2 driver does, over the
 * transport built for it or else over the V3 reader's own bluetooth link.
 */
internal class PaymentStateMachine2(
    connection: ScanSession,
    name: String,
    color: ReaderColor,
    userConfigState: Observable<UserConfig?>,
    transport: BluetoothTransport,
) : ReaderStateMachine(
    connection,
    name,
    color,
    userConfigState,
    transport,
    ReaderModel.MirivoV3,
    EventsLoop.readers,
    BluetoothLink.v3(name, connection, EventsLoop.readers),
)
