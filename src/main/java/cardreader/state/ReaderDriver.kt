package cardreader.state

import app.cardpayment.ApprovedEvent
import app.cardpayment.CommandEvent
import app.cardpayment.DeclinedEvent
import app.cardpayment.DisplayCommand
import app.cardpayment.ErrorMessages
import app.cardpayment.OperationStatus
import app.cardpayment.TransactionResultEvent
import app.cardreader.configuration.BatchState
import app.cardreader.configuration.CommandState
import app.cardreader.configuration.ConfigurationState
import app.cardreader.configuration.ContextState
import app.cardreader.configuration.FinishState
import app.emv.UpdateAction
import app.emv.UpdateResult
import app.emv.UpdateStatus.InProgressStatus
import app.emv.UpdateStatus.PreparingStatus
import app.logging3.Logger
import app.status.UpdateState
import app.storage.CipherWrapper
import asn1.ParsedElement
import cardreader.BatteryState
import cardreader.CardPresence
import cardreader.CardReaderInfo
import cardreader.CardStatus
import cardreader.Command2
import cardreader.ReaderEvent
import cardreader.ReaderFeatures
import cardreader.ReaderMessage
import cardreader.ReaderSoftwareInfo
import cardreader.Translations.TranslationSource
import cardreader.state.CardReaderState.StateBase
import cardreader.ui.impl.CardReaderFeatureHolder
import com.torlatro.sdk.feature.cardreader.payment.CardReaderCommand.AbortCommand
import com.torlatro.sdk.feature.cardreader.payment.GratuityManagerCommand.CancelGratuity
import com.torlatro.sdk.feature.cardreader.payment.GratuityManagerCommand.RequestGratuity
import com.torlatro.sdk.feature.cardreader.payment.GratuityManagerCommand.SetGratuityValue
import com.torlatro.sdk.feature.cardreader.payment.PaymentFailureReason
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.payment.ReaderEvent as PaymentCommand
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.DeviceInfo
import device.protocol.Packet
import device.protocol.buildFromBuilder
import device.protocol.parseDeviceInfo
import device.protocol.parsePaymentMethod
import device.protocol.parseTerminalConfig
import device.protocol.toApduCommand
import device.protocol.toReaderColor
import mirivo.reader.session.ReaderCommand
import mirivo.reader.session.TransactionHandler.TransactionEvent
import readers.ClearErrorAction
import readers.DisconnectAction
import readers.RetryAction
import state.observable.MutableState
import state.observable.Observable
import ui.EventsLoop

/**
 * The part of a reader driver that every reader model shares: it turns the commands sent to the
 * reader into reader protocol messages on the model's link, and the reader's answers into the
 * states its listeners read.
 *
 * RetryAction opens the link: Connecting, then the connected state once the link is up (or
 * Disconnected when it fails). A reader that wants its key is Unauthorized: Encrypted gives it the
 * stored key (VerifyKey, then KcvPayload: Unknown, or InvalidKey when the reader rejects it),
 * NoEncryption goes on without one (Unknown), and KeyPayload starts a pairing (PairingStarted,
 * ConfirmShared, NonceShared, DisplayingCheckValue; the reader answers the check value once its
 * user has confirmed it there: CheckValueConfirmed, CheckValueRejected, or CheckValueTimeout
 * without an answer; KeyCheck gives PairingFinished; then Encrypted with the new key gives
 * Unknown). ClearErrorAction asks the connected reader for its device info:
 * NotConfigured with the reader's description. A message the reader does not answer makes it
 * Invalid. DisconnectAction closes the link: Disconnecting, then Disconnected; a link that drops
 * by itself gives Disconnected. A reader that powers its data link down is Sleeping with its
 * challenge; RetryAction wakes it (WakingUp, then Payload with the answer: AwaitingAwake, and the
 * connected state once the link is back).
 *
 * The configured reader: the configuration's Start, Batch (each BatchCommand sent, its answer
 * added to the results), BatchResult, Finish and Done lead to FetchUpdateDescriptors; the update
 * check's status makes it Configured, then Ready, with the battery its device info gave. An update:
 * the update check's commands (FetchUpdateDescriptorsBatch), its status (UpdateStarted, holding it),
 * the fetched update (Finished: UpdateStarted again; Failed: UpdateFailed), its commands (UpdateBatch),
 * the final command (UpdateRebooting; its answer gives UpdateApplying), Completed (UpdateReconnecting:
 * the link is closed and opened again, and the reader is configured anew). A payment:
 * TransactionStarted, RequestGratuity where a tip is asked (WaitingForGratuity; the reader's answer
 * gives GratuityProvided with the tip, its status numbered in OperationStatus's order), SetGratuityValue
 * (HasFinalAmount), the descriptor commands (SingleCommand),
 * the init command (TransactionInitialized on the reader's answer; the card the reader then reads comes as its
 * notification: TransactionConfirmedByReader with the card's entry mode), the backend's request and
 * result, its commands (CommandEvent), then ApprovedEvent (TransactionApproved; AbortCommand, or
 * CancelGratuity for a payment without one, ends it: TransactionCompleted, then Ready) or
 * DeclinedEvent (TransactionDeclined; Finished makes it Ready). Cancelled before the card is authorised shows the
 * payment cancelled on the reader (ShowingPaymentCanceledMessage, the reader's answer gives
 * PaymentCanceledMessageShown; Finished makes it Ready). Every other command is refused (handle answers false).
 */
internal abstract class ReaderDriver(
    protected val name: String,
    private val model: ReaderModel,
    private val color: ReaderColor?,
    private val eventsLoop: EventsLoop,
) : CardReaderState {
    protected val logger: Logger = Logger.create("ReaderDriver")[name]

    private val mutableState: MutableState<ReaderEvent> = MutableState.create(StateBase.Initial)

    override val state: Observable<ReaderEvent>
        get() = mutableState

    private val sequence = CyclicShortCounter()

    /** The reader's battery and card, as its last device info gave them; the states after the configuration carry it. */
    private var stats: CardStatus = ParsedElement(CardPresence.NotPresented, BatteryState.Unknown, null)

    /**
     * The state of a reader whose link just opened: Unknown, or Unauthorized for a reader that
     * wants its key (or a pairing) first.
     */
    protected open val connectedState: ReaderEvent
        get() = StateBase.Unknown

    /** Encrypts every later message on the link; only readers that want a key are asked to. */
    protected open fun encrypt(encryption: CipherWrapper) = Unit

    /** Wakes the reader with the answer to its challenge; only readers that sleep are asked to. */
    protected open fun wakeUp(data: ByteArray) = Unit

    /**
     * For the link: the reader powered down its data link; [cnValue] is the challenge it wants
     * answered (with its key) to wake up.
     */
    protected fun asleep(cnValue: ByteArray) = post { if (it.isConnected()) StateBase.Sleeping(cnValue) else null }

    /**
     * For the link: a message the reader sent by itself (a notification, no command waiting for it). A reader
     * waiting for the card sends the card it has read (its entry mode), with which the payment goes on.
     */
    protected fun notified(notice: Packet) = post {
        if (it is StateBase.TransactionInitialized) {
            StateBase.TransactionConfirmedByReader(
                it.info, it.stats, it.configuration, it.transaction, it.descriptors, notice.parsePaymentMethod(), listOf(notice.payload), it.context
            )
        } else null
    }

    /** A reader whose link is open: neither connecting, asleep, disconnecting nor disconnected. */
    private fun ReaderEvent.isConnected(): Boolean =
        when (this) {
            is StateBase.Initial,
            is StateBase.Connecting,
            is StateBase.Sleeping,
            is StateBase.WakingUp,
            is StateBase.AwaitingAwake,
            is StateBase.Disconnecting,
            is StateBase.Disconnected -> false
            else -> true
        }

    /** Opens the link; [onOpened] once it can carry messages, [onClosed] when it fails or drops. */
    protected abstract fun open(onOpened: () -> Unit, onClosed: () -> Unit)

    /** Sends one message and waits for its answer: [onAnswer] with it, or [onFailure]. */
    protected abstract fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit)

    /** Closes the link; [onClosed] once it is down. */
    protected abstract fun close(onClosed: () -> Unit)

    override fun handle(command: Command2): Boolean {
        var accepted: ReaderEvent? = null
        mutableState.update { current ->
            val next = reduce(current, command)
            accepted = next
            next ?: current
        }
        logger.debug("$command ${if (accepted != null) "accepted" else "refused"}")
        if (accepted != null) {
            when (command) {
                // A sleeping reader keeps its link: it is woken, not connected again.
                is RetryAction -> if (accepted is StateBase.Connecting) open(
                    onOpened = {
                        post { if (it is StateBase.Connecting || it is StateBase.AwaitingAwake) connectedState else null }
                    },
                    onClosed = { post { if (it is StateBase.Disconnecting) null else StateBase.Disconnected } },
                )

                is DisconnectAction -> close(
                    onClosed = { post { StateBase.Disconnected } },
                )

                is Encrypted -> encrypt(command.encryption)

                is Payload -> wakeUp(command.data)

                is ClearErrorAction -> ask(command) { answer ->
                    val deviceInfo = answer.parseDeviceInfo()
                    stats = ParsedElement(CardPresence.NotPresented, deviceInfo.batteryState, null)
                    StateBase.NotConfigured(describe(deviceInfo))
                }

                // The relayed commands: each answer is added to the results the next one is chosen by.
                is ConfigurationState.BatchCommand -> (accepted as StateBase.ConfigurationBatch).let { s ->
                    ask(command) { a -> StateBase.ConfigurationBatch(s.info, s.configurationContext, s.commands, s.results + a.payload, s.context) }
                }

                is ReaderCommand.SingleCommand -> (accepted as StateBase.FetchDescriptorsBatchWithCommands).let { s ->
                    ask(command) { a ->
                        StateBase.FetchDescriptorsBatchWithCommands(s.info, s.stats, s.configuration, s.transaction, s.commands, s.results + a.payload)
                    }
                }

                // The reader answers the init at once, then waits for the card: its card read comes as a notification (notified).
                is TransactionEvent.CommandEvent -> (accepted as StateBase.TransactionInitializing).let { s ->
                    ask(s.command) { StateBase.TransactionInitialized(s.info, s.stats, s.configuration, s.transaction, s.descriptors, s.context) }
                }

                is CommandEvent -> (accepted as StateBase.TransactionAuthBatch).let { s ->
                    ask(command) { a ->
                        StateBase.TransactionAuthBatch(
                            s.info, s.stats, s.configuration, s.transaction, s.transactionConfig, s.commands, s.results + a.payload,
                            s.events + a, s.approvedPayload, s.declinedPayload
                        )
                    }
                }

                // The reader answers the gratuity request once its user has entered the tip there.
                is RequestGratuity -> (accepted as StateBase.WaitingForGratuity).let { s ->
                    ask(s.command) { a ->
                        val tip = a.parseTerminalConfig()
                        StateBase.GratuityProvided(
                            s.info, s.stats, s.configuration, s.transaction, s.requestType, s.maxPercentage, s.allowCents, tip.amount,
                            OperationStatus.values().getOrElse(a.status) { OperationStatus.GeneralError }, tip
                        )
                    }
                }

                // The reader shows the payment cancelled; the code reads nothing from its answer.
                is PaymentCommand.Cancelled -> (accepted as StateBase.ShowingPaymentCanceledMessage).let { s ->
                    ask(DisplayCommand.DisplayMessage(s.transaction.id, s.message, ReaderMessage.PaymentCancelled)) {
                        StateBase.PaymentCanceledMessageShown(s.info, s.stats, s.configuration, s.transaction, s.reason)
                    }
                }

                is UpdateResult.StatusResult -> post { if (it is StateBase.Configured) StateBase.Ready(it.info, it.stats, it.configuration) else null }

                is UpdateResult.ExecuteCommandResult -> (accepted as StateBase.FetchUpdateDescriptorsBatch).let { s ->
                    ask(command) { a -> StateBase.FetchUpdateDescriptorsBatch(s.info, s.configuration, s.commands, s.results + a.payload, s.context) }
                }

                is UpdateAction.ExecuteCommand -> (accepted as StateBase.UpdateBatch).let { s ->
                    val status = s.stats.getCardEvents() as InProgressStatus
                    ask(command.command.buildFromBuilder(sequence.nextShort())) { a ->
                        StateBase.UpdateBatch(s.info, s.stats.holding(InProgressStatus(status.results + a.payload, status.commands, status.context)), s.configuration)
                    }
                }

                // The reader answers the final command, then runs its new software: its link is opened anew.
                is UpdateAction.ExecuteFinalCommand -> (accepted as StateBase.UpdateRebooting).let { s ->
                    ask(command.command.buildFromBuilder(sequence.nextShort())) { StateBase.UpdateApplying(s.info, s.stats, s.configuration) }
                }

                is UpdateAction.Completed -> close(onClosed = { handle(RetryAction) })

                // The reader accepts the key it is asked to verify with a plain answer.
                is KcvPayload -> ask(command) { answer ->
                    if (answer.isValid && answer.status == 0) StateBase.Unknown else StateBase.InvalidKey
                }

                // Pairing: each answer carries the reader's part of the exchange; the reader's key
                // comes laid out as the key it was sent (verify flag, key type, length, key).
                is KeyPayload -> ask(command) { answer ->
                    val payload = answer.body()
                    val size = payload.getOrNull(2)?.toInt()?.and(0xFF)
                    if (size == null || payload.size < 3 + size) {
                        StateBase.PairingFailed
                    } else {
                        StateBase.PairingStarted(payload[1], payload.copyOfRange(3, 3 + size))
                    }
                }

                is ConfirmPayload -> ask(command) { answer -> StateBase.ConfirmShared(answer.body()) }

                is NoncePayload -> ask(command) { answer -> StateBase.NonceShared(answer.body()) }

                // The reader shows the check value; it answers once its user has confirmed or
                // rejected it there, and an answer that does not come is a timeout.
                is Disconnected -> ask(command, onNoAnswer = StateBase.CheckValueTimeout) { answer ->
                    if (answer.isValid && answer.status == 0) StateBase.CheckValueConfirmed else StateBase.CheckValueRejected
                }

                is KeyCheck -> ask(command) { answer ->
                    if (answer.isValid && answer.status == 0) StateBase.PairingFinished else StateBase.PairingFailed
                }
            }
        }
        return accepted != null
    }

    /**
     * Sends [command] as its reader protocol message; the answer moves the reader on with
     * [answered], unless the reader has left the state it was asked in. No answer makes it
     * [onNoAnswer] (Invalid unless given).
     */
    private fun ask(command: Command2, onNoAnswer: ReaderEvent = StateBase.Invalid, answered: (Packet) -> ReaderEvent) =
        ask(command.toApduCommand(sequence.nextShort()), onNoAnswer, answered)

    private fun ask(message: Packet, onNoAnswer: ReaderEvent = StateBase.Invalid, answered: (Packet) -> ReaderEvent) {
        var asked: ReaderEvent? = null
        mutableState.update { current -> current.also { asked = it } }
        exchange(
            message,
            onAnswer = { answer -> post { if (it === asked) answered(answer) else null } },
            onFailure = { post { if (it === asked) onNoAnswer else null } },
        )
    }

    /** The next state for [command], or null when the reader does not take it in [current]. */
    private fun reduce(current: ReaderEvent, command: Command2): ReaderEvent? =
        when (command) {
            is RetryAction -> when (current) {
                is StateBase.Initial,
                is StateBase.Disconnected,
                is StateBase.Invalid,
                is StateBase.UpdateReconnecting -> StateBase.Connecting
                // A sleeping reader is woken instead: its challenge is answered with Payload.
                is StateBase.Sleeping -> StateBase.WakingUp(current.cnValue)
                else -> null
            }

            is Payload -> if (current is StateBase.WakingUp) StateBase.AwaitingAwake(command.data) else null

            is DisconnectAction -> when (current) {
                is StateBase.Initial,
                is StateBase.Disconnected,
                is StateBase.Disconnecting -> null
                else -> StateBase.Disconnecting
            }

            // A reader that knows the key checks it first; a key just agreed in pairing needs no
            // check.
            is Encrypted -> when (current) {
                is StateBase.Unauthorized -> StateBase.VerifyKey(command.encryption)
                is StateBase.PairingFinished -> StateBase.Unknown
                else -> null
            }

            is NoEncryption -> if (current is StateBase.Unauthorized) StateBase.Unknown else null

            is KcvPayload -> if (current is StateBase.VerifyKey) current else null

            is ClearErrorAction -> if (current is StateBase.Unknown) current else null

            is KeyPayload -> if (current is StateBase.Unauthorized) current else null

            is ConfirmPayload -> if (current is StateBase.PairingStarted) current else null

            is NoncePayload -> if (current is StateBase.ConfirmShared) current else null

            is Disconnected -> if (current is StateBase.NonceShared) StateBase.DisplayingCheckValue else null

            is KeyCheck -> when (current) {
                is StateBase.CheckValueConfirmed -> current
                else -> null
            }

            is ConfigurationState.Start -> if (current is StateBase.NotConfigured) StateBase.ConfigurationStarted(current.info, command.context) else null

            is ConfigurationState.NotConfigured -> if (current is StateBase.ConfigurationFailed) StateBase.NotConfigured(current.info) else null

            is ConfigurationState.Batch -> when (current) {
                is ContextState -> StateBase.ConfigurationBatch(current.info, current.configurationContext, command.commands, listOf(), command.context)
                is CommandState -> StateBase.ConfigurationBatch(current.info, current.configurationContext, command.commands, listOf(), command.context)
                else -> null
            }

            is ConfigurationState.BatchCommand -> if (current is StateBase.ConfigurationBatch) current else null

            is ConfigurationState.BatchResult -> if (current is StateBase.ConfigurationBatch) {
                StateBase.ConfigurationResult(current.info, current.configurationContext, command.results, command.context)
            } else null

            is ConfigurationState.Finish -> current.configuring()?.let {
                StateBase.ConfigurationCommunicationFinished(it.info, command.namedCommands, command.softwareUpdate, command.pinByPassSupport)
            }

            is ConfigurationState.Done -> current.configuring()?.let { StateBase.FetchUpdateDescriptors(it.info, command.configuration) }

            is ConfigurationState.Failed -> current.configuring()?.let { StateBase.ConfigurationFailed(it.info, command.error) }

            is UpdateResult.StatusResult -> when {
                current is StateBase.FetchUpdateDescriptors && command.status == UpdateState.UpToDate -> StateBase.Configured(current.info, stats, current.configuration)
                current is StateBase.FetchUpdateDescriptorsBatch && command.status is PreparingStatus ->
                    StateBase.UpdateStarted(current.info, stats.holding(command.status), current.configuration)
                else -> null
            }

            is UpdateResult.ErrorResult -> when (current) {
                is StateBase.FetchUpdateDescriptors -> StateBase.ConfigurationFailed(current.info, command.error)
                is StateBase.FetchUpdateDescriptorsBatch -> StateBase.ConfigurationFailed(current.info, command.error)
                else -> null
            }

            // The update check: the descriptor commands (ExecuteCommandResult, each answer added to the results).
            is UpdateResult.ExecuteCommandsResult -> if (current is StateBase.FetchUpdateDescriptors) {
                StateBase.FetchUpdateDescriptorsBatch(current.info, current.configuration, command.commands, listOf(), command.context)
            } else null

            is UpdateResult.ExecuteCommandResult -> if (current is StateBase.FetchUpdateDescriptorsBatch) current else null

            // The update, as the registry fetches it (Finished: fetched, started again) and runs it.
            is UpdateAction.Finished -> if (current is StateBase.UpdateStarted) StateBase.UpdateStarted(current.info, current.stats, current.configuration) else null

            is UpdateAction.Failed -> if (current is StateBase.UpdateStarted) StateBase.UpdateFailed(current.info, current.stats, current.configuration, command.error) else null

            is UpdateAction.ExecuteCommands -> if (current is StateBase.UpdateStarted) {
                StateBase.UpdateBatch(current.info, current.stats.holding(InProgressStatus(listOf(), command.commands, command.context)), current.configuration)
            } else null

            is UpdateAction.ExecuteCommand -> if (current is StateBase.UpdateBatch) current else null

            is UpdateAction.ExecuteFinalCommand -> if (current is StateBase.UpdateBatch) {
                StateBase.UpdateRebooting(current.info, current.stats, current.configuration, command.command)
            } else null

            is UpdateAction.Completed -> if (current is StateBase.UpdateApplying) StateBase.UpdateReconnecting(current.info, current.stats, current.configuration) else null

            is PaymentCommand.TransactionStarted -> if (current is StateBase.Ready) {
                StateBase.TransactionStarted(current.info, current.stats, current.configuration, command.transaction)
            } else null

            is RequestGratuity -> if (current is StateBase.TransactionStarted) {
                StateBase.WaitingForGratuity(
                    current.info, current.stats, current.configuration, command.transaction, command.requestType, command.maxPercentage,
                    command.allowCents, command.command.buildFromBuilder(sequence.nextShort())
                )
            } else null

            is SetGratuityValue -> when (current) {
                is StateBase.TransactionStarted -> StateBase.HasFinalAmount(current.info, current.stats, current.configuration, command.transaction)
                is StateBase.GratuityProvided -> StateBase.HasFinalAmount(current.info, current.stats, current.configuration, command.transaction)
                else -> null
            }

            is ReaderCommand.CommandList -> if (current is StateBase.HasFinalAmount) {
                StateBase.FetchDescriptorsBatchWithCommands(current.info, current.stats, current.configuration, current.transaction, command.commands, listOf())
            } else null

            is ReaderCommand.SingleCommand -> if (current is StateBase.FetchDescriptorsBatchWithCommands) current else null

            is ReaderCommand.DescriptorsResult -> if (current is StateBase.FetchDescriptorsBatchWithCommands) {
                StateBase.HasDescriptors(current.info, current.stats, current.configuration, current.transaction, command.descriptors)
            } else null

            // The init command is filled in by the payment session.
            is TransactionEvent.CommandEvent -> if (current is StateBase.HasDescriptors) {
                StateBase.TransactionInitializing(
                    current.info, current.stats, current.configuration, current.transaction, current.descriptors, command.context,
                    command.command.buildFromBuilder(sequence.nextShort())
                )
            } else null

            is TransactionEvent.SessionRequestEvent -> if (current is StateBase.TransactionConfirmedByReader) {
                StateBase.TransactionAuthRequired(current.info, current.stats, current.configuration, current.transaction, command.config, command.response)
            } else null

            is TransactionResultEvent -> if (current is StateBase.TransactionAuthRequired) {
                StateBase.TransactionAuthBatch(
                    current.info, current.stats, current.configuration, current.transaction, command.transactionConfig, command.commands,
                    listOf(), listOf(), command.approvedPayload, command.declinedPayload
                )
            } else null

            is CommandEvent -> if (current is StateBase.TransactionAuthBatch) current else null

            is ApprovedEvent -> if (current is StateBase.TransactionAuthBatch) {
                StateBase.TransactionApproved(
                    current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, command.approvedPayload, false
                )
            } else null

            is DeclinedEvent -> if (current is StateBase.TransactionAuthBatch) {
                val details = command.declinedPayload
                StateBase.TransactionDeclined(
                    current.info, current.stats, current.configuration, current.transaction, current.transactionConfig,
                    PaymentFailureReason.ServerErrorFailure(details.title, details.description, details.result, details.transactionId)
                )
            } else null

            // A payment without a gratuity is ended with the gratuity's cancel instead.
            is AbortCommand, is CancelGratuity -> when (current) {
                is StateBase.TransactionApproved -> StateBase.TransactionCompleted(current.info, current.stats, current.configuration, current.transaction)
                is StateBase.TransactionCompleted -> StateBase.Ready(current.info, current.stats, current.configuration)
                else -> null
            }

            // A payment left in the app before its card is authorised is cancelled by the user.
            is PaymentCommand.Cancelled -> when (current) {
                is StateBase.TransactionStarted, is StateBase.WaitingForGratuity, is StateBase.GratuityProvided, is StateBase.HasFinalAmount,
                is StateBase.FetchDescriptorsBatchWithCommands, is StateBase.HasDescriptors, is StateBase.TransactionInitializing,
                is StateBase.TransactionInitialized ->
                    CardReaderFeatureHolder.getInstance()?.translations?.let { t ->
                        (current as PaymentStep).run {
                            StateBase.ShowingPaymentCanceledMessage(
                                info, stats, configuration, transaction, PaymentFailureReason.CanceledByUserError(t),
                                t.translate(TranslationSource.Account, ErrorMessages.PAYMENT_CANCELLED), ReaderMessage.PaymentCancelled
                            )
                        }
                    }
                else -> null
            }

            is PaymentCommand.Finished -> when (current) {
                is StateBase.TransactionDeclined,
                is StateBase.ShowingPaymentCanceledMessage,
                is StateBase.PaymentCanceledMessageShown -> (current as PaymentStep).run { StateBase.Ready(info, stats, configuration) }
                else -> null
            }

            else -> null
        }

    /** The configuration's states that the backend's next answer moves on. */
    private fun ReaderEvent.configuring(): ReaderEvent.ReaderInfoUpdateEvent? =
        if (this is ContextState || this is BatchState || this is CommandState || this is FinishState) this as ReaderEvent.ReaderInfoUpdateEvent else null

    /** The same card and battery, with the update's [status]. */
    private fun CardStatus.holding(status: UpdateState): CardStatus = ParsedElement(getCardPresence(), getCardData(), status)

    /** Applies [transition] on the events loop; a null result leaves the state as it is. */
    private fun post(transition: (ReaderEvent) -> ReaderEvent?) {
        eventsLoop.post {
            mutableState.update { current -> transition(current) ?: current }
        }
    }

    /** The answer's payload: the bytes after its header, without the checksum. */
    private fun Packet.body(): ByteArray = payloadList.toList().toByteArray()

    /** The reader's description from its device info; what the reader leaves out stays empty. */
    private fun describe(deviceInfo: DeviceInfo): CardReaderInfo =
        CardReaderInfo(
            model = model,
            name = name,
            color = color ?: deviceInfo.readerColor.toReaderColor(),
            serial = deviceInfo.serial.orEmpty(),
            capabilities = deviceInfo.capabilities ?: ReaderFeatures.fromFlags(0L),
            software = deviceInfo.software ?: ReaderSoftwareInfo(0L, "", ""),
            dukptKsnSize = deviceInfo.dukptKsnSize,
        )
}
