/*
 * Builds a reader's command handler by branching on its model. Each of the three bluetooth models
 * gets a peripheral connection for tag. V3 and V2 also get a transport built from that connection,
 * ReaderTransportUtil and the payment feature. The touch model takes no connection. The when has
 * no else branch, so a new ReaderModel constant stops this from compiling until it is handled
 * here.
 */
package reader

import app.payment.state.CardReaderFactory
import app.reader.transport.BluetoothTransport
import app.reader.transport2.ReaderTransportUtil
import app.usb.UsbManager2
import bluetooth.BluetoothManager
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.state.BluetoothCardReader
import cardreader.state.PaymentStateMachine2
import cardreader.state.ReaderStateMachine
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observable

/**
 * The driver of the paired reader stored under [tag] (its bluetooth address), picked by the
 * reader's model: the connection is built as in pairing, and the built-in pinpad comes from
 * [cardReaders].
 */
internal fun CommandHandler.Companion.create(
    cardReaders: CardReaderFactory,
    bluetooth: BluetoothManager,
    tag: String,
    info: CardReaderInfo,
    userConfigState: Observable<UserConfig?>,
    usbManager: UsbManager2,
    transactionsManager: PaymentFeature,
): CommandHandler =
    when (info.model) {
        ReaderModel.MirivoV3 -> {
            // V3 and V2 both pass 2 where V1 passes 1, and only V3 passes the extra true.
            val connection = bluetooth.peripheral(tag, 2, true)
            val transport = BluetoothTransport.create(
                connection,
                ReaderTransportUtil.create(usbManager, info.name, info.serial.ifEmpty { null }),
                transactionsManager,
            )
            // V3 and V2 share the connection and transport setup. They differ only in the
            // peripheral call and the state machine class.
            PaymentStateMachine2(connection, info.name, info.color, userConfigState, transport)
        }

        ReaderModel.MirivoV2 -> {
            val connection = bluetooth.peripheral(tag, 2)
            val transport = BluetoothTransport.create(
                connection,
                ReaderTransportUtil.create(usbManager, info.name, info.serial.ifEmpty { null }),
                transactionsManager,
            )
            ReaderStateMachine(connection, info.name, info.color, userConfigState, transport)
        }

        // V1 gets neither a transport nor the user config, only its connection and name.
        ReaderModel.MirivoV1 -> BluetoothCardReader(bluetooth.peripheral(tag, 1), info.name)

        // tag and info are not used here, so the factory alone decides which reader is returned.
        ReaderModel.MirivoTouchV1 -> cardReaders.createReader()
    }
