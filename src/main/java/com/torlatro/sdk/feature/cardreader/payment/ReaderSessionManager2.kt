/*
 * Keeps one payment session per connected card reader tag and drives each reader's transaction by
 * relaying its state to the backend and the backend's answers back to the reader. The manager
 * creates a session when a tag is detected and stops it when the tag is lost; once started, each
 * session observes the reader's state stream and the user-config stream. Reader steps that need
 * online authorization become JSON posts, and a callback handler parses the reply into abort,
 * result or command events handed back to the same reader. With fast contactless on, a failed post
 * triggers a recovery lookup using the backend session cookie, and the outcome is reported to the
 * event sink.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.AbortEvent
import app.cardpayment.ApprovedEvent
import app.cardpayment.ApprovedPayload
import app.cardpayment.ApprovedResponse
import app.cardpayment.CardPrompt
import app.cardpayment.CommandEvent
import app.cardpayment.DeclinedEvent
import app.cardpayment.ErrorEvent
import app.cardpayment.FailureEvent
import app.cardpayment.PaymentConfig
import app.cardpayment.PaymentSession
import app.cardpayment.PublicName
import app.cardpayment.ErrorMessages
import app.cardpayment.TransactionFailureEvent
import app.cardpayment.TransactionIdEvent
import app.cardpayment.TransactionResultEvent
import app.cardpayment.CancelEvent
import app.cardpayment.getEntryModePath
import app.cardpayment.signatureUrl
import app.cardpayment.getTimezoneOffsetSeconds
import app.cardpayment.ReaderTransactionAuthorizer
import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import app.remote.ApiClient
import app.remote.ResponseParserFactory
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderListener
import cardreader.ReaderSession as DeviceInfoSource
import cardreader.ReaderMessage
import cardreader.ReaderEvent as ReaderState
import cardreader.Translations
import cardreader.Translations.TranslationSource
import cardreader.payment.json.EmvStateRequestBuilder
import cardreader.payment.json.PaymentRequestBuilder
import cardreader.payment.json.requestEmvCommands
import cardreader.payment.json.requestEmvConversation
import cardreader.payment.json.requestEmvResult
import cardreader.payment.json.requestEmvStatus
import cardreader.payment.json.requestPayment
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.payment.GratuityEventSink.GratuityEvent
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ServerErrorFailure as CardEntryRequiredFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.EmptyResponseFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.UnsupportedConversationFailure as GeneralFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NetworkFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NoResultFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ServerErrorFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ServerErrorFailure as ServerErrorWithCardEntryFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NotAuthorizedFailure as UnauthorizedFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.UnsupportedConversationFailure as UnknownStateFailure
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import device.Services
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.Calendar
import java.util.UUID

class ReaderSessionManager2(
    private val networkModule: HttpClientFactory,
    private val appInfo: DeviceInfo,
    private val platform: Services,
    private val locationInfo: LocationInfo,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val profile: Observable<UserConfig?>,
    private val reporter: GratuityEventSink,
    private val fastContactlessManager: ContactlessPolicy,
    private val calendarFactory: () -> Calendar,
) : ReaderListener {

    /**
     * Live sessions keyed by reader tag; every read and write of this map happens inside
     * synchronized(this).
     */
    private val sessions = mutableMapOf<String, ReaderSession>()

    override fun onTagLost(tag: String) {
        // Removes under the lock and stops outside it; an unknown tag yields null, so nothing is
        // stopped.
        synchronized(this) { sessions.remove(tag) }?.stop()
    }

    override fun onTagDetected(
        tag: String,
        model: ReaderModel,
        reader: CommandHandler
    ) {
        // Check and insert share one locked block, so two detections of the same tag cannot both
        // register; the second throws AssertionError and leaves the first session in place.
        val session = synchronized(this) {
            if (sessions.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")

            ReaderSession(
                tag,
                reader,
                networkModule,
                appInfo,
                platform,
                locationInfo,
                translations,
                profile,
                reporter = reporter,
                fastContactlessManager = fastContactlessManager,
                calendarFactory = calendarFactory
            ).also {
                sessions[tag] = it
            }
        }
        // Runs after the lock is released, with the session already stored in the map.
        session.start(eventsLoop)
    }

    /**
     * Glue between one reader and the backend: it reacts to each reader step and answers with an
     * event to the same reader, either directly or after a backend round trip. It reacts only
     * between start and stop.
     */
    class ReaderSession(
        tag: String,
        private val reader: CommandHandler,
        private val networkModule: HttpClientFactory,
        private val appInfo: DeviceInfo,
        private val platform: Services,
        private val locationInfo: LocationInfo,
        private val translations: Translations,
        private val userConfigState: Observable<UserConfig?>,
        private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
        private val reporter: GratuityEventSink,
        private val fastContactlessManager: ContactlessPolicy,
        private val calendarFactory: () -> Calendar,
    ) {

        /**
         * Logger scoped to this reader's tag, also handed to the callback handlers this session
         * creates.
         */
        private val logger = Logger2.ReaderTransactionAuthorizer[tag]

        /**
         * Latest value pushed by configListener; it is null until the first config arrives or
         * while the profile is null, and requestSignature rejects the transaction as unauthorized
         * in that case.
         */
        private var userConfig: UserConfig? = null

        /**
         * Dispatches on the concrete step type; any other reader state falls through the when and
         * is ignored.
         */
        private val stateListener = object : Observer<ReaderState> {
            override fun onChanged(readerState: ReaderState) {
                when (readerState) {
                    is TransactionAuthStep.AuthRequiredStep -> sendOnlineRequest(readerState)
                    is TransactionAuthStep.AuthBatchStep -> sendNextCommand(readerState)
                    is TransactionAuthStep.FastContactlessApprovedStep -> handleCardAuth(readerState)
                    is TransactionAuthStep.FastContactlessCommandFailedStep -> sendReaderReadyEvent(readerState)
                    is TransactionAuthStep.FastContactlessDeclinedStep -> sendTransactionOutcome(readerState)
                    is TransactionAuthStep.DisplayApprovedMessageFailedStep -> sendTransactionCompleted(readerState)
                }
            }
        }

        /**
         * Used directly and also handed to PaymentResponseHandler as a method reference, so
         * signature-step failures reach the reader as ErrorEvent for this transaction.
         */
        private fun fastContactlessFailedCommand(uuid: UUID, reason: FailureReason) {
            reader.handle(ErrorEvent(uuid, reason))
        }

        private val configListener = Observer<UserConfig?> { userConfig = it }

        /**
         * Sends the batch one command at a time, using the number of collected results as the
         * index of the next command. With 3 commands and 1 result, commands[1] is sent; once there
         * are 3 results, the step ends with ApprovedEvent if an approved payload exists, else
         * DeclinedEvent if a declined payload exists, else TransactionIdEvent.
         */
        private fun sendNextCommand(readerState: TransactionAuthStep.AuthBatchStep) {
            val nextIndex = readerState.results.size
            if (nextIndex < readerState.commands.size) {
                val command = readerState.commands[nextIndex]
                // builder() is called at send time, so each command is built only when its turn
                // comes.
                reader.handle(CommandEvent(readerState.transaction.id, command.builder()))
            } else {
                val approvedPayload = readerState.approvedPayload
                if (approvedPayload != null) {
                    reader.handle(ApprovedEvent(readerState.transaction.id, approvedPayload))
                } else {
                    val statusDetails = readerState.declinedPayload
                    if (statusDetails != null) {
                        reader.handle(DeclinedEvent(readerState.transaction, statusDetails))
                    } else {
                        reader.handle(TransactionIdEvent(readerState.transaction.id))
                    }
                }
            }
        }

        /**
         * An approval with no signature required goes straight back to the reader as DataReceived;
         * otherwise the signature path decides.
         */
        private fun handleCardAuth(readerState: TransactionAuthStep.FastContactlessApprovedStep) {
            val approvedPayload = readerState.approvedPayload
            if (approvedPayload.signatureRequired) {
                requestSignature(readerState)
            } else {
                reader.handle(ReaderEvent.DataReceived(readerState.transaction.id, approvedPayload))
            }
        }

        /**
         * A fast contactless command failure is reported as a general failure carrying only the
         * transaction id.
         */
        private fun sendReaderReadyEvent(readerState: TransactionAuthStep.FastContactlessCommandFailedStep) {
            reader.handle(FailureEvent(readerState.transaction.id, GeneralFailure(translations)))
        }

        /**
         * Picks one of three reader events for a fast contactless decline, in this order. Example:
         * result TRANSACTION_TIMEOUT with restart on timeout gives TransactionFailureEvent with
         * the unchanged transaction; TRANSACTION_TIMEOUT without restart gives ErrorEvent;
         * DECLINED_SCA gives TransactionFailureEvent with the card prompt switched to
         * ScaChallenge.
         */
        private fun sendTransactionOutcome(readerState: TransactionAuthStep.FastContactlessDeclinedStep) {
            val transactionInfo = readerState.transaction
            val statusDetails = readerState.declinedPayload

            // Title and description are translation keys from the backend status, resolved with
            // the device source.
            val source = TranslationSource.Device
            val title = translations.translateKey(source, statusDetails.title)
            val description = translations.translateKey(source, statusDetails.description)
            // The failure is built before the branches below, so every outcome carries the same
            // title, description, result and backend transaction id.
            val reason = if (transactionInfo.isCardEntryRequired) {
                ServerErrorWithCardEntryFailure(
                    title,
                    description,
                    statusDetails.result,
                    statusDetails.transactionId
                )
            } else {
                ServerErrorFailure(
                    title,
                    description,
                    statusDetails.result,
                    statusDetails.transactionId
                )
            }
            // Transaction timed out
            if (statusDetails.result == "TRANSACTION_TIMEOUT" && transactionInfo.isRestartOnTimeout) {
                reader.handle(TransactionFailureEvent(transactionInfo, reason))
                return
            }

            // Any result other than these two is final and ends the transaction as ErrorEvent.
            if (statusDetails.result != "DECLINED_SCA" && statusDetails.result != "CONTACTLESS_TOO_MANY_CONSECUTIVE_TX") {
                reader.handle(ErrorEvent(transactionInfo.id, reason))
                return
            }
            // DECLINED_SCA and CONTACTLESS_TOO_MANY_CONSECUTIVE_TX retry the transaction with an
            // SCA challenge prompt instead of failing it.
            reader.handle(
                TransactionFailureEvent(
                    transactionInfo.withCardEntryStatus(CardPrompt.ScaChallenge),
                    reason
                )
            )
        }

        /**
         * The approved response goes to the reader first, then the purchase is reported to the
         * event sink.
         */
        private fun sendTransactionCompleted(readerState: TransactionAuthStep.DisplayApprovedMessageFailedStep) {
            reader.handle(ApprovedResponse(readerState.transaction.id, readerState.approvedPayload))
            reporter.onEvent(GratuityEvent.PurchaseInfoEvent(readerState.transaction))
        }

        /**
         * Only an Unknown connection type short-circuits: the abort is sent with false as its last
         * argument and no request is built.
         */
        private fun sendOnlineRequest(readerState: TransactionAuthStep.AuthRequiredStep) {
            val connectionType = networkModule.connectionType
            if (connectionType is ConnectionType.Unknown) {
                reader.handle(AbortEvent(readerState.transaction.id, NetworkFailure(translations), false))
            } else {
                sendReaderResponse(
                    readerState.info,
                    readerState.response,
                    readerState.transaction,
                    readerState.transactionConfig
                )
            }
        }

        /**
         * Guards run in order: a missing user config gives an unauthorized failure, and a step
         * detached from the reader gives a general failure; both end the step through ErrorEvent.
         */
        private fun requestSignature(readerState: TransactionAuthStep.FastContactlessApprovedStep) {
            if (userConfig == null) {
                fastContactlessFailedCommand(readerState.transaction.id, UnauthorizedFailure(translations))
                return
            }
            if (readerState.isDetachedFromReader) {
                fastContactlessFailedCommand(readerState.transaction.id, GeneralFailure(translations))
                return
            }
            val approvedPayload = readerState.approvedPayload
            val hasPermissiveSignature = approvedPayload.signaturePermissive
            // A permissive signature is settled with the backend; otherwise the reader is told to
            // show the please-sign prompt with the no-chip message.
            if (hasPermissiveSignature) {
                sendIssueCommand(
                    readerState.info,
                    readerState.transaction,
                    readerState.transactionConfig,
                    approvedPayload
                )
            } else {
                val reason = translations.translate(TranslationSource.Account, ErrorMessages.signatureNoChipMessage)
                // The public name falls back to an empty string when the config has no user info
                // or no name.
                reader.handle(
                    ReaderEvent.PromptDisplayed(
                        readerState.transaction.id,
                        reason,
                        PublicName(userConfig?.userInfo?.publicName ?: ""),
                        approvedPayload,
                        ReaderMessage.PleaseSign
                    )
                )
            }
        }

        /**
         * Posts the READY_TO_ISSUE_COMMAND state without a signature to the model's signature URL;
         * PaymentResponseHandler receives the approved payload and routes failures back through
         * fastContactlessFailedCommand.
         */
        private fun sendIssueCommand(
            readerInfo: CardReaderInfo,
            transactionInfo: PaymentConfig,
            transactionConfig: PaymentSession,
            payload: ApprovedPayload
        ) {
            val json = EmvStateRequestBuilder.create(appInfo, platform.systemInfo, locationInfo.location)
                .withReference(transactionInfo.reference)
                .withUuid(transactionInfo.id)
                .withoutSignature()
                .withIdentifier(readerInfo.model.getIdentifier(readerInfo.capabilities))
                .withState("READY_TO_ISSUE_COMMAND")
                .build()
            logger.log("App -> Backend $json")
            transactionConfig.networkClient
                .postJson(
                    readerInfo.model.signatureUrl(),
                    json,
                    PaymentResponseHandler(
                        transactionInfo.id,
                        logger,
                        reader,
                        responseParser,
                        translations,
                        payload,
                        this@ReaderSession::fastContactlessFailedCommand
                    )
                )
        }

        /**
         * Builds the RESPONSE_FROM_READER request from the reader's command responses plus the
         * session's context and descriptors, then posts it to the entry-mode path for this reader
         * model. The timezone offset comes from a fresh calendar on each call.
         */
        private fun sendReaderResponse(
            readerInfo: CardReaderInfo,
            response: List<ByteArray>,
            transactionInfo: PaymentConfig,
            config: PaymentSession
        ) {
            val input = PaymentRequestBuilder.create(appInfo, platform.systemInfo, locationInfo.location)
                .withAmount(transactionInfo.amount)
                .withReference(transactionInfo.reference)
                .withCurrency(transactionInfo.currency)
                .withIdentifier(readerInfo.model.getIdentifier(readerInfo.capabilities))
                .withUuid(transactionInfo.id)
                .withContext(config.context)
                .withCommandResponses(response)
                .withResponseBytes(config.descriptors)
                .withState("RESPONSE_FROM_READER")
                .withTimeOffset(calendarFactory().getTimezoneOffsetSeconds())
                .applyReaderSerial()

            // Installments and tip are added only when present; a gratuity that is not an
            // AmountTransaction adds no tip.
            transactionInfo.installmentOption?.let {
                input.withInstallments(it.installments, it.cardType)
            }

            (transactionInfo.gratuity as? PaymentTransaction.AmountTransaction)?.let {
                input.withTipAmount(it.amount)
            }
            // Decided from the payment method and the current user config, which may still be null
            // here.
            val isFastContactless =
                fastContactlessManager.isFastContactlessAllowed(config.method, userConfig)

            // With fast contactless, the reader gets CancelEvent before the post and the request
            // asks the backend for the combined issue-command-and-finished state; the same flag
            // later makes a failed post try recovery instead of aborting.
            if (isFastContactless) {
                reader.handle(CancelEvent(transactionInfo.id))
                input.withFeatures(listOf("ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED"))
            }

            val json = input.build()
            logger.log("App -> Backend $json")
            val callback = BackendCallbackHandler(
                logger,
                reader,
                transactionInfo,
                config,
                translations,
                responseParser,
                readerInfo,
                reporter,
                isFastContactless
            )
            // This path must match the one recoverTransaction reads cookies from; both call
            // getEntryModePath with the same method and model.
            config.networkClient.postJson(config.method.getEntryModePath(readerInfo.model), json, callback)
        }

        // Adds the reader's device label when the reader exposes its device info
        private fun PaymentRequestBuilder.applyReaderSerial() : PaymentRequestBuilder = apply {
            (reader as? DeviceInfoSource)
                ?.deviceInfoFlow
                ?.value
                ?.text
                ?.let { withType(it) }
        }

        /**
         * Registers both observers with the given events loop; the manager calls this right after
         * storing the session.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
            userConfigState.observe(configListener, eventsLoop)
        }

        /**
         * Only detaches the observers; requests already posted keep their callback handlers, which
         * still hold the reader.
         */
        fun stop() {
            reader.state.removeObserver(stateListener)
            userConfigState.removeObserver(configListener)
        }

        /**
         * Handles the backend reply to a RESPONSE_FROM_READER post and turns it into one reader
         * event, or into a recovery request when fast contactless is on and the post failed.
         */
        class BackendCallbackHandler(
            private val logger: Logger2,
            private val reader: CommandHandler,
            private val transaction: PaymentConfig,
            private val config: PaymentSession,
            private val translations: Translations,
            private val responseParser: ResponseParserFactory,
            private val readerInfo: CardReaderInfo,
            private val reporter: GratuityEventSink,
            private val fastContactlessEnabled: Boolean
        ) : ApiClient.Callback2 {

            override fun onResponse(response: ApiClient.Response2) {
                processResponse(response, fastContactlessEnabled)
            }

            /**
             * Without fast contactless, a transport failure aborts with false as the last
             * AbortEvent argument; with it, the handler first asks the backend for the session's
             * result.
             */
            override fun onFailure(error: IOException) {
                logger.error("Request failed", error)
                if (fastContactlessEnabled)
                    recoverTransaction()
                else
                    sendAbortCommand(false)

            }

            /**
             * Checks run from transport to content: HTTP status, empty body, parsed status, parsed
             * success flag, then protocol state. Each failure sends one AbortEvent and returns. An
             * IOException anywhere is caught and becomes a network failure, while AssertionError
             * is not caught and propagates out of the handler.
             */
            private fun processResponse(response: ApiClient.Response2, fastContactlessEnabled: Boolean) {
                try {
                    if (!response.isSuccessful()) {
                        logger.log("App <- Backend http code: ${response.code}")
                        // 401 is the only case that skips adjustFailureReason, so it stays
                        // unauthorized even when card entry is required.
                        if (response.code == 401) {
                            reader.handle(AbortEvent(transaction.id, UnauthorizedFailure(translations)))
                            return
                        } else {
                            val reason = ServerErrorFailure(translations, null)
                            reader.handle(AbortEvent(transaction.id, adjustFailureReason(reason)))
                            return
                        }
                    }
                    val json = response.body
                    logger.log("App <- Backend $json")
                    if (json.isNullOrEmpty()) {
                        reader.handle(AbortEvent(transaction.id, adjustFailureReason(EmptyResponseFailure(translations))))
                        return
                    }
                    val baseResponse = responseParser.parse(json)
                    // An HTTP success can still carry a non-200 status in the parsed body, which
                    // is treated as a server error.
                    if (baseResponse.status != 200) {
                        reader.handle(AbortEvent(transaction.id, adjustFailureReason(ServerErrorFailure(translations, null))))
                        when (baseResponse.status) {
                            in 500..599 -> response.close()
                        }
                        return
                    }
                    // Status 200 without the success flag is treated as having no result.
                    if (!baseResponse.isSuccessful()) {
                        reader.handle(AbortEvent(transaction.id, adjustFailureReason(NoResultFailure(translations))))
                        return
                    }
                    val responseResult = baseResponse.requestEmvResult()
                    logger.log("Processing new protocol state: ${responseResult.state}")
                    // States not listed abort with an unsupported-conversation failure, adjusted
                    // like the others.
                    when (responseResult.state) {
                        "COMMUNICATION_FINISHED" -> {
                            // Approval is not accepted in this state; it throws instead of sending
                            // an event.
                            if (responseResult.result == "TRANSACTION_APPROVED") {
                                throw AssertionError("State TRANSACTION_APPROVED is not supported by this state manager")
                            }
                            val status = baseResponse.requestEmvStatus()
                            val source = TranslationSource.Device
                            val title = translations.translateKey(source, status.title)
                            val description = translations.translateKey(source, status.description)

                            // Built from the backend status and this response's result, with the
                            // same card-entry choice as sendTransactionOutcome.
                            val abortReason = if (transaction.isCardEntryRequired) {
                                ServerErrorWithCardEntryFailure(
                                    title,
                                    description,
                                    responseResult.result,
                                    status.transactionId
                                )
                            } else {
                                ServerErrorFailure(
                                    title,
                                    description,
                                    responseResult.result,
                                    status.transactionId
                                )
                            }
                            reader.handle(AbortEvent(transaction.id, abortReason))
                        }
                        "ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED" -> {
                            // Commands and the final outcome arrive together; the event carries
                            // the approved payload when the result is TRANSACTION_APPROVED and the
                            // declined status for any other result.
                            val commandsResponse = baseResponse.requestEmvCommands()
                            if (responseResult.result == "TRANSACTION_APPROVED") {
                                val approvedPayload = baseResponse.requestPayment()
                                reader.handle(TransactionResultEvent(transaction.id, commandsResponse.commands, config, approvedPayload))
                            } else {
                                val declinedPayload = baseResponse.requestEmvStatus()
                                reader.handle(TransactionResultEvent(transaction.id, commandsResponse.commands, config, declinedPayload = declinedPayload))
                            }
                        }
                        "ISSUE_READER_COMMAND" -> {
                            // withContext gives the config sent with the event; when the context
                            // is op, more than one command throws AssertionError.
                            val entryModeResponse = baseResponse.requestEmvConversation()
                            val configCopy = config.withContext(entryModeResponse.context)
                            if (entryModeResponse.context == "op") {
                                if (entryModeResponse.commands.size > 1) {
                                    throw AssertionError("Online pin context should have only one command")
                                }
                            }
                            reader.handle(TransactionResultEvent(transaction.id, entryModeResponse.commands, configCopy))
                        }
                        else -> {
                            reader.handle(AbortEvent(transaction.id, adjustFailureReason(UnknownStateFailure(translations))))
                        }
                    }
                } catch (e: IOException) {
                    logger.error("Response processing failed", e)
                    // The last argument follows fastContactlessEnabled, so a failure while
                    // processing a recovered response passes true.
                    reader.handle(AbortEvent(transaction.id, adjustFailureReason(NetworkFailure(translations)), fastContactlessEnabled))
                }
            }

            /**
             * Reads the backend session cookie, then asks cardpayment/approved for that session
             * with the combined feature. A 200 reply goes through processResponse with fast
             * contactless on; any other code, a transport failure or a missing cookie aborts with
             * true as the last argument. Every outcome except a missing cookie is reported first.
             */
            private fun recoverTransaction() {
                // The client session id is the backend's session cookie for the path the payment
                // was posted to.
                val sessionId = config.networkClient
                    .getCookies(config.method.getEntryModePath(readerInfo.model))
                    .find { it.name == "RP-SESS" }
                    ?.value
                if (sessionId != null) {
                    config.networkClient.get(
                        "cardpayment/approved",
                        mapOf("sessionId" to sessionId,
                            "emvProtocolFeature" to "ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED"),
                        object : ApiClient.Callback2 {
                            override fun onResponse(response: ApiClient.Response2) {
                                logger.log("App <- Backend http code: ${response.code}")
                                // Reported before processing, so the sink sees the recovered
                                // status even when processing later aborts.
                                reportRecoveredTransaction(sessionId, response)
                                if (response.code == 200) {
                                    processResponse(response, true)
                                } else {
                                    sendAbortCommand(true)
                                }
                            }

                            override fun onFailure(error: IOException) {
                                logger.error("Recover Tx request failed", error)
                                reportRecoveredTransaction(sessionId)
                                sendAbortCommand(true)
                            }
                        })
                } else {
                    logger.warn("client-session-id not found")
                    sendAbortCommand(true)
                }
            }

            /**
             * Reports one recovery attempt. isSuccessful only means a response arrived: a 500
             * reply still reports true, and a transport failure reports false. A missing or
             * unparseable body gives an empty status string.
             */
            private fun reportRecoveredTransaction(
                clientSessionId: String,
                response: ApiClient.Response2? = null,
            ) {
                val isSuccessful = null != response
                val baseResponse = try {
                    response?.body?.let {
                        responseParser.parse(it)
                    }
                } catch (e: IOException) {
                    null
                }
                val transactionStatus = baseResponse?.requestEmvResult()?.result
                reporter.onEvent(GratuityEvent.SessionRecoveryEvent(clientSessionId, isSuccessful, transactionStatus.orEmpty()))
            }

            /**
             * When card entry is required, every reason passed in is replaced by a card-entry
             * failure with no extra detail; otherwise the original is returned unchanged.
             */
            private fun adjustFailureReason(original: FailureReason): FailureReason {
                if (transaction.isCardEntryRequired) {
                    return CardEntryRequiredFailure(translations, null)
                }
                return original
            }

            /**
             * Every transport-level abort uses a network failure; the flag is passed through as
             * AbortEvent's last argument.
             */
            private fun sendAbortCommand(sendAbort: Boolean) {
                reader.handle(AbortEvent(transaction.id, adjustFailureReason(NetworkFailure(translations)), sendAbort))
            }
        }
    }
}
