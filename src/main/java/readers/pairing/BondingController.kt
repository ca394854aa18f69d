/*
 * Declares how a reader is bonded: callers dispatch BondingAction values and observe BondingState.
 * That state can end in DoneState with a tag and reader info, or in FailedState carrying a
 * BondingError. The companion factory picks a bonder class by ReaderModel and hands it what it
 * needs to reach the reader. For ReaderBonderV3 and ReaderBonder2, the connection and state
 * machine are built inside a lambda given to the bonder. The ReaderBonder branch opens its
 * connection at once.
 */
package readers.pairing

import app.reader.transport.BluetoothTransport
import app.reader.transport2.ReaderTransportUtil
import app.storage.KeyStorage
import app.usb.UsbManager2
import bluetooth.BluetoothManager2
import cardreader.CardReaderInfo
import cardreader.state.PaymentStateMachine2
import cardreader.state.ReaderBonder
import cardreader.state.ReaderBonder2
import cardreader.state.ReaderBonderV3
import cardreader.state.ReaderStateMachine
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.ReadersManager
import readers.readers
import state.observable.Observable
import ui.EventsLoop

interface BondingController {
    val state: Observable<BondingState>

    fun dispatch(action: BondingAction)

    sealed class BondingAction {
        object StartAction : BondingAction() {
            override fun toString(): String = "Start"
        }

        object StopAction : BondingAction() {
            override fun toString(): String = "Stop"
        }

        object ConfirmCodeAction : BondingAction() {
            override fun toString(): String = "ConfirmCode"
        }

        object ContinueBondingAction : BondingAction() {
            override fun toString(): String = "ContinueBonding"
        }
    }

    /**
     * Only some states override toString. IdleState and ConnectedState fall back to the default
     * object text, and the two code states print only their names, without the code value.
     */
    sealed class BondingState {
        object IdleState : BondingState()

        class ConfirmCodeState(
            val code: Int,
        ) : BondingState() {
            override fun toString(): String = "ConfirmCode"
        }

        class ConfirmCodeOnReaderState(
            val code: Int,
        ) : BondingState() {
            override fun toString(): String = "ConfirmCodeOnReader"
        }

        object ConnectedState : BondingState()

        object FinalizingState : BondingState() {
            override fun toString(): String = "Finalizing"
        }

        class DoneState(
            val tag: String,
            val info: CardReaderInfo,
        ) : BondingState() {
            override fun toString(): String = "Done"
        }

        /**
         * Prints the error inside brackets, for example Failed[TransportError].
         */
        class FailedState(
            val error: BondingError,
        ) : BondingState() {
            override fun toString(): String = "Failed[$error]"
        }
    }

    /**
     * AnalyticsPairingTracker maps every constant here in an exhaustive when, so a new constant
     * also needs a label there.
     */
    enum class BondingError {
        Cancelled,
        Failed,
        TransportError,
        InvalidHardware,
        CodeRejected,
        ConfirmCodeTimeout,
        InvalidPublicKey,
        InvalidNonce,
        NoEncryption,
    }

    companion object BondingControllerFactory {
        fun create(
            bluetooth: BluetoothManager2,
            manager: ReadersManager,
            keyStorage: KeyStorage,
            model: ReaderModel,
            name: String,
            address: String,
            color: ReaderColor,
            userConfigState: Observable<UserConfig?>,
            usbManager: UsbManager2,
            transactionsManager: PaymentFeature,
        ): BondingController =
            when (model) {
                // The when covers every ReaderModel constant without an else, so a new model needs
                // a branch here.
                ReaderModel.MirivoV3 -> {
                    // Created once per create call, outside the lambda, so every connection the
                    // bonder builds shares this transport util.
                    val transportUtil = ReaderTransportUtil.create(usbManager, name, null)

                    ReaderBonderV3(
                        manager,
                        keyStorage,
                        EventsLoop.readers,
                        address,
                        {
                            // Runs only when the bonder invokes the lambda. Each invocation calls
                            // bluetooth.peripheral again and builds a new transport and state
                            // machine around the result.
                            val connection = bluetooth.peripheral(address, 2, true)
                            val transport =
                                BluetoothTransport.create(
                                    connection,
                                    transportUtil,
                                    transactionsManager,
                                )

                            PaymentStateMachine2(connection, name, color, userConfigState, transport)
                        },
                    )
                }

                // Same wiring as the branch above, except that peripheral gets no third argument
                // and ReaderStateMachine replaces PaymentStateMachine2.
                ReaderModel.MirivoV2 -> {
                    val transportUtil = ReaderTransportUtil.create(usbManager, name, null)

                    ReaderBonder2(
                        manager,
                        keyStorage,
                        EventsLoop.readers,
                        address,
                        {
                            val connection = bluetooth.peripheral(address, 2)
                            val transport =
                                BluetoothTransport.create(
                                    connection,
                                    transportUtil,
                                    transactionsManager,
                                )

                            ReaderStateMachine(connection, name, color, userConfigState, transport)
                        },
                    )
                }

                ReaderModel.MirivoV1 -> {
                    // Here the connection is made immediately at create time, and the keyStorage,
                    // color, userConfigState, usbManager and transactionsManager arguments go
                    // unused.
                    val connection = bluetooth.peripheral(address, 1)

                    ReaderBonder(bluetooth, connection, name, manager)
                }

                // This model has no bonder. Passing it throws AssertionError, so callers must keep
                // it out of create.
                ReaderModel.MirivoTouchV1,
                -> throw AssertionError("Not supported reader")
            }
    }
}
