package cardreader.state

import app.reader.transport.BluetoothTransport
import bluetooth.ScanSession
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observable

/**
 * The driver of a Mirivo V3 reader. It speaks to the reader as the V2 driver does, over the
 * transport built for it (with the big MTU the V3 reader's bluetooth link asks for).
 */
internal class PaymentStateMachine2(
    connection: ScanSession,
    name: String,
    color: ReaderColor,
    userConfigState: Observable<UserConfig?>,
    transport: BluetoothTransport,
) : ReaderStateMachine(connection, name, color, userConfigState, transport, ReaderModel.MirivoV3)
