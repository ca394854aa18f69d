/*
 * Runs a reader connection as one state machine. Calls to send, events from two background reader
 * threads, timers and its own follow-ups all become Action values, reduce turns the current
 * SessionState and an Action into the next state, and mutate performs the I/O tied to each change.
 * Actions are posted to the events loop and applied under one lock, but the reader threads apply
 * their connected actions directly, so they learn at once whether the state took their handles.
 * Connecting goes PW first: the PW thread opens the CN and notify characteristics and feeds power
 * bytes, and a '1' byte starts the RX thread, whose responses drive the Sent, Received, Timeout
 * and NotSent request cycle. Teardown is chained: entering a disconnecting state closes handles,
 * and each reader thread dispatches DisconnectFromRx or DisconnectFromPw when its reading stops,
 * which moves the state on until Disconnected.
 */
package cardreader.state

import app.logging3.Logger
import app.queue2.ByteSource
import app.storage.CipherWrapper
import readers.transport
import ui.EventsLoop
import ui.ThreadFactories
import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ManagedResource
import bluetooth.ReadableGattService
import bluetooth.ScanSession
import cardreader.state.MirivoSession.ActiveConnection
import cardreader.state.MirivoSession.EncryptedConnection
import cardreader.state.MirivoSession.PwConnection
import cardreader.state.MirivoSession.RxActiveConnection
import cardreader.state.MirivoSession.RxConnection
import device.Clock
import device.Services
import device.protocol.DecryptableResponse
import device.protocol.DecryptedResponse
import device.protocol.Packet
import device.protocol.PlainResponseContainer
import device.protocol.Response2
import device.protocol.ResponseStreamReader
import java.io.IOException
import java.security.ProviderException
import java.util.concurrent.TimeUnit
import state.observable.MutableState
import state.observable.Observable

/**
 * Implements MirivoSession for one reader. tag names the logger and also keys the single pending
 * request timeout on loop, and platformClock is used only to stamp reader thread names. Every
 * state change goes through reduce, so a new behaviour needs a reducer branch and, where it needs
 * I/O, a branch in mutate.
 */
internal class ReaderV3TransportImpl(
    private val tag: String,
    private val loop: EventsLoop = EventsLoop.transport,
    private val platformClock: Clock = Services.clock,
) : MirivoSession {
    /**
     * Guards both the posting in dispatch and the reducing in applyAction, so a reader thread
     * calling applyAction directly cannot interleave with an action being applied on the loop.
     */
    private val lock = Any()
    private val logger: Logger = Logger.MirivoReaderV3Transport.get(tag)
    /**
     * Holds the current SessionState and starts at Disconnected. mutate is handed to create
     * alongside it and is given the old and next state, so entering a state is where that state's
     * I/O happens.
     */
    private val mutableState: MutableState<MirivoSession.SessionState> =
        MutableState.create(MirivoSession.SessionState.Disconnected, this::mutate)

    /**
     * Performs the I/O for entering next from old: it starts reader threads, closes handles,
     * writes requests and wake-up bytes, and dispatches follow-up actions. It never sets the state
     * itself. Follow-ups go through dispatch, so they are reduced later on the loop and not inside
     * the update that is running now. Branches that check old keep an effect from running twice
     * when a state is re-entered from itself.
     */
    internal fun mutate(old: MirivoSession.SessionState, next: MirivoSession.SessionState) {
        when (next) {
            is MirivoSession.SessionState.ConnectingToPw -> {
                // Start a separate thread to read PW notification to detect power changes
                when (old) {
                    is MirivoSession.SessionState.ConnectingToPw -> {
                        // Entering ConnectingToPw from itself would start a second PW thread for
                        // the same peripheral, so that transition is rejected.
                        throw AssertionError("The state transition is not allowed")
                    }
                    else -> {
                        // The timestamp makes each thread name unique per attempt and is passed on
                        // as the id that the thread prints in its start and stop log lines.
                        val createdAt = platformClock.getCurrentTimeMillis()
                        ThreadFactories.newThread("${next.name}-$createdAt-pw-monitor") {
                            runPowerReader(next.peripheral, createdAt)
                        }.start()
                    }
                }
            }
            is MirivoSession.SessionState.ConnectingToRx -> {
                // Start a separate thread to read RX notifications to receive messages
                when (old) {
                    is MirivoSession.SessionState.ConnectingToRx -> {
                        // Same guard for RX: there is one RX reader thread per entry into
                        // ConnectingToRx.
                        throw AssertionError("The state transition is not allowed")
                    }
                    else -> {
                        val createdAt = platformClock.getCurrentTimeMillis()
                        ThreadFactories.newThread("${next.name}-$createdAt-rx-reader") {
                            runRxReader(next.peripheral, createdAt)
                        }.start()
                    }
                }
            }
            is MirivoSession.SessionState.AwaitingForPower -> {
                // Close RX and TX when falling back from an RX connection
                if (old is RxActiveConnection) {
                    // The PW connection is carried into AwaitingForPower and stays open; only the
                    // RX-side handles of the old state are closed.
                    old.rxConnection.rxReader.close()
                    old.rxConnection.txWriter.close()
                }
            }
            is MirivoSession.SessionState.DisconnectingFromRx -> {
                // Disconnect from RX
                when (old) {
                    is MirivoSession.SessionState.DisconnectingFromRx -> {
                        // DisconnectingFromRx is re-entered from itself when the PW thread stopped
                        // first, because reduceDisconnectPw then sets pwConnection to null. The RX
                        // handles were already closed on the first entry, so nothing is closed
                        // again, and a non-null pwConnection here means a reducer broke that rule.
                        if (next.pwConnection != null) {
                            throw AssertionError()
                        }
                    }
                    else -> {
                        // The RX thread dispatches DisconnectFromRx when its reading stops.
                        // reduceDisconnectRx turns that into DisconnectingFromPw while
                        // pwConnection is still set, and into Disconnected otherwise.
                        next.rxConnection.rxReader.close()
                        next.rxConnection.txWriter.close()
                    }
                }
            }
            is MirivoSession.SessionState.DisconnectingFromPw -> {
                // Force disconnect from PW
                when (old) {
                    is MirivoSession.SessionState.DisconnectingFromPw -> {
                        // A second entry would close the PW handles twice, so it is rejected.
                        throw AssertionError()
                    }
                    else -> {
                        // All three PW-side handles are closed here. The PW thread dispatches
                        // DisconnectFromPw when its read loop ends, and reduceDisconnectPw maps
                        // DisconnectingFromPw to Disconnected.
                        next.pwConnection.pwReader.close()
                        next.pwConnection.cnReader.close()
                        next.pwConnection.cnWriter.close()
                        // An RX link that ended by itself goes straight here; its handles are
                        // closed too.
                        if (old is RxActiveConnection) {
                            old.rxConnection.rxReader.close()
                            old.rxConnection.txWriter.close()
                        }
                    }
                }
            }
            is MirivoSession.SessionState.Sent -> {
                // Send request. Schedule timeout message
                when {
                    // Only a transition from an idle RX state writes: ConnectedToRx, Encrypted, or
                    // a Received that holds no pending command. A Sent re-entered from a Received
                    // that has a command (the ListenFor path) matches none of these, so the
                    // request is not written again and its already scheduled timeout stays in
                    // force.
                    old is MirivoSession.SessionState.ConnectedToRx || old is MirivoSession.SessionState.Encrypted ||
                        old is MirivoSession.SessionState.Received && old.command == null -> {
                        // Write to RX
                        logger.info("App -> Reader ${next.command}")
                        try {
                            // The command is encrypted with next.encryption and then written to
                            // the TX writer of the RX connection. reduceRequest sets that
                            // encryption to null when the request starts from ConnectedToRx.
                            next.command
                                .encrypt(next.encryption, 0)
                                .writeTo(next.rxConnection.txWriter)
                            if (next.waitForResponse) {
                                // Register timeout
                                loop.schedule(tag, 10, TimeUnit.SECONDS) {
                                    dispatch(Action.Timeout(next.command))
                                }
                            } else {
                                // A fire-and-forget request finishes at once: Ready with the same
                                // command object lets reduceReady return to ConnectedToRx or
                                // Encrypted.
                                dispatch(Action.Ready(next.command))
                            }
                        } catch (e: IOException) {
                            logger.error("Error sending data", e)
                            // A failed write turns Sent into NotSent. Entering NotSent in turn
                            // dispatches Ready(null), which goes back to idle.
                            dispatch(Action.RequestFail)
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            is MirivoSession.SessionState.Received -> {
                val cmd = next.command
                // With no command, the response was unsolicited (a notification received while
                // idle), so it is acknowledged straight away. reduceReady compares it by identity
                // with current.response. If another notification replaced it first, this Ready is
                // ignored and the newer Received dispatches its own.
                if (cmd == null) {
                    dispatch(Action.Ready(next.response))
                } else {
                    val response = next.response
                    // Example: a command with sequence 7 and a response with sequence 7 completes
                    // the request. The 10 second timer is cancelled and Ready returns the session
                    // to idle.
                    if (cmd.sequence == response?.sequence) {
                        loop.cancel(tag)
                        dispatch(Action.Ready(next.response))
                    } else {
                        // A response with a different sequence, such as a notification with
                        // sequence 3 while sequence 7 is awaited, goes back to Sent with
                        // waitForResponse true through ListenFor. The timer keeps running, so the
                        // 10 second limit still counts from the original write.
                        dispatch(Action.ListenFor(cmd, next.response))
                    }
                }
            }
            is MirivoSession.SessionState.WakingUp -> {
                try {
                    // The wake-up bytes go to the CN writer of the PW connection. On success,
                    // ListenForPw returns the state to AwaitingForPower to wait for a power byte.
                    // A write failure disconnects the whole session.
                    next.pwConnection.cnWriter.write(ByteSource.wrap(next.command))
                    dispatch(Action.ListenForPw)
                } catch (e: IOException) {
                    logger.error("Error sending waking up sequence", e)
                    dispatch(Action.Disconnect)
                }
            }
            is MirivoSession.SessionState.Timeout,
            is MirivoSession.SessionState.NotSent -> {
                // Both end states of a failed request go back to idle. reduceReady ignores the
                // command for Timeout and NotSent, so null is enough.
                dispatch(Action.Ready(null))
            }
            is MirivoSession.SessionState.Disconnected -> {
                // The PW reader of a PW-only connection has ended by itself; its CN handles are
                // closed here.
                if (old is ActiveConnection) {
                    old.pwConnection.cnReader.close()
                    old.pwConnection.cnWriter.close()
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Exposes the same MutableState, typed as Observable, to observers.
     */
    override val state: Observable<MirivoSession.SessionState>
        get() {
            return mutableState
        }

    /**
     * Turns public commands into actions and dispatches them, so the caller returns before
     * anything is reduced. Whether a command has any effect depends on the state at the moment its
     * action is applied. Several reducers leave the state unchanged for actions that do not fit,
     * while others throw IllegalActionException.
     */
    override fun send(command: MirivoSession.Command) {
        logger.info("Scheduling command $command")
        when (command) {
            is MirivoSession.Command.Connect -> {
                dispatch(Action.ConnectToPw(command.name, command.peripheral))
            }
            is MirivoSession.Command.Disconnect -> {
                dispatch(Action.Disconnect)
            }
            is MirivoSession.Command.Send -> {
                // hasResponse decides whether Sent schedules a timeout and waits, or reports Ready
                // right after the write.
                when (command.hasResponse) {
                    true -> {
                        dispatch(Action.Request(command.command, waitForResponse = true))
                    }
                    false -> {
                        dispatch(Action.Request(command.command, waitForResponse = false))
                    }
                }
            }
            is MirivoSession.Command.Encrypt -> {
                dispatch(Action.SetEncryption(command.encryption))
            }
            is MirivoSession.Command.WakeUp -> {
                dispatch(Action.WakeUp(command.data))
            }
        }
    }

    /**
     * Every input to the state machine: from callers, from the reader threads, from timers and
     * from mutate's own follow-ups. toString is overridden so the state log line prints only the
     * action name and not the handles, cipher or CN bytes the action carries; Request alone also
     * prints its packet and flag.
     */
    sealed class Action {
        class ConnectToPw(val name: String, val peripheral: ScanSession) : Action() {
            override fun toString(): String {
                return "ConnectToPw"
            }
        }

        class ConnectedToPw(
            val pwReader: ChunkSource,
            val cnReader: ChunkSource,
            val cnWriter: ChunkWriter,
        ) : Action() {
            override fun toString(): String {
                return "ConnectedToPw"
            }
        }

        object DisconnectFromPw : Action() {
            override fun toString(): String {
                return "DisconnectFromPw"
            }
        }

        class ConnectedToRx(
            val reader: ResponseStreamReader,
            val writer: ChunkWriter,
        ) : Action() {
            override fun toString(): String {
                return "ConnectedToRx"
            }
        }

        object DisconnectFromRx : Action() {
            override fun toString(): String {
                return "DisconnectFromRx"
            }
        }

        class SetEncryption(val encryption: CipherWrapper) : Action() {
            override fun toString(): String {
                return "SetEncryption"
            }
        }

        /**
         * info is the single byte read from the PW notify characteristic. cnValue is the CN value
         * the PW thread read once at start, and it becomes AwaitingForPower.cnValue when the byte
         * is '0'.
         */
        class PowerInfo(val info: Byte, val cnValue: ByteArray) : Action() {
            override fun toString(): String {
                return "PowerInfo"
            }
        }

        class Request(val command: Packet, val waitForResponse: Boolean) : Action() {
            override fun toString(): String {
                return "Request($command, $waitForResponse)"
            }
        }

        class Response(val response: Response2) : Action() {
            override fun toString(): String {
                return "Response"
            }
        }

        class Timeout(val command: Packet) : Action() {
            override fun toString(): String {
                return "Timeout"
            }
        }

        /**
         * Carries either a command or a response. Reducers match it by identity against the Packet
         * the current state holds, so a Ready left over from an earlier state does not advance a
         * newer one.
         */
        class Ready(val command: Packet?) : Action() {
            override fun toString(): String {
                return "Ready"
            }
        }

        object RequestFail : Action() {
            override fun toString(): String {
                return "RequestFail"
            }
        }

        /**
         * command is the request still awaited, and response is the non-matching Packet that
         * caused the detour. reduceListenFor returns to Sent only while Received still holds that
         * same response object.
         */
        class ListenFor(val command: Packet, val response: Packet?) : Action() {
            override fun toString(): String {
                return "ListenFor"
            }
        }

        /**
         * data holds the raw bytes that mutate writes to the CN writer on entering WakingUp.
         */
        class WakeUp(val data: ByteArray) : Action() {
            override fun toString(): String {
                return "WakeUp"
            }
        }

        object ListenForPw : Action() {
            override fun toString(): String {
                return "ListenForPw"
            }
        }

        object Disconnect : Action() {
            override fun toString(): String {
                return "Disconnect"
            }
        }
    }

    /**
     * Thrown by reducers when an action arrives in a state that has no rule for it. It extends
     * AssertionError, so the catch (e: Exception) blocks in the reader threads do not intercept
     * it.
     */
    class IllegalActionException(
        state: MirivoSession.SessionState,
        action: Action,
    ) : AssertionError("Action $action is not supported in state $state")

    /**
     * Queues the action on the events loop instead of applying it, so reduction runs on the loop
     * thread. This is also how mutate triggers follow-up actions without reducing inside the
     * update that called it.
     */
    private fun dispatch(action: Action) {
        synchronized(lock) {
            loop.post {
                applyAction(action)
            }
        }
    }

    /**
     * Reduces the current state and stores the result under lock. This runs on the loop thread for
     * dispatched actions, and directly on a reader thread for ConnectedToRx and ConnectedToPw. The
     * reader threads treat the Boolean from update as whether the state accepted their handles.
     */
    private fun applyAction(action: Action): Boolean {
        synchronized(lock) {
            return mutableState.update { current ->
                val next = reduce(current, action)
                logger.info("State: $current -> $next Action: $action")
                next
            }
        }
    }

    /**
     * Runs on its own thread, started on entering ConnectingToRx. It finds the service matching
     * v3ServiceUuid, takes a writer from the characteristic matching v3PairingUuid and a response
     * reader from the one matching v3WriteUuid, and hands both to the state. It then turns every
     * response it reads into a Response action until the stream ends or fails. It finishes by
     * dispatching DisconnectFromRx, which in ConnectingToRx falls back to ConnectedToPw.
     */
    private fun runRxReader(peripheral: ScanSession, id: Long) {
        logger.info("Starting RX reader thread ($id)")

        var txWriter: ChunkWriter? = null
        var rxReader: ResponseStreamReader? = null
        try {
            // A characteristic that is missing, or is not of the expected capability type, leaves
            // its variable null instead of raising an error.
            peripheral.scan()
                .firstOrNull { it.uuid == v3ServiceUuid }
                ?.also { svc ->
                    svc.services
                        .firstOrNull { it.uuid == v3PairingUuid }
                        .let { it as? ReadableGattService }
                        ?.run {
                            txWriter = readCharacteristic()
                        }
                    svc.services
                        .firstOrNull { it.uuid == v3WriteUuid }
                        .let { it as? ManagedResource }
                        ?.run {
                            rxReader = ResponseStreamReader(openReader())
                        }
                }
        } catch (e: Exception) {
            // I/O and permission failures while opening are logged. The writer is closed and both
            // variables are cleared, so the code below goes straight to DisconnectFromRx. Any
            // other exception leaves the thread without that final dispatch.
            when (e) {
                is IOException, is SecurityException -> {
                    logger.error("Can't open RX or TX characteristic", e)
                    txWriter?.close()
                    txWriter = null
                    rxReader = null
                }
                else -> {
                    throw e
                }
            }
        }

        // Both handles are needed. A writer opened without a reader is closed before falling
        // through to DisconnectFromRx.
        txWriter?.also { txWriter ->
            rxReader?.also { rxReader ->
                logger.info("Connections to RX and TX are established")
                // applyAction is called directly, not through dispatch, so the thread knows at
                // once whether ConnectedToRx was accepted. Only ConnectingToRx stores the handles.
                // In any other state, for example after a Disconnect, the state never held them,
                // so this thread closes them and returns without dispatching DisconnectFromRx.
                if (!applyAction(Action.ConnectedToRx(rxReader, txWriter))) {
                    logger.info("Reader is in wrong state. Closing RX and TX characteristics")
                    rxReader.close()
                    txWriter.close()
                    return
                }
                try {
                    // generateSequence stops when readResponse returns null. Each response is
                    // posted instead of applied, so responses are reduced on the loop thread like
                    // every other dispatched action.
                    generateSequence { rxReader.readResponse() }
                        .map { Action.Response(it) }
                        .forEach {
                            dispatch(it)
                        }
                } catch (e: IOException) {
                    // A read failure is logged and ends reading the same way as end of stream.
                    logger.error("Error while reading from RX", e)
                }
            }
                ?: txWriter.close()
        }
        logger.info("Stopping RX reader thread ($id)")
        // Reached after end of stream, after a read failure, or after failing to open.
        // reduceDisconnectRx decides from the state at that moment whether PW is torn down too.
        dispatch(Action.DisconnectFromRx)
    }

    /**
     * Runs on its own thread, started on entering ConnectingToPw. It reads the CN characteristic's
     * value once and keeps its reader and a writer for later wake-up writes. It then opens the PW
     * notify characteristic, hands all three handles to the state, and posts each one-byte
     * notification as PowerInfo. It finishes by dispatching DisconnectFromPw; if it never
     * connected, that action takes ConnectingToPw or CancellingConnectionAttempt to Disconnected.
     */
    private fun runPowerReader(peripheral: ScanSession, id: Long) {
        logger.info("Starting power state reader thread ($id)")
        // Declared outside the try so the catch block can close the CN reader when a later step
        // fails after the reader was opened.
        var cnReader: ChunkSource? = null
        try {
            val service = peripheral.scan()
                .firstOrNull { it.uuid == v3ServiceUuid }
            val cnCharacteristic = service?.services
                ?.firstOrNull { it.uuid == v3KeyUuid }
            if (service != null && cnCharacteristic != null) {
                val reader = (cnCharacteristic as? ManagedResource)?.openReader()
                cnReader = reader
                // The result of this first read is kept and passed as cnValue with every PowerInfo
                // this thread posts.
                val cnRawValue = reader?.read()?.copyOfRange()
                val cnWriter = (cnCharacteristic as? ReadableGattService)?.readCharacteristic()
                // Any missing piece aborts the PW connection: whatever was opened is closed and
                // the thread goes on to DisconnectFromPw.
                if (cnRawValue == null || reader == null || cnWriter == null) {
                    reader?.close()
                    cnWriter?.close()
                    logger.warn("Can't get CN characteristic value")
                } else {
                    // use closes the PW reader when its block exits, whether normally or by
                    // exception. If the notify characteristic is missing or cannot be opened, the
                    // run branch closes the CN handles instead.
                    service.services
                        .firstOrNull { it.uuid == v3NotifyUuid }
                        .let { it as? ManagedResource }
                        ?.openReader()
                        ?.use { pwReader ->
                            logger.info("Connection to PW is established")
                            // Same ownership rule as the RX reader: if the state did not accept
                            // the handles, this thread closes the PW and CN handles and stops.
                            if (!applyAction(Action.ConnectedToPw(pwReader, reader, cnWriter))) {
                                pwReader.close()
                                reader.close()
                                cnWriter.close()
                                // Because use is inline, this return leaves runPowerReader itself,
                                // so no DisconnectFromPw is dispatched for handles the state never
                                // held.
                                return
                            }
                            // The sequence ends when read returns null. Chunks of any size are
                            // logged, but only one-byte chunks become PowerInfo, so longer
                            // notifications are dropped.
                            generateSequence { pwReader.read() }
                                .onEach { logger.info("New power info: $it") }
                                .filter { it.size == 1 }
                                .map { Action.PowerInfo(it[0], cnRawValue) }
                                .forEach {
                                    dispatch(it)
                                }
                        }
                        ?: run {
                            reader.close()
                            cnWriter.close()
                        }
                }
            }
        } catch (e: Exception) {
            // As in the RX thread, I/O and permission failures are logged and fall through to
            // DisconnectFromPw, and only the CN reader is closed here. Other exceptions skip the
            // final dispatch.
            when (e) {
                is IOException, is SecurityException -> {
                    logger.error("PW characteristic closed", e)
                    cnReader?.close()
                }
                else -> {
                    throw e
                }
            }
        }
        logger.info("Finishing power state reader thread ($id)")
        // Mirrors DisconnectFromRx: reduceDisconnectPw picks the next state from whatever the
        // session is in when this action is applied.
        dispatch(Action.DisconnectFromPw)
    }

    /**
     * Computes the next state without touching connection handles, with one reducer per action;
     * handle effects belong to mutate. The when is an expression over the sealed Action, so a new
     * action does not compile until it has a branch here. Reducers return current to ignore an
     * action, and throw IllegalActionException where an action has no rule in that state.
     */
    internal fun reduce(current: MirivoSession.SessionState, action: Action): MirivoSession.SessionState =
        when (action) {
            is Action.ConnectToPw -> {
                reduceConnectPw(current, action)
            }
            is Action.ConnectedToPw -> {
                reduceConnectedPw(current, action)
            }
            is Action.PowerInfo -> {
                reducePowerInfo(current, action)
            }
            is Action.DisconnectFromPw -> {
                reduceDisconnectPw(current, action)
            }
            is Action.ConnectedToRx -> {
                reduceConnectedRx(current, action)
            }
            is Action.DisconnectFromRx -> {
                reduceDisconnectRx(current, action)
            }
            is Action.Request -> {
                reduceRequest(current, action)
            }
            is Action.Response -> {
                reduceResponse(current, action)
            }
            is Action.Ready -> {
                reduceReady(current, action)
            }
            is Action.ListenFor -> {
                reduceListenFor(current, action)
            }
            is Action.Timeout -> {
                reduceTimeout(current, action)
            }
            is Action.RequestFail -> {
                reduceRequestFail(current, action)
            }
            is Action.SetEncryption -> {
                reduceSetEncryption(current, action)
            }
            is Action.Disconnect -> {
                reduceDisconnect(current, action)
            }
            is Action.WakeUp -> {
                reduceWakeUp(current, action)
            }
            is Action.ListenForPw -> {
                reduceListenForPw(current, action)
            }
        }

    /**
     * A connect request starts only from Disconnected. While any connection or teardown is in
     * progress it is ignored, so Connect has to be sent again once Disconnected is reached.
     */
    private fun reduceConnectPw(
        current: MirivoSession.SessionState,
        action: Action.ConnectToPw
    ): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.Disconnected -> {
                MirivoSession.SessionState.ConnectingToPw(name = action.name, peripheral = action.peripheral)
            }
            else -> {
                current
            }
        }
    }

    /**
     * Accepts the PW thread's handles. If Disconnect arrived while connecting, the handles are
     * still stored, but in DisconnectingFromPw, whose entry in mutate closes them; the PW thread's
     * DisconnectFromPw then leads to Disconnected. Any other state returns current, which the PW
     * thread treats as a rejection, and it closes the handles itself.
     */
    private fun reduceConnectedPw(current: MirivoSession.SessionState, action: Action.ConnectedToPw): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.ConnectingToPw -> {
                MirivoSession.SessionState.ConnectedToPw(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = PwConnection(
                        pwReader = action.pwReader,
                        cnReader = action.cnReader,
                        cnWriter = action.cnWriter,
                    ),
                )
            }
            is MirivoSession.SessionState.CancellingConnectionAttempt -> {
                MirivoSession.SessionState.DisconnectingFromPw(
                    pwConnection = PwConnection(
                        pwReader = action.pwReader,
                        cnReader = action.cnReader,
                        cnWriter = action.cnWriter,
                    )
                )
            }
            else -> {
                current
            }
        }
    }

    /**
     * Only ConnectingToRx stores the RX handles, and the existing PW connection is carried into
     * the new state.
     */
    private fun reduceConnectedRx(current: MirivoSession.SessionState, action: Action.ConnectedToRx): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.ConnectingToRx -> {
                MirivoSession.SessionState.ConnectedToRx(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    rxConnection = RxConnection(
                        rxReader = action.reader,
                        txWriter = action.writer,
                    ),
                )
            }
            else -> {
                current
            }
        }
    }

    /**
     * Tears down from the outer link inward: with RX handles the state goes to
     * DisconnectingFromRx, and with only PW it goes to DisconnectingFromPw. During ConnectingToPw
     * no handles exist yet, so the attempt is marked as cancelled and the PW thread's outcome is
     * awaited. States that are already tearing down or disconnected ignore it.
     */
    private fun reduceDisconnect(current: MirivoSession.SessionState, action: Action.Disconnect): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.Disconnected -> {
                current
            }
            is RxActiveConnection -> {
                MirivoSession.SessionState.DisconnectingFromRx(
                    pwConnection = current.pwConnection,
                    rxConnection = current.rxConnection,
                )
            }
            is ActiveConnection -> {
                MirivoSession.SessionState.DisconnectingFromPw(
                    pwConnection = current.pwConnection,
                )
            }
            is MirivoSession.SessionState.ConnectingToPw -> {
                MirivoSession.SessionState.CancellingConnectionAttempt
            }
            else -> {
                // The remaining states go straight to Disconnected, and this reducer closes
                // nothing for them.
                MirivoSession.SessionState.Disconnected
            }
        }
    }

    /**
     * Handles the PW thread having stopped. Before PW is connected, or while PW is being torn
     * down, it ends at Disconnected. With RX still up it moves to DisconnectingFromRx with
     * pwConnection null, so when the RX thread stops, reduceDisconnectRx goes straight to
     * Disconnected.
     */
    private fun reduceDisconnectPw(current: MirivoSession.SessionState, action: Action.DisconnectFromPw): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.ConnectingToPw,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.CancellingConnectionAttempt -> {
                MirivoSession.SessionState.Disconnected
            }
            is MirivoSession.SessionState.DisconnectingFromRx -> {
                // Example: Disconnect gives DisconnectingFromRx(pw, rx). If the PW thread stops
                // before RX, this yields DisconnectingFromRx(null, rx), and mutate's re-entry
                // branch closes nothing.
                MirivoSession.SessionState.DisconnectingFromRx(
                    pwConnection = null,
                    rxConnection = current.rxConnection
                )
            }
            is RxActiveConnection -> {
                MirivoSession.SessionState.DisconnectingFromRx(
                    pwConnection = null,
                    rxConnection = current.rxConnection
                )
            }
            is ActiveConnection -> {
                // The PW reader has already ended; the CN handles are closed on entering
                // Disconnected.
                MirivoSession.SessionState.Disconnected
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    private fun reduceDisconnectRx(current: MirivoSession.SessionState, action: Action.DisconnectFromRx): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.ConnectedToPw -> {
                // A DisconnectFromRx that arrives once the session is back at PW level leaves it
                // there.
                current
            }
            is MirivoSession.SessionState.DisconnectingFromRx -> {
                // pwConnection is null here only after the PW thread has stopped, in which case
                // nothing is left to close.
                if (current.pwConnection != null) {
                    MirivoSession.SessionState.DisconnectingFromPw(
                        pwConnection = current.pwConnection,
                    )
                } else {
                    MirivoSession.SessionState.Disconnected
                }
            }
            is RxActiveConnection -> {
                // An RX link that stopped on its own also takes PW down: the next state closes the
                // PW handles and, through mutate, the RX handles.
                MirivoSession.SessionState.DisconnectingFromPw(
                    pwConnection = current.pwConnection,
                )
            }
            is MirivoSession.SessionState.ConnectingToRx -> {
                // RX failed to open. The session keeps its PW link and returns to ConnectedToPw to
                // wait for the next power byte.
                MirivoSession.SessionState.ConnectedToPw(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                )
            }
            else -> {
                current
            }
        }
    }

    /**
     * Returns from Received to Sent while the original command is still awaited. The identity
     * check on response makes a ListenFor stale once a newer response has replaced the one that
     * triggered it.
     */
    private fun reduceListenFor(current: MirivoSession.SessionState, action: Action.ListenFor): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.AwaitingForPower,
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.Disconnected -> {
                current
            }
            is MirivoSession.SessionState.Received -> {
                if (current.response === action.response) {
                    MirivoSession.SessionState.Sent(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                        encryption = current.encryption,
                        command = action.command,
                        waitForResponse = true,
                    )
                } else {
                    current
                }
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    /**
     * Completes a wake-up write: WakingUp goes back to AwaitingForPower with the same cnValue to
     * wait for the reader's power byte.
     */
    private fun reduceListenForPw(current: MirivoSession.SessionState, action: Action.ListenForPw): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.WakingUp -> {
                MirivoSession.SessionState.AwaitingForPower(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    cnValue = current.cnValue,
                )
            }
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.Disconnected -> {
                current
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    /**
     * Reads the single PW byte as the character '1' or '0'; any other byte leaves the state
     * unchanged. Example: '1' in ConnectedToPw or AwaitingForPower moves to ConnectingToRx, whose
     * entry starts the RX thread, and '0' in ConnectedToPw moves to AwaitingForPower.
     */
    private fun reducePowerInfo(current: MirivoSession.SessionState, action: Action.PowerInfo): MirivoSession.SessionState {
        return if (action.info == '1'.code.toByte()) {
            when (current) {
                is MirivoSession.SessionState.ConnectedToPw -> {
                    MirivoSession.SessionState.ConnectingToRx(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                    )
                }
                is MirivoSession.SessionState.AwaitingForPower -> {
                    MirivoSession.SessionState.ConnectingToRx(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                    )
                }
                else -> {
                    current
                }
            }
        } else if (action.info == '0'.code.toByte()) {
            // '0' matters only in ConnectedToPw. In AwaitingForPower and in RX states it is
            // ignored.
            when (current) {
                is MirivoSession.SessionState.ConnectedToPw -> {
                    MirivoSession.SessionState.AwaitingForPower(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        cnValue = action.cnValue,
                    )
                }
                else -> {
                    current
                }
            }
        } else {
            current
        }
    }

    /**
     * Returns a finished request or an acknowledged notification to idle: Encrypted when the state
     * carries an encryption, ConnectedToRx otherwise. The encryption chosen with SetEncryption
     * therefore survives every request cycle.
     */
    private fun reduceReady(current: MirivoSession.SessionState, action: Action.Ready): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.Received -> {
                // Matches only the exact response object that mutate saw when it entered this
                // Received.
                if (action.command === current.response) {
                    if (current.encryption == null) {
                        MirivoSession.SessionState.ConnectedToRx(
                            name = current.name,
                            peripheral = current.peripheral,
                            pwConnection = current.pwConnection,
                            rxConnection = current.rxConnection,
                        )
                    } else {
                        MirivoSession.SessionState.Encrypted(
                            name = current.name,
                            peripheral = current.peripheral,
                            pwConnection = current.pwConnection,
                            rxConnection = current.rxConnection,
                            encryption = current.encryption,
                        )
                    }
                } else {
                    current
                }
            }
            is MirivoSession.SessionState.Timeout -> {
                // Timeout and NotSent are entered only from Sent, and each immediately dispatches
                // Ready(null), so any Ready completes them.
                if (current.encryption == null) {
                    MirivoSession.SessionState.ConnectedToRx(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                    )
                } else {
                    MirivoSession.SessionState.Encrypted(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                        encryption = current.encryption,
                    )
                }
            }
            is MirivoSession.SessionState.NotSent -> {
                if (current.encryption == null) {
                    MirivoSession.SessionState.ConnectedToRx(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                    )
                } else {
                    MirivoSession.SessionState.Encrypted(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                        encryption = current.encryption,
                    )
                }
            }
            is MirivoSession.SessionState.Sent -> {
                // A Ready for a different command object, for example one posted for an earlier
                // request, is ignored.
                if (action.command === current.command) {
                    when (current.waitForResponse) {
                        false -> {
                            if (current.encryption == null) {
                                MirivoSession.SessionState.ConnectedToRx(
                                    name = current.name,
                                    peripheral = current.peripheral,
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                )
                            } else {
                                MirivoSession.SessionState.Encrypted(
                                    name = current.name,
                                    peripheral = current.peripheral,
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                    encryption = current.encryption,
                                )
                            }
                        }
                        true -> {
                            // A request that awaits a response has to finish through Received or
                            // Timeout, never through a bare Ready.
                            throw IllegalActionException(current, action)
                        }
                    }
                } else {
                    current
                }
            }
            is MirivoSession.SessionState.Encrypted,
            is MirivoSession.SessionState.ConnectedToRx,
            is MirivoSession.SessionState.AwaitingForPower,
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.Disconnected -> {
                // Late Ready actions in idle, power-waiting or teardown states are dropped.
                current
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    /**
     * Starts a request only from an idle RX state, and from ConnectedToRx the encryption stays
     * null. A Received that holds an unsolicited notification also counts as idle, since its Ready
     * may still be queued; sending while a command is pending throws. Before RX exists, or during
     * teardown, the request is dropped and no Ready follows.
     */
    private fun reduceRequest(current: MirivoSession.SessionState, action: Action.Request): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.Encrypted -> {
                MirivoSession.SessionState.Sent(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    rxConnection = current.rxConnection,
                    encryption = current.encryption,
                    command = action.command,
                    waitForResponse = action.waitForResponse,
                )
            }
            is MirivoSession.SessionState.ConnectedToRx -> {
                MirivoSession.SessionState.Sent(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    rxConnection = current.rxConnection,
                    encryption = null,
                    command = action.command,
                    waitForResponse = action.waitForResponse,
                )
            }
            is MirivoSession.SessionState.Received -> {
                // isNotification is compared with true because response is nullable, and a null
                // response does not count as idle.
                if (current.command == null && current.response?.isNotification == true) {
                    MirivoSession.SessionState.Sent(
                        name = current.name,
                        peripheral = current.peripheral,
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                        encryption = current.encryption,
                        command = action.command,
                        waitForResponse = action.waitForResponse,
                    )
                } else {
                    throw IllegalActionException(current, action)
                }
            }
            is MirivoSession.SessionState.AwaitingForPower -> {
                current
            }
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.Disconnected,
            is MirivoSession.SessionState.ConnectedToPw,
            is MirivoSession.SessionState.ConnectingToRx -> {
                current
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    /**
     * Validates, decrypts and matches a response from the RX thread. An invalid container, a
     * non-zero status, or an encrypted container without a usable encryption tears down RX. The
     * payload is then matched against the pending request: a matching sequence or a notification
     * becomes Received, and anything else is dropped.
     */
    private fun reduceResponse(current: MirivoSession.SessionState, action: Action.Response): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.AwaitingForPower,
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.Disconnected -> {
                current
            }
            is RxActiveConnection -> {
                val resp = action.response
                // A container with isValid false is logged as a CRC failure, and the session does
                // not try to recover from it.
                if (!resp.isValid) {
                    logger.warn("Invalid CRC in received container")
                    MirivoSession.SessionState.DisconnectingFromRx(
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                    )
                } else if (resp.status != 0) {
                    logger.warn("Unmanageable error received from peripheral ${resp.status}")
                    MirivoSession.SessionState.DisconnectingFromRx(
                        pwConnection = current.pwConnection,
                        rxConnection = current.rxConnection,
                    )
                } else {
                    val decrypted: Packet
                    // An encrypted container needs a state that both implements
                    // EncryptedConnection and holds a non-null encryption.
                    if (resp is DecryptableResponse) {
                        if (current !is EncryptedConnection) {
                            logger.warn("Encrypted command received while we don't have encrypted connection [${current.javaClass.simpleName}]")
                            return MirivoSession.SessionState.DisconnectingFromRx(
                                pwConnection = current.pwConnection,
                                rxConnection = current.rxConnection,
                            )
                        } else {
                            val encryption = current.encryption
                            if (encryption == null) {
                                logger.warn("Encrypted command received while encryption is not set to current state [${current.javaClass.simpleName}]")
                                return MirivoSession.SessionState.DisconnectingFromRx(
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                )
                            } else {
                                // Declared outside the try so whatever decrypt returned can be
                                // passed to the crash report. If decrypt itself threw, it is still
                                // null.
                                var decryptedResponse: DecryptedResponse? = null
                                decrypted = try {
                                    decryptedResponse = resp.decrypt(encryption)
                                    decryptedResponse.payload
                                } catch (e: ArrayIndexOutOfBoundsException) {
                                    CrashReporter.reportUnparsableData(tag, decryptedResponse)
                                    return MirivoSession.SessionState.DisconnectingFromRx(
                                        pwConnection = current.pwConnection,
                                        rxConnection = current.rxConnection,
                                    )
                                } catch (e: IOException) {
                                    // Only an IOException caused by ProviderException is treated
                                    // as a cipher failure that tears down RX. Any other
                                    // IOException propagates out of reduce.
                                    if (e.cause is ProviderException) {
                                        CrashReporter.reportCipherInitFailure(tag, decryptedResponse)
                                        return MirivoSession.SessionState.DisconnectingFromRx(
                                            pwConnection = current.pwConnection,
                                            rxConnection = current.rxConnection,
                                        )
                                    }
                                    throw e
                                }
                            }
                        }
                    } else if (resp is PlainResponseContainer) {
                        decrypted = resp.payload
                    } else {
                        throw AssertionError("Unsupported container type ${resp.javaClass}")
                    }
                    logger.info("App <- Reader $decrypted")

                    // Example: in Sent with command sequence 7, a response with sequence 7, or any
                    // notification, gives Received, while a response with sequence 4 is dropped.
                    when (current) {
                        is MirivoSession.SessionState.Sent -> {
                            if (decrypted.isNotification || current.command.sequence == decrypted.sequence) {
                                MirivoSession.SessionState.Received(
                                    name = current.name,
                                    peripheral = current.peripheral,
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                    encryption = current.encryption,
                                    command = current.command,
                                    response = decrypted,
                                )
                            } else {
                                current
                            }
                        }
                        is MirivoSession.SessionState.Received -> {
                            // The pending command is kept unless the previous response already
                            // answered it (same sequence). In that case the command is cleared, so
                            // the new notification is handled as unsolicited. Example:
                            // Received(command 7, response 7) plus a notification gives
                            // Received(null, notification).
                            if (decrypted.isNotification) {
                                MirivoSession.SessionState.Received(
                                    name = current.name,
                                    peripheral = current.peripheral,
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                    encryption = current.encryption,
                                    command = if (current.command == null || current.response == null || current.command.sequence != current.response.sequence) {
                                        current.command
                                    } else {
                                        null
                                    },
                                    response = decrypted,
                                )
                            } else {
                                // A non-notification replaces the stored response only when its
                                // sequence equals that of the pending command.
                                if (current.command?.sequence == decrypted.sequence) {
                                    MirivoSession.SessionState.Received(
                                        name = current.name,
                                        peripheral = current.peripheral,
                                        pwConnection = current.pwConnection,
                                        rxConnection = current.rxConnection,
                                        encryption = current.encryption,
                                        command = current.command,
                                        response = decrypted,
                                    )
                                } else {
                                    current
                                }
                            }
                        }
                        is MirivoSession.SessionState.NotSent -> {
                            if (decrypted.isNotification) {
                                MirivoSession.SessionState.Received(
                                    name = current.name,
                                    peripheral = current.peripheral,
                                    pwConnection = current.pwConnection,
                                    rxConnection = current.rxConnection,
                                    encryption = current.encryption,
                                    command = null,
                                    response = decrypted,
                                )
                            } else {
                                // A reply carrying the sequence of the command that was never
                                // written tears down RX. Other non-notifications are dropped.
                                if (current.command.sequence == decrypted.sequence) {
                                    // Unexpected
                                    MirivoSession.SessionState.DisconnectingFromRx(
                                        pwConnection = current.pwConnection,
                                        rxConnection = current.rxConnection,
                                    )
                                } else {
                                    current
                                }
                            }
                        }
                        else -> {
                            // Remaining RX states: ConnectedToRx and Encrypted turn a notification
                            // into Received with no command, and Encrypted keeps its encryption.
                            // Other responses are dropped, and a notification in any other RX
                            // state throws.
                            if (decrypted.isNotification) {
                                when (current) {
                                    is MirivoSession.SessionState.ConnectedToRx -> {
                                        MirivoSession.SessionState.Received(
                                            name = current.name,
                                            peripheral = current.peripheral,
                                            pwConnection = current.pwConnection,
                                            rxConnection = current.rxConnection,
                                            encryption = null,
                                            command = null,
                                            response = decrypted,
                                        )
                                    }
                                    else -> {
                                        if (current is MirivoSession.SessionState.Encrypted) {
                                            MirivoSession.SessionState.Received(
                                                name = current.name,
                                                peripheral = current.peripheral,
                                                pwConnection = current.pwConnection,
                                                rxConnection = current.rxConnection,
                                                encryption = current.encryption,
                                                command = null,
                                                response = decrypted,
                                            )
                                        } else {
                                            throw IllegalActionException(current, action)
                                        }
                                    }
                                }
                            } else {
                                current
                            }
                        }
                    }
                }
            }
            else -> {
                // A state that neither holds RX handles nor is tearing down or waiting for power
                // has no rule for responses and fails with an AssertionError.
                throw AssertionError("Received command in unappropriated state")
            }
        }
    }

    /**
     * Encryption can be enabled only from plain ConnectedToRx. In Encrypted or mid-request it is
     * ignored, so this reducer never replaces or removes an encryption.
     */
    private fun reduceSetEncryption(current: MirivoSession.SessionState, action: Action.SetEncryption): MirivoSession.SessionState {
        return if (current is MirivoSession.SessionState.ConnectedToRx) {
            MirivoSession.SessionState.Encrypted(
                name = current.name,
                peripheral = current.peripheral,
                pwConnection = current.pwConnection,
                rxConnection = current.rxConnection,
                encryption = action.encryption,
            )
        } else {
            current
        }
    }

    /**
     * Identity comparison means a timer scheduled for an earlier request cannot time out a newer
     * one.
     */
    private fun reduceTimeout(current: MirivoSession.SessionState, action: Action.Timeout): MirivoSession.SessionState {
        return if (current is MirivoSession.SessionState.Sent && current.command === action.command) {
            MirivoSession.SessionState.Timeout(
                name = current.name,
                peripheral = current.peripheral,
                pwConnection = current.pwConnection,
                rxConnection = current.rxConnection,
                encryption = current.encryption,
                command = current.command,
            )
        } else {
            current
        }
    }

    /**
     * Only Sent can fail a write. The listed waiting and teardown states ignore a late failure,
     * and any other state throws.
     */
    private fun reduceRequestFail(current: MirivoSession.SessionState, action: Action.RequestFail): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.Sent -> {
                MirivoSession.SessionState.NotSent(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    rxConnection = current.rxConnection,
                    encryption = current.encryption,
                    command = current.command,
                )
            }
            is MirivoSession.SessionState.DisconnectingFromRx,
            is MirivoSession.SessionState.DisconnectingFromPw,
            is MirivoSession.SessionState.AwaitingForPower,
            is MirivoSession.SessionState.Disconnected -> {
                current
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }

    /**
     * Wake-up bytes are written only from AwaitingForPower. Once RX is connecting or active the
     * request is ignored, and in any other state it throws.
     */
    private fun reduceWakeUp(current: MirivoSession.SessionState, action: Action.WakeUp): MirivoSession.SessionState {
        return when (current) {
            is MirivoSession.SessionState.AwaitingForPower -> {
                MirivoSession.SessionState.WakingUp(
                    name = current.name,
                    peripheral = current.peripheral,
                    pwConnection = current.pwConnection,
                    cnValue = current.cnValue,
                    command = action.data,
                )
            }
            is MirivoSession.SessionState.ConnectingToRx,
            is RxActiveConnection -> {
                current
            }
            else -> {
                throw IllegalActionException(current, action)
            }
        }
    }
}
