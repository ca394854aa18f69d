/*
 * Turns the payment steps of each detected Mirivo reader into commands sent back to that reader. A
 * PaymentSession listens to two streams: reader state, which drives the flow, and the user
 * profile, which decides whether debit and credit selection is used. An init step selects a named
 * command batch and fills its first command with date, time, timeout, amount, gratuity and type
 * fields. That command then goes back to the reader. Session and backend call steps get a freshly
 * built network client wrapped in a transaction config, while validation problems and reader
 * notifications are answered with failure events.
 */
package mirivo.reader.session

import app.cardpayment.AccountType
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderNotification
import app.cardpayment.PaymentSession as TransactionConfig
import app.cardpayment.hasBetaFeature
import app.cardpayment.toHhmmss
import app.cardpayment.toYymmdd
import app.network.defaultHeaders
import app.network.HttpClientFactory
import app.remote.RemoteService
import app.remote.TransactionType
import cardreader.CardReaderInfo
import cardreader.CommandBatch
import cardreader.CommandHandler
import cardreader.PayloadWriter
import cardreader.ReaderEvent
import cardreader.Translations
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import mirivo.reader.session.TransactionHandler.TransactionEvent
import ui.EventsLoop
import gratuity.GratuityMode
import java.util.Calendar
import java.util.UUID
import state.observable.Observable
import state.observable.Observer

/**
 * Creates one PaymentSession per Mirivo reader tag. The sessions map is only touched inside
 * synchronized(this).
 */
class PaymentCoordinator(
    private val networkModule: HttpClientFactory,
    private val calendarFactory: (() -> Calendar),
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val profile: Observable<UserConfig?>
) : TransactionHandler {

    private val sessions = mutableMapOf<String, PaymentSession>()

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            ReaderModel.MirivoV1, ReaderModel.MirivoV2, ReaderModel.MirivoV3, ReaderModel.MirivoTouchV1 -> {
                synchronized(this) {
                    if (sessions.containsKey(tag)) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    // Every session uses a 60 second timeout, which handleInit writes into the
                    // TIMEOUT field.
                    val handler = PaymentSession(
                        networkModule, calendarFactory,
                        reader, translations, timeoutSec = 60, profile
                    )
                    sessions[tag] = handler
                    handler
                }.start(eventsLoop)
            }
            else -> {}
        }
    }

    override fun onTagLost(tag: String) {
        // Stopping detaches both the reader and profile listeners, and it runs outside the lock.
        synchronized(this) { sessions.remove(tag) }?.stop()
    }

    /**
     * Holds the per-reader flow; its only mutable field is the selection mode, which the profile
     * listener writes and resolveCommand reads.
     */
    class PaymentSession(
        private val networkModule: HttpClientFactory,
        private val calendarFactory: (() -> Calendar),
        private val reader: CommandHandler,
        private val translations: Translations,
        private val timeoutSec: Int,
        private val profile: Observable<UserConfig?>,
    ) {

        private val stateListener: Observer<ReaderEvent>
        private val profileListener: Observer<UserConfig?>
        /**
         * Stays Default until the profile listener reports the Android-debit-credit beta feature;
         * a null profile also yields Default.
         */
        private var state: SessionState = SessionState.Default

        init {
            stateListener = object : Observer<ReaderEvent> {
                override fun onChanged(event: ReaderEvent) {
                    // SessionCallState is tested before BackendCallState, so a step implementing
                    // both is sent as a session call; other events are ignored.
                    when (event) {
                        is PaymentStep.PaymentCancelled -> handleInit(event)
                        is SessionCallState -> sendSessionCall(event)
                        is BackendCallState -> sendBackendCall(event)
                        is ReaderNotification -> emitCancelled()
                    }
                }
            }
            profileListener = object : Observer<UserConfig?> {
                override fun onChanged(event: UserConfig?) {
                    val isBeta = event?.let { config: UserConfig ->
                        config.hasBetaFeature("Android-debit-credit")
                    } ?: false
                    val newState = if (isBeta) SessionState.DebitCredit else SessionState.Default
                    setState(newState)
                }
            }
        }

        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
            profile.observe(profileListener, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateListener)
            profile.removeObserver(profileListener)
        }

        fun setState(newState: SessionState) {
            state = newState
        }

        /**
         * Picks a batch for the current mode, validates it, then fills and sends its first
         * command; any failed check sends one failure event and stops.
         */
        private fun handleInit(state: PaymentStep.PaymentCancelled) {
            val batch = resolveCommand(state.transaction, state.configuration.namedCommands, state.info)
            val context = batch?.context
            // A missing batch and a batch with no commands give the same failure, and both are
            // checked before the context.
            if ((batch == null) || batch.commands.isEmpty()) {
                reader.handle(TransactionEvent.FailureEvent(FailureReason.NoInitTransactionCommandFailure(translations)))
                return
            }
            if (context == null) {
                reader.handle(TransactionEvent.FailureEvent(FailureReason.EmptyContextFailure(translations)))
                return
            }
            // Amounts above Int.MAX_VALUE are rejected; for example, 3,000,000,000 is over
            // 2,147,483,647 and ends in IllegalArgumentsFailure.
            if (state.transaction.amount > Int.MAX_VALUE) {
                reader.handle(TransactionEvent.FailureEvent(FailureReason.IllegalArgumentsFailure(translations)))
                return
            }
            val calendar = calendarFactory()
            // Only the first command of the batch is parameterised, and its builder goes to the
            // reader together with the batch context.
            val builder = batch.commands[0].builder()
            builder.withBytes("YYMMDD", calendar.toYymmdd())
            builder.withBytes("HHMMSS", calendar.toHhmmss())
            builder.withInt("TIMEOUT", timeoutSec)
            builder.withBytes("AMOUNT", PayloadWriter.create(state.transaction.amount))
            // A gratuity that is not an amount-based transaction is written as 0.
            val amountGratuity = state.transaction.gratuity as? PaymentTransaction.AmountTransaction
            val gratuityAmount = amountGratuity?.amount ?: 0L
            builder.withBytes("GRATUITY_AMOUNT", PayloadWriter.create(gratuityAmount))
            // TYPE is 1 for an SCA challenge entry status and 0 for anything else.
            builder.withInt("TYPE", if (state.transaction.cardEntryStatus == CardPrompt.ScaChallenge) 1 else 0)
            reader.handle(TransactionEvent.CommandEvent(builder, context))
        }

        /**
         * Any ReaderNotification ends the flow with a cancellation failure.
         */
        private fun emitCancelled() {
            reader.handle(TransactionEvent.FailureEvent(FailureReason.CancelledFailure(translations)))
        }

        /**
         * Uses a client with the factory's default settings; the step's context, response and
         * method are wrapped in a transaction config and sent with the descriptors as a plain
         * request.
         */
        private fun sendBackendCall(state: BackendCallState) {
            val client = networkModule.createNetworkClient(
                RemoteService.CardPayment,
                TransactionType.Payment
            )
            val transactionConfig = TransactionConfig.create(state.context, state.response, state.method, client)
            reader.handle(
                TransactionEvent.PlainRequestEvent(state.transaction.id, transactionConfig, state.descriptors)
            )
        }

        private fun sendSessionCall(state: SessionCallState) {
            // A fresh id is made per call and used twice: as the Client-Session-Id header added to
            // the default headers, and as an argument to the client factory, with 30 second
            // connect, read and write timeouts.
            val sessionId = UUID.randomUUID().toString()
            val header = listOf("Client-Session-Id" to sessionId)
            val client = networkModule.createNetworkClient(
                RemoteService.CardPayment, TransactionType.Payment,
                defaultHeaders + header, sessionId,
                connectTimeoutSeconds = 30, readTimeoutSeconds = 30, writeTimeoutSeconds = 30
            )
            val transactionConfig = TransactionConfig.create(state.context, state.response, state.method, client)
            reader.handle(
                TransactionEvent.SessionRequestEvent(state.transaction.id, transactionConfig, state.descriptors)
            )
        }

        /**
         * Debit and credit each map to their own batch name; with no card type, another type, or a
         * name missing from the map, the default selection is used.
         */
        fun selectInitCommand(
            transaction: PaymentConfig,
            namedCommands: Map<String, CommandBatch>,
            cardReaderInfo: CardReaderInfo
        ): CommandBatch? {
            val cardType = transaction.installmentOption?.cardType
            val commandKey = when (cardType) {
                AccountType.Debit -> "INIT_TRANSACTION_DEBIT_SELECTED"
                AccountType.Credit -> "INIT_TRANSACTION_CREDIT_SELECTED"
                else -> null
            }
            var batch = commandKey?.let { namedCommands[it] }
            if (batch == null) {
                batch = selectDefaultCommand(transaction, namedCommands, cardReaderInfo)
            }
            return batch
        }

        fun resolveCommand(
            transaction: PaymentConfig,
            namedCommands: Map<String, CommandBatch>,
            cardReaderInfo: CardReaderInfo
        ): CommandBatch? {
            // The mode set from the profile decides whether debit and credit batches are
            // considered at all.
            return when (state) {
                SessionState.DebitCredit ->
                    selectInitCommand(transaction, namedCommands, cardReaderInfo)

                SessionState.Default ->
                    selectDefaultCommand(transaction, namedCommands, cardReaderInfo)
            }
        }

        /**
         * Falls back to INIT_TRANSACTION whenever the gratuity batch does not apply or is absent,
         * so the result is null only when INIT_TRANSACTION itself is missing.
         */
        fun selectDefaultCommand(
            transaction: PaymentConfig,
            namedCommands: Map<String, CommandBatch>,
            cardReaderInfo: CardReaderInfo
        ): CommandBatch? {
            val capabilities = cardReaderInfo.capabilities
            // Readers without gratuity support never get the gratuity batch.
            if (!capabilities.hasGratuitySupport) {
                return namedCommands["INIT_TRANSACTION"]
            }
            // The first gratuity config whose reader model matches supplies the gratuity mode;
            // with no match, the mode is null.
            val id = transaction.configuration.gratuityConfigs.firstOrNull {
                it?.readerModel == cardReaderInfo.model
            }
            val gratuityMode = id?.apiStyle
            val amountGratuity = transaction.gratuity as? PaymentTransaction.AmountTransaction
            val amount = amountGratuity?.amount ?: 0L
            val model = cardReaderInfo.model
            return when (model) {
                // MirivoV3 ignores the gratuity mode. Any nonzero gratuity amount, for example
                // 150, selects INIT_TRANSACTION_GRATUITY if the batch has it.
                ReaderModel.MirivoV3 -> {
                    if (amount == 0L) {
                        return namedCommands["INIT_TRANSACTION"]
                    }
                    namedCommands["INIT_TRANSACTION_GRATUITY"] ?: namedCommands["INIT_TRANSACTION"]
                }
                else -> {
                    // Other readers use the gratuity command only in percentage mode
                    if (gratuityMode !is GratuityMode.PercentageMode) {
                        // A null mode, when no config matched, also takes this branch.
                        return namedCommands["INIT_TRANSACTION"]
                    }
                    // Example: PercentageMode with gratuity 150 reaches the last line and uses
                    // INIT_TRANSACTION_GRATUITY when present, while the same mode with 0 stays on
                    // INIT_TRANSACTION.
                    if (amount == 0L) {
                        return namedCommands["INIT_TRANSACTION"]
                    }
                    namedCommands["INIT_TRANSACTION_GRATUITY"] ?: namedCommands["INIT_TRANSACTION"]
                }
            }
        }

        /**
         * Selection mode for init commands, changed only through setState.
         */
        sealed class SessionState {
            object DebitCredit : SessionState()
            object Default : SessionState()
        }
    }
}
