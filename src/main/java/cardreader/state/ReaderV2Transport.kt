/*
 * Runs a reader's two-stage Bluetooth link (a PW connection first, then an RX connection) as one
 * state machine. Every event becomes an Action2: caller commands arrive through sendCommand, and
 * the two background reader threads report their own results. dispatch posts each action to the
 * events loop, and applyAction runs the pure reduce function under lock and stores its result in
 * mutableState. mutate is handed to MutableState.create and receives the old and new state. It
 * performs the side effects: starting reader threads, writing commands, arming a 10-second timeout
 * and closing handles, and it often dispatches a follow-up action. Transitions the reducers reject
 * throw InvalidTransition or AssertionError.
 */
package cardreader.state

import app.logging3.Logger as Logger2
import app.queue2.ByteSource
import app.storage.CipherWrapper
import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ManagedResource
import bluetooth.ReadableGattService
import bluetooth.ScanSession
import cardreader.state.PairingSession.ConnectedPeripheral
import cardreader.state.PairingSession.EncryptedConnected
import cardreader.state.PairingSession.PairingCommand
import cardreader.state.PairingSession.PairingState
import cardreader.state.PairingSession.PairingState.AwaitingPower
import cardreader.state.PairingSession.PairingState.CancellingConnectionAttempt
import cardreader.state.PairingSession.PairingState.ConnectedToPw
import cardreader.state.PairingSession.PairingState.ConnectedToRx
import cardreader.state.PairingSession.PairingState.ConnectingToPw
import cardreader.state.PairingSession.PairingState.ConnectingToRx
import cardreader.state.PairingSession.PairingState.Disconnected
import cardreader.state.PairingSession.PairingState.DisconnectingFromPw
import cardreader.state.PairingSession.PairingState.DisconnectingFromRx
import cardreader.state.PairingSession.PairingState.Encrypted
import cardreader.state.PairingSession.PairingState.NotSent
import cardreader.state.PairingSession.PairingState.Received
import cardreader.state.PairingSession.PairingState.Sent
import cardreader.state.PairingSession.PairingState.Timeout
import cardreader.state.PairingSession.PairingState.WakingUp
import cardreader.state.PairingSession.PwConnection
import cardreader.state.PairingSession.RxConnected
import cardreader.state.PairingSession.RxConnection
import device.Clock
import device.Services
import device.protocol.DecryptableResponse
import device.protocol.DecryptedResponse
import device.protocol.Packet
import device.protocol.PlainResponseContainer
import device.protocol.Response2
import device.protocol.ResponseReader
import java.io.IOException
import java.security.ProviderException
import java.util.concurrent.TimeUnit
import state.observable.MutableState
import state.observable.Observable
import readers.transport
import ui.EventsLoop
import ui.ThreadFactories

/**
 * tag names this transport's logger and reader threads, and it is the key under which command
 * timeouts are posted to and cancelled from eventsLoop. clock only stamps reader-thread names and
 * log ids.
 */
class ReaderV2Transport(
    private val tag: String,
    private val eventsLoop: EventsLoop = EventsLoop.transport,
    private val clock: Clock = Services.clock
): PairingSession {

    /**
     * Guards both posting actions in dispatch and applying them in applyAction. Reader threads
     * call applyAction directly, so their synchronous updates cannot interleave with updates run
     * by the loop.
     */
    private val lock = Any()

    private val logger = Logger2.MirivoReaderV2["Transport"][tag]

    /**
     * Thrown by reducers for actions the current state does not accept. As an AssertionError it is
     * an Error, not an Exception, so the catch (e: Exception) blocks in the reader threads do not
     * swallow it.
     */
    class InvalidTransition(state: PairingState, action: Action2):
        AssertionError("Action $action is not supported in state $state")

    /**
     * Only AwaitingPower starts a wake-up, storing the bytes to send in WakingUp. mutate then
     * writes those bytes to cnWriter and dispatches ListenForPw, which brings the state back to
     * AwaitingPower. ConnectingToRx and RxConnected ignore the request, and every other state
     * throws.
     */
    private fun reduceWakeUp(current: PairingState, action: Action2.WakeUp): PairingState {
        return when (current) {
            is AwaitingPower -> {
                WakingUp(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    cnValue = current.cnValue,
                    command = action.data
                )
            }
            is ConnectingToRx,
            is RxConnected -> current
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Only Disconnected starts a connection attempt. A connect command in any other state is
     * ignored, so a duplicate connect leaves the running attempt alone.
     */
    private fun reduceConnectToPw(current: PairingState, action: Action2.ConnectToPw): PairingState {
        return when (current) {
            is Disconnected -> ConnectingToPw(action.name, action.peripheral)
            else -> current
        }
    }

    /**
     * Result of runPowerReader opening the PW handles. If a Disconnect turned the state into
     * CancellingConnectionAttempt while the thread was opening them, the handles are routed into
     * DisconnectingFromPw so mutate closes them. In other states the state is unchanged, and
     * runPowerReader closes the handles itself when applyAction reports false.
     */
    private fun reduceConnectedToPw(current: PairingState, action: Action2.ConnectedToPw): PairingState {
        return when (current) {
            is ConnectingToPw -> {
                ConnectedToPw(
                    current.name,
                    current.peripheral,
                    PwConnection(action.pwReader, action.cnReader, action.cnWriter)
                )
            }
            is CancellingConnectionAttempt -> {
                DisconnectingFromPw(PwConnection(action.pwReader, action.cnReader, action.cnWriter))
            }
            else -> current
        }
    }

    /**
     * Result of runRxReader opening RX and TX. It is only accepted while ConnectingToRx; otherwise
     * runRxReader sees applyAction return false and closes both handles.
     */
    private fun reduceConnectedToRx(current: PairingState, action: Action2.ConnectedToRx): PairingState {
        return when (current) {
            is ConnectingToRx -> {
                ConnectedToRx(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    RxConnection(action.reader, action.writer)
                )
            }
            else -> current
        }
    }

    /**
     * Starts an orderly teardown, RX first and then PW. RxConnected is tested before
     * ConnectedPeripheral, so a state matching both closes its RX link first. States already
     * tearing down keep going, and any state not matched above goes straight to Disconnected.
     */
    private fun reduceDisconnect(current: PairingState, action: Action2.Disconnect): PairingState {
        return when (current) {
            is DisconnectingFromRx,
            is DisconnectingFromPw,
            is Disconnected -> current
            is RxConnected -> {
                DisconnectingFromRx(current.pwConnection, current.rxConnection)
            }
            is ConnectedPeripheral -> {
                DisconnectingFromPw(current.pwConnection)
            }
            is ConnectingToPw -> {
                // The PW thread is still opening handles. Its later ConnectedToPw turns this into
                // DisconnectingFromPw, and its final DisconnectFromPw turns it into Disconnected.
                CancellingConnectionAttempt
            }
            else -> {
                Disconnected
            }
        }
    }

    /**
     * Dispatched when runPowerReader finishes. States without an RX link end in Disconnected.
     * States with an RX link stay in RX teardown, and any other state throws.
     */
    private fun reduceDisconnectFromPw(current: PairingState, action: Action2.DisconnectFromPw): PairingState {
        return when (current) {
            is CancellingConnectionAttempt -> {
                Disconnected
            }
            is ConnectingToPw -> {
                Disconnected
            }
            is DisconnectingFromPw -> {
                Disconnected
            }
            is DisconnectingFromRx -> {
                // A null pwConnection records that the PW side is already gone.
                // reduceDisconnectFromRx then goes straight to Disconnected, and mutate's
                // DisconnectingFromRx branch accepts this self-transition only because
                // pwConnection is null.
                DisconnectingFromRx(null, current.rxConnection)
            }
            is RxConnected -> {
                DisconnectingFromRx(null, current.rxConnection)
            }
            is ConnectedPeripheral -> {
                Disconnected
            }
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Dispatched when runRxReader finishes. From ConnectingToRx, the RX open failed, so the state
     * falls back to ConnectedToPw and keeps the PW link. From RxConnected, the RX link ended by
     * itself, so the state proceeds to PW teardown, and mutate then also closes the RX handles
     * taken from the old state.
     */
    private fun reduceDisconnectFromRx(current: PairingState, action: Action2.DisconnectFromRx): PairingState {
        return when (current) {
            is ConnectingToRx -> {
                ConnectedToPw(current.name, current.peripheral, current.pwConnection)
            }
            is DisconnectingFromRx -> {
                if (current.pwConnection == null) {
                    Disconnected
                } else {
                    DisconnectingFromPw(current.pwConnection)
                }
            }
            is RxConnected -> {
                DisconnectingFromPw(current.pwConnection)
            }
            is ConnectedToPw,
            is Disconnected -> current
            else -> current
        }
    }

    /**
     * Dispatched by mutate when a Received reply does not match the pending command's sequence.
     * The identity check ensures the state still holds that exact response; if another Response
     * replaced it meanwhile, nothing changes. The result is Sent again with waitForResponse true,
     * so the command keeps waiting for its real reply without being rewritten.
     */
    private fun reduceListenFor(current: PairingState, action: Action2.ListenFor): PairingState {
        return when (current) {
            is AwaitingPower,
            is DisconnectingFromRx,
            is DisconnectingFromPw,
            is Disconnected -> current
            is Received -> {
                if (current.response === action.response) {
                    Sent(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection,
                        current.encryption,
                        action.command,
                        true
                    )
                } else {
                    current
                }
            }
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Follows a successful wake-up write and returns to AwaitingPower, carrying the stored cnValue
     * over.
     */
    private fun reduceListenForPw(current: PairingState, action: Action2.ListenForPw): PairingState {
        return when (current) {
            is WakingUp -> {
                AwaitingPower(current.name, current.peripheral, current.pwConnection, current.cnValue)
            }
            is DisconnectingFromRx,
            is DisconnectingFromPw,
            is Disconnected -> current
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * info is the single byte from a one-byte PW chunk. Byte '1' from ConnectedToPw or
     * AwaitingPower moves to ConnectingToRx, and mutate then starts the RX reader thread. Byte '0'
     * from ConnectedToPw moves to AwaitingPower with the cnValue read at connect time. Any other
     * byte, or any other state, is ignored.
     */
    private fun reducePowerInfo(current: PairingState, action: Action2.PowerInfo): PairingState {
        val data = action.info
        return if (data == '1'.toByte()) {
            when (current) {
                is ConnectedToPw -> {
                    ConnectingToRx(
                        current.name,
                        current.peripheral,
                        current.pwConnection
                    )
                }
                is AwaitingPower -> {
                    ConnectingToRx(
                        current.name,
                        current.peripheral,
                        current.pwConnection
                    )
                }
                else -> {
                    current
                }
            }
        } else if (data == '0'.toByte()) {
            if (current is ConnectedToPw) {
                AwaitingPower(current.name, current.peripheral, current.pwConnection, action.cnValue)
            } else {
                current
            }
        } else {
            current
        }
    }

    /**
     * Returns a finished exchange to the idle state: Encrypted when an encryption is held,
     * ConnectedToRx otherwise. mutate sends Ready(null) after Timeout or NotSent, Ready(command)
     * after writing a command that expects no reply, and Ready(response) after a Received.
     */
    private fun reduceReady(current: PairingState, action: Action2.Ready): PairingState {
        return when (current) {
            is Timeout -> {
                if (current.encryption == null) {
                    ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
                } else {
                    Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption)
                }
            }
            is NotSent -> {
                if (current.encryption == null) {
                    ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
                } else {
                    Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption)
                }
            }
            is Encrypted,
            is ConnectedToRx -> current
            is Sent -> {
                // The identity match keeps a Ready meant for an earlier command from ending a
                // newer Sent. A command that waits for a response must end through Received or
                // Timeout, never through Ready.
                if (action.command === current.command) {
                    if (current.waitForResponse) {
                        throw InvalidTransition(current, action)
                    }
                    if (current.encryption == null) {
                        ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
                    } else {
                        Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption)
                    }
                } else {
                    current
                }
            }
            is Received -> {
                // Here action.command carries the response packet mutate passed in. A Ready for an
                // older response leaves a newer Received in place.
                if (action.command === current.response) {
                    if (current.encryption == null) {
                        ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
                    } else {
                        Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption)
                    }
                } else {
                    current
                }
            }
            is AwaitingPower,
            is DisconnectingFromRx,
            is DisconnectingFromPw,
            is Disconnected -> current
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Starts a request from an idle state. mutate writes the command because the old state is
     * ConnectedToRx or Encrypted. A Received holding only an unsolicited notification may also
     * start one, and mutate writes it because that Received has no command. A Received that
     * answers a command throws. States where the RX link is not up, or is tearing down, drop the
     * request silently. Any state not listed throws InvalidTransition.
     */
    private fun reduceRequest(current: PairingState, action: Action2.Request): PairingState {
        return when (current) {
            is Encrypted -> {
                Sent(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    current.encryption,
                    action.command,
                    action.waitForResponse
                )
            }
            is ConnectedToRx -> {
                Sent(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    null,
                    action.command,
                    action.waitForResponse
                )
            }
            is Received -> {
                if (current.response.isNotification && current.command == null) {
                    Sent(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection,
                        current.encryption,
                        action.command,
                        action.waitForResponse
                    )
                } else {
                    throw InvalidTransition(current, action)
                }
            }
            is AwaitingPower,
            is DisconnectingFromRx,
            is DisconnectingFromPw,
            is Disconnected -> current
            is ConnectedToPw,
            is ConnectingToRx -> current
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Dispatched by mutate when writing the command threw IOException. NotSent keeps the command
     * so a late reply carrying its sequence can be detected. mutate then dispatches Ready(null) to
     * return to idle.
     */
    private fun reduceRequestFail(current: PairingState, action: Action2.RequestFail): PairingState {
        return when (current) {
            is Sent -> {
                NotSent(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    current.encryption,
                    current.command
                )
            }
            is AwaitingPower,
            is Disconnected,
            is DisconnectingFromRx,
            is DisconnectingFromPw -> current
            else -> throw InvalidTransition(current, action)
        }
    }

    /**
     * Validates each container read by runRxReader and matches its payload to the pending command.
     * Every failed check returns DisconnectingFromRx instead of throwing, so a bad container tears
     * down only the RX link and leaves the PW link up.
     */
    private fun reduceResponse(current: PairingState, action: Action2.Response): PairingState {
        return when (current) {
            is AwaitingPower,
            is DisconnectingFromRx,
            is DisconnectingFromPw -> current
            is Disconnected -> {
                current
            }
            is RxConnected -> {
                if (!action.response.isValid) {
                    logger.warn("Invalid CRC in received container")
                    return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                }

                if (action.response.status != 0) {
                    logger.warn("Unmanageable error received from peripheral ${action.response.status}")
                    return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                }
                var payload: Packet

                val response = action.response
                // An encrypted container is only accepted on a state that is EncryptedConnected
                // with a non-null encryption; otherwise it is treated like the failures above.
                if (response is DecryptableResponse) {
                    if (current !is EncryptedConnected) {
                        logger.warn("Encrypted command received while we don't have encrypted connection [${current.javaClass.simpleName}]")
                        return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                    }
                    val encryption = current.encryption
                    if (encryption == null) {
                        logger.warn("Encrypted command received while encryption is not set to current state [${current.javaClass.simpleName}]")
                        return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                    }
                    // Declared outside the try so the crash report receives the container whenever
                    // decrypt returned before the failure, and null otherwise.
                    var container: DecryptedResponse? = null
                    try {
                        container = response.decrypt(encryption)
                        payload = container.payload
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        CrashHub.reportArrayIndexOutOfBounds(tag, container)
                        return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                    } catch (e: IOException) {
                        // Only an IOException caused by ProviderException is reported and turned
                        // into RX teardown. Any other IOException propagates out of reduce and out
                        // of the applyAction running it.
                        if (e.cause is ProviderException) {
                            CrashHub.reportChannelEncryptionFailure(tag, container)
                            return DisconnectingFromRx(current.pwConnection, current.rxConnection)
                        } else {
                            throw e
                        }
                    }
                } else if (response is PlainResponseContainer) {
                    payload = response.payload
                } else {
                    throw AssertionError("Unsupported container type ${action.response.javaClass}")
                }
                logger.debug("App <- Reader $payload")

                // Sent: a notification, or a payload whose sequence equals the command's, becomes
                // Received. For example, a pending command with sequence 7 accepts a reply with
                // sequence 7, while a non-notification with sequence 5 is dropped.
                return when (current) {
                    is Sent -> {
                        if (payload.isNotification || current.command.sequence == payload.sequence) {
                            Received(
                                current.name,
                                current.peripheral,
                                current.pwConnection,
                                current.rxConnection,
                                current.encryption,
                                current.command,
                                payload
                            )
                        } else {
                            current
                        }
                    }
                    is Received -> {
                        // A notification arriving after the pending command was already answered
                        // (command and response sequences equal) drops the command. mutate then
                        // sends Ready for the notification alone. Otherwise the command is kept,
                        // so it stays pending.
                        if (payload.isNotification) {
                            if (current.command != null && current.command.sequence == current.response.sequence) {
                                Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    null,
                                    payload
                                )
                            } else {
                                Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    current.command,
                                    payload
                                )
                            }
                        } else {
                            // A non-notification only replaces the stored response when it answers
                            // the pending command's sequence; any other payload is ignored.
                            if (current.command != null && current.command.sequence == payload.sequence) {
                                Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    current.command,
                                    payload
                                )
                            } else {
                                current
                            }
                        }
                    }
                    is NotSent -> {
                        // A reply carrying the sequence of a command whose write failed sends the
                        // RX link into teardown, while notifications are handled like unsolicited
                        // ones.
                        if (payload.isNotification) {
                            Received(
                                current.name,
                                current.peripheral,
                                current.pwConnection,
                                current.rxConnection,
                                current.encryption,
                                null,
                                payload
                            )
                        } else if (current.command.sequence == payload.sequence) {
                            DisconnectingFromRx(current.pwConnection, current.rxConnection)
                        } else {
                            current
                        }
                    }
                    else -> {
                        // Idle states only take notifications and turn them into a Received with
                        // no command, which mutate immediately follows with Ready(response).
                        // Non-notifications arriving while idle are dropped.
                        if (payload.isNotification) {
                            when (current) {
                                is ConnectedToRx -> {
                                    Received(
                                        current.name,
                                        current.peripheral,
                                        current.pwConnection,
                                        current.rxConnection,
                                        null,
                                        null,
                                        payload
                                    )
                                }
                                is Encrypted -> {
                                    Received(
                                        current.name,
                                        current.peripheral,
                                        current.pwConnection,
                                        current.rxConnection,
                                        current.encryption,
                                        null,
                                        payload
                                    )
                                }
                                else -> {
                                    throw InvalidTransition(current, action)
                                }
                            }
                        } else {
                            current
                        }
                    }
                }
            }
            else -> throw AssertionError("Received command in unappropriated state")
        }
    }

    /**
     * Only ConnectedToRx switches to the encrypted idle state; every other state ignores the
     * action.
     */
    private fun reduceSetEncryption(current: PairingState, action: Action2.SetEncryption): PairingState {
        return when (current) {
            is ConnectedToRx -> {
                Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, action.encryption)
            }
            else -> current
        }
    }

    /**
     * Posted by mutate 10 seconds after a write that waits for a reply. The identity check stops a
     * stale timeout from failing a newer command. Timeout is followed by Ready(null) from mutate,
     * which returns the link to idle.
     */
    private fun reduceTimeout(current: PairingState, action: Action2.Timeout): PairingState {
        return when (current) {
            is Sent -> {
                if (current.command === action.command) {
                    Timeout(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection,
                        current.encryption,
                        current.command
                    )
                } else {
                    current
                }
            }
            else -> current
        }
    }

    /**
     * Pure dispatch over Action2. Because Action2 is sealed and the when has no else branch,
     * adding a new action requires a branch here. Apart from logging and crash reports in
     * reduceResponse, reducers only compute the next state, and all effects happen in mutate.
     */
    fun reduce(current: PairingState, action: Action2): PairingState {

        return when (action) {
            is Action2.ConnectToPw -> reduceConnectToPw(current, action)
            is Action2.ConnectedToPw -> reduceConnectedToPw(current, action)
            is Action2.PowerInfo -> reducePowerInfo(current, action)
            is Action2.DisconnectFromPw -> reduceDisconnectFromPw(current, action)
            is Action2.ConnectedToRx -> reduceConnectedToRx(current, action)
            is Action2.DisconnectFromRx -> reduceDisconnectFromRx(current, action)
            is Action2.Request -> reduceRequest(current, action)
            is Action2.Response -> reduceResponse(current, action)
            is Action2.Ready -> reduceReady(current, action)
            is Action2.ListenFor -> reduceListenFor(current, action)
            is Action2.Timeout -> reduceTimeout(current, action)
            is Action2.RequestFail -> reduceRequestFail(current, action)
            is Action2.SetEncryption -> reduceSetEncryption(current, action)
            is Action2.Disconnect -> reduceDisconnect(current, action)
            is Action2.WakeUp -> reduceWakeUp(current, action)
            is Action2.ListenForPw -> reduceListenForPw(current, action)
        }
    }

    /**
     * Each action's toString stays short because it is printed in every state log line. Only
     * Request shows its command and wait flag; payloads such as cnValue or encryption are never
     * printed.
     */
    sealed class Action2 {

        class ConnectToPw(
            val name: String,
            val peripheral: ScanSession
        ): Action2() {
            override fun toString(): String {
                return "ConnectToPw"
            }
        }

        /**
         * Three handles opened by runPowerReader. Once accepted they belong to the state's
         * PwConnection, and mutate closes them on DisconnectingFromPw, or closes cnReader and
         * cnWriter on Disconnected.
         */
        class ConnectedToPw(
            val pwReader: ChunkSource,
            val cnReader: ChunkSource,
            val cnWriter: ChunkWriter
        ): Action2() {
            override fun toString(): String {
                return "ConnectedToPw"
            }
        }

        object DisconnectFromPw: Action2() {
            override fun toString(): String {
                return "DisconnectFromPw"
            }
        }

        class ConnectedToRx(
            val reader: ResponseReader,
            val writer: ChunkWriter
        ): Action2() {
            override fun toString(): String {
                return "ConnectedToRx"
            }
        }

        object DisconnectFromRx: Action2() {
            override fun toString(): String {
                return "DisconnectFromRx"
            }
        }

        class SetEncryption(
            val encryption: CipherWrapper
        ): Action2() {
            override fun toString(): String {
                return "SetEncryption"
            }
        }

        /**
         * cnValue is the keyHash read once when the PW link opened, and it is repeated in every
         * PowerInfo.
         */
        class PowerInfo(
            val info: Byte,
            val cnValue: ByteArray
        ): Action2() {
            override fun toString(): String {
                return "PowerInfo"
            }
        }

        class Request(
            val command: Packet,
            val waitForResponse: Boolean
        ): Action2() {
            override fun toString(): String {
                return "Request(${command.command}, $waitForResponse)"
            }
        }

        class Response(
            val response: Response2
        ): Action2() {
            override fun toString(): String {
                return "Response"
            }
        }

        class Timeout(
            val command: Packet
        ): Action2() {
            override fun toString(): String {
                return "Timeout"
            }
        }

        object RequestFail: Action2() {
            override fun toString(): String {
                return "RequestFail"
            }
        }

        /**
         * Holds the written command, the received response, or null after Timeout or NotSent;
         * reduceReady compares it by identity.
         */
        class Ready(
            val command: Packet?
        ): Action2() {
            override fun toString(): String {
                return "Ready"
            }
        }

        /**
         * Pairs the pending command with the mismatched response object that reduceListenFor must
         * still find in the state.
         */
        class ListenFor(
            val command: Packet,
            val response: Packet
        ): Action2() {
            override fun toString(): String {
                return "ListenFor"
            }
        }

        class WakeUp(
            val data: ByteArray
        ): Action2() {
            override fun toString(): String {
                return "WakeUp"
            }
        }

        object ListenForPw: Action2() {
            override fun toString(): String {
                return "ListenForPw"
            }
        }

        object Disconnect: Action2() {
            override fun toString(): String {
                return "Disconnect"
            }
        }
    }

    /**
     * Only translates the caller's command into an action and posts it. It returns before the
     * state changes, and the outcome is visible only through state.
     */
    override fun sendCommand(command: PairingCommand) {
        logger.debug("Scheduling command $command")
        val action = when (command) {
            is PairingCommand.SendCommand -> {
                Action2.Request(command.command, command.hasResponse)
            }
            is PairingCommand.ConnectCommand -> {
                Action2.ConnectToPw(command.name, command.peripheral)
            }
            is PairingCommand.DisconnectCommand -> {
                Action2.Disconnect
            }
            is PairingCommand.EncryptCommand -> {
                Action2.SetEncryption(command.encryption)
            }
            is PairingCommand.WakeUpCommand -> {
                Action2.WakeUp(command.data)
            }
        }
        dispatch(action)
    }

    /**
     * Starts as Disconnected, and every change runs mutate with the old and new state.
     */
    private val mutableState = MutableState.create<PairingState>(Disconnected, ::mutate)

    override val state: Observable<PairingState>
        get() = mutableState

    internal fun mutate(oldState: PairingState, newState: PairingState) {
        when (newState) {
            is ConnectingToPw -> {

                // The reducers only enter ConnectingToPw from Disconnected, so re-entering it
                // would start a second PW monitor thread.
                if (oldState is ConnectingToPw) {
                    throw AssertionError("The state transition is not allowed")
                }

                // Makes the thread name and the start and stop log lines of each reader thread
                // distinguishable across reconnects.
                val connectingTimestamp = clock.getCurrentTimeMillis()

                // This thread blocks reading PW power info, and it dispatches DisconnectFromPw
                // when its loop ends.
                ThreadFactories.newThread("${newState.name}-${connectingTimestamp}-pw-monitor") {
                    runPowerReader(newState.peripheral, connectingTimestamp)
                }.start()
            }
            is ConnectingToRx -> {

                if (oldState is ConnectingToRx) {
                    throw AssertionError("The state transition is not allowed")
                }

                val connectingTimestamp = clock.getCurrentTimeMillis()

                // Started each time the state enters ConnectingToRx. It reports ConnectedToRx and
                // then feeds Response actions until RX reading stops.
                ThreadFactories.newThread("${newState.name}-${connectingTimestamp}-rx-reader") {
                    runRxReader(newState.peripheral, connectingTimestamp)
                }.start()
            }
            is Encrypted,
            is ConnectedToRx -> {
                // Just tap to make when expression exhaustive
            }
            is Sent -> {
                // Only leaving an idle connected state, or an unsolicited Received, writes the
                // command and arms its timeout. Re-entering Sent from Received via ListenFor keeps
                // the original write, and its timeout stays pending.
                when {
                    oldState is ConnectedToRx || oldState is Encrypted ||
                        oldState is Received && oldState.command == null -> {
                        logger.debug("App -> Reader ${newState.command}")
                        try {
                            // encryption is null on a plain ConnectedToRx link, and the packet is
                            // then written as built. A write failure is handled below as
                            // RequestFail.
                            newState.command.encrypt(newState.encryption, 0).writeTo(newState.rxConnection.txWriter)
                            if (newState.waitForResponse) {
                                // Keyed by tag so the Received branch below can cancel it with
                                // eventsLoop.cancel(tag).
                                eventsLoop.postDelayed(tag, 10, TimeUnit.SECONDS) {
                                    dispatch(Action2.Timeout(newState.command))
                                }
                            } else {
                                // A command with no reply goes idle at once. Passing the same
                                // command object lets reduceReady match it by identity.
                                dispatch(Action2.Ready(newState.command))
                            }
                        } catch (e: IOException) {
                            logger.error("Error sending data", e)
                            dispatch(Action2.RequestFail)
                        }
                    }
                    else -> {
                    }
                }
            }
            is Received -> {
                when {
                    // An unsolicited notification, with no pending command, is finished
                    // immediately.
                    newState.command == null -> {
                        dispatch(Action2.Ready(newState.response))
                    }
                    newState.command.sequence == newState.response.sequence -> {
                        // Response to the pending command: drop its timeout
                        eventsLoop.cancel(tag)
                        dispatch(Action2.Ready(newState.response))
                    }
                    else -> {
                        // The reply belongs to another sequence, so the state returns to Sent to
                        // keep waiting. The timeout armed for the command stays pending.
                        dispatch(Action2.ListenFor(newState.command, newState.response))
                    }
                }
            }
            is DisconnectingFromPw -> {
                // Reducers never move from DisconnectingFromPw to itself, so the PW handles here
                // are closed exactly once.
                if (oldState is DisconnectingFromPw) {
                    throw AssertionError()
                }
                newState.pwConnection.pwReader.close()
                newState.pwConnection.cnReader.close()
                newState.pwConnection.cnWriter.close()
                // An RX link that ended by itself goes straight here; its handles are closed too.
                if (oldState is RxConnected) {
                    oldState.rxConnection.rxReader.close()
                    oldState.rxConnection.txWriter.close()
                }
            }
            is DisconnectingFromRx -> {
                // Coming from another state, the RX handles are closed here. Repeating
                // DisconnectingFromRx happens only through DisconnectFromPw, which clears
                // pwConnection and leaves the RX handles already closed.
                if (oldState !is DisconnectingFromRx) {
                    newState.rxConnection.rxReader.close()
                    newState.rxConnection.txWriter.close()
                } else if (newState.pwConnection != null) {
                    throw AssertionError()
                }
            }
            is AwaitingPower -> {
                when (oldState) {
                    is RxConnected -> {
                        // DisconnectFromRx / DisconnectingFromRx transitions will be performed by closing connections
                        oldState.rxConnection.rxReader.close()
                        oldState.rxConnection.txWriter.close()
                    }
                    else -> {
                        // Just tap to make when expression exhaustive
                    }
                }
            }
            is WakingUp -> {
                // The wake-up bytes go out on cnWriter. Success moves to AwaitingPower through
                // ListenForPw, and a write failure tears the whole link down through Disconnect.
                try {
                    val buffer = ByteSource.wrap(newState.command)
                    newState.pwConnection.cnWriter.write(buffer)
                    dispatch(Action2.ListenForPw)
                } catch (e: IOException) {
                    logger.error("Error sending waking up sequence", e)
                    dispatch(Action2.Disconnect)
                }
            }
            is Timeout,
            is NotSent -> {
                // Timeout and NotSent are transient: Ready(null) returns at once to Encrypted or
                // ConnectedToRx, depending on whether encryption is held.
                dispatch(Action2.Ready(null))
            }
            is Disconnected -> {
                // The PW reader of a PW-only connection has ended by itself; its CN handles are
                // closed here.
                if (oldState is ConnectedPeripheral) {
                    oldState.pwConnection.cnReader.close()
                    oldState.pwConnection.cnWriter.close()
                }
            }
            is ConnectedToPw,
            is CancellingConnectionAttempt -> {
            }
        }
    }

    /**
     * Only queues the action on the events loop, so a follow-up dispatched from inside mutate runs
     * after the update in progress instead of re-entering it.
     */
    private fun dispatch(action: Action2) {
        synchronized(lock) {
            eventsLoop.post {
                applyAction(action)
            }
        }
    }

    /**
     * Applies an action synchronously and returns the Boolean from mutableState.update. Reader
     * threads call this directly for ConnectedToPw and ConnectedToRx and close their handles when
     * it returns false. An exception thrown by reduce propagates to the caller.
     */
    private fun applyAction(action: Action2): Boolean {
        synchronized(lock) {
            return mutableState.update { oldState ->
                val newState = reduce(oldState, action)
                logger.debug("State: $oldState -> $newState Action: $action")
                newState
            }
        }
    }

    /**
     * Finds the service, takes the TX writer from the pairing characteristic and the RX stream
     * from the notify characteristic, then reads responses until the stream ends. Every path that
     * reaches the end dispatches DisconnectFromRx; the early return after a rejected ConnectedToRx
     * does not.
     */
    private fun runRxReader(peripheral: ScanSession, id: Long) {
        logger.debug("Starting RX reader thread ($id)")

        var txCharacteristic: ChunkWriter? = null

        val reader: ResponseReader? = try {
            val service = peripheral.scan().find {
                it.uuid == MirivoReaderV2Uuids.serviceUuid
            }

            if (service != null) {
                val txResponseCharacteristic = service.services.find {
                    it.uuid == MirivoReaderV2Uuids.pairingUuid
                }
                txCharacteristic = if (txResponseCharacteristic is ReadableGattService) {
                    txResponseCharacteristic.readCharacteristic()
                } else {
                    null
                }
                val rxCharacteristic = service.services.find {
                    it.uuid == MirivoReaderV2Uuids.notifyUuid
                } as? ManagedResource
                rxCharacteristic?.openReader()?.let {
                    ResponseReader(it)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            // Only IO and security failures are absorbed: the TX handle is closed and reader
            // becomes null, so the code below skips reporting ConnectedToRx. Other exceptions end
            // the thread.
            if (e is IOException || e is SecurityException) {
                logger.error("Can't open RX or TX characteristic", e)
                txCharacteristic?.close()
                txCharacteristic = null
                null
            } else {
                throw e
            }
        }

        val writer = txCharacteristic
        if (writer != null) {
            if (reader != null) {
                logger.debug("Connections to RX and TX are established")
                // false means the state had moved past ConnectingToRx, for example after a
                // Disconnect. The handles are closed here because no state owns them.
                if (!applyAction(Action2.ConnectedToRx(reader, writer))) {
                    logger.debug("Reader is in wrong state. Closing RX and TX characteristics")
                    reader.close()
                    writer.close()
                    return
                }
                try {
                    // generateSequence stops at the first null from readResponse, and each
                    // response is posted asynchronously in read order.
                    generateSequence {
                        reader.readResponse()
                    }.map {
                        Action2.Response(it)
                    }.forEach {
                        dispatch(it)
                    }
                } catch (e: IOException) {
                    logger.error("Error while reading from RX", e)
                }
            } else {
                // Without an RX reader the TX writer alone is useless, so it is closed, and the
                // end of the thread still dispatches DisconnectFromRx.
                writer.close()
            }
        } else {
            reader?.close()
        }

        logger.debug("Stopping RX reader thread ($id)")
        dispatch(Action2.DisconnectFromRx)
    }

    /**
     * Reads the key characteristic's value once as keyHash, opens its writer as cnWriter, then
     * reads power chunks from the write characteristic's reader. Any missing service,
     * characteristic or value returns from the labelled connect block, so the thread still
     * dispatches DisconnectFromPw at its end.
     */
    private fun runPowerReader(peripheral: ScanSession, id: Long) {
        logger.debug("Starting power state reader thread ($id)")

        var cnCharacteristic: ChunkSource? = null

        try {
            run connect@{
                val service = peripheral.scan().find {
                    it.uuid == MirivoReaderV2Uuids.serviceUuid
                } ?: return@connect
                val loaderKeyCharacteristic = service.services.find {
                    it.uuid == MirivoReaderV2Uuids.keyUuid
                } ?: return@connect

                val cnReader = (loaderKeyCharacteristic as? ManagedResource)?.openReader()
                cnCharacteristic = cnReader

                // keyHash is the first value read from cnReader and is attached to every
                // PowerInfo; it is null if either step returns null.
                val keyHash = cnReader?.read()?.copyOfRange()

                val txChar = if (loaderKeyCharacteristic is ReadableGattService) {
                    loaderKeyCharacteristic.readCharacteristic()
                } else {
                    null
                }
                if (keyHash == null || cnReader == null || txChar == null) {
                    cnReader?.close()
                    txChar?.close()
                    logger.warn("Can't get CN characteristic value")
                    return@connect
                }

                val writer = service.services.find {
                    it.uuid == MirivoReaderV2Uuids.writeUuid
                } ?: run {
                    cnReader.close()
                    txChar.close()
                    return@connect
                }

                val keyReader = (writer as? ManagedResource)?.openReader() ?: run {
                    cnReader.close()
                    txChar.close()
                    return@connect
                }
                // use closes keyReader when reading ends, whether normally or by exception.
                keyReader.use {
                    logger.debug("Connection to PW is established")
                    if (applyAction(Action2.ConnectedToPw(keyReader, cnReader, txChar))) {
                        generateSequence {
                            keyReader.read()
                        }.map {
                            logger.debug("New power info: $it")
                            it
                        }.filter {
                            // Only one-byte chunks become PowerInfo; for example, a two-byte chunk
                            // is logged and then dropped.
                            it.size == 1
                        }.map {
                            Action2.PowerInfo(it[0], keyHash)
                        }.forEach {
                            dispatch(it)
                        }
                    } else {
                        // The state refused the connection, so every handle is closed here and the
                        // thread returns without dispatching DisconnectFromPw.
                        keyReader.close()
                        cnReader.close()
                        txChar.close()
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // IO and security failures end the thread normally, closing the CN reader and still
            // dispatching DisconnectFromPw. Other exceptions are rethrown.
            if (e is IOException || e is SecurityException) {
                logger.error("PW characteristic closed", e)
                cnCharacteristic?.close()
            } else {
                throw e
            }
        }
        logger.debug("Finishing power state reader thread ($id)")
        // Drives the reducers out of the PW states: ConnectingToPw or CancellingConnectionAttempt
        // become Disconnected, and a link with RX open drops its PW side.
        dispatch(Action2.DisconnectFromPw)
    }
}
