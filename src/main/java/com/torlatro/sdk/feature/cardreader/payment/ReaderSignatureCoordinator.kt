/*
 * Watches each detected card reader's events and runs the signature step of a card payment,
 * sending the captured signature to the backend and passing each outcome back to the reader as a
 * command. The coordinator keeps one handler per reader tag in a map guarded by its own lock; a
 * handler is created and started when its tag is detected and stopped when the tag is lost. Each
 * handler observes the reader state on the events loop and reacts to signature-done,
 * signature-request and alternative-path events. The backend reply arrives in a callback that
 * hands the reader either a DataReceived event or a TransactionFailure with a specific reason.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.PaymentConfig
import app.cardpayment.PaymentSession
import app.cardpayment.ReaderSignatureCollector
import app.cardpayment.signatureUrl
import app.cardpayment.SignatureStrokes
import app.cardpayment.TransactionFailure
import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import app.remote.ApiClient
import app.remote.ResponseParserFactory
import com.torlatro.sdk.core.os.LocationInfo
import device.DeviceInfo
import device.Services
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.Translations
import cardreader.payment.json.EmvStateRequestBuilder
import cardreader.payment.json.copyWithUuid
import cardreader.payment.json.requestCardPaymentUuid
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class ReaderSignatureCoordinator(
    private val networkModule: HttpClientFactory,
    private val appInfo: DeviceInfo,
    private val platform: Services,
    private val locationInfo: LocationInfo,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderListener {

    /**
     * Handlers keyed by reader tag. The map is only read or written inside synchronized(this), so
     * detection and loss on different threads see the same map.
     */
    private val handlers = mutableMapOf<String, ReaderSignatureHandler>()

    override fun onTagLost(tag: String) {
        // Only the removal holds the lock. stop() runs after the lock is released. An unknown tag
        // yields null, so nothing is stopped.
        val handler = synchronized(this) {
            handlers.remove(tag)
        }
        handler?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        val handler = synchronized(this) {
            // A second detection of a tag that is still registered throws AssertionError, and the
            // existing handler stays in the map unchanged.
            if (handlers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderSignatureHandler(
                tag,
                reader,
                networkModule,
                appInfo,
                platform,
                locationInfo,
                translations,
                eventsLoop
            ).also {
                handlers[tag] = it
            }
        }

        // Started after the container is updated
        handler.start()
    }

    private class ReaderSignatureHandler(
        private val tag: String,
        private val reader: CommandHandler,
        private val networkModule: HttpClientFactory,
        private val appInfo: DeviceInfo,
        private val platform: Services,
        private val locationInfo: LocationInfo,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
        private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
    ) {
        /**
         * Logger looked up with this reader's tag, so each reader's log lines are kept apart.
         */
        private val logger = Logger2.ReaderSignatureCollector[tag]

        private val stateObserver = object : Observer<ReaderEvent> {

            override fun onChanged(event: ReaderEvent) {
                // Runs on the events loop given in start(). Event types other than these three
                // fall through the when and are ignored.
                when (event) {
                    is SignaturePaymentStep.SignaturePaymentDone -> {
                        startSignatureTimeout(event)
                    }
                    is SignaturePaymentStep.SignatureRequest -> {
                        sendSignature(event)
                    }
                    is SignaturePaymentStep.SignaturePaymentAlt -> {
                        sendCancel(event)
                    }
                }
            }
        }

        /**
         * The alternative-path event ends the payment: the reader is sent an aborted failure for
         * the event's transaction id.
         */
        private fun sendCancel(readerState: SignaturePaymentStep.SignaturePaymentAlt) {

            val failure = TransactionFailure(
                readerState.transaction.id,
                FailureReason.AbortedFailure(translations)
            )
            reader.handle(failure)
        }

        private fun sendSignature(
            readerState: SignaturePaymentStep.SignatureRequest,
        ) {
            // A request marked as detached from the reader is dropped here, with no post and no
            // failure sent.
            if (readerState.isDetachedFromReader) return

            // Only ConnectionType.Unknown counts as offline. Any other type goes ahead with the
            // post, and transport errors then come back through the callback's onFailure.
            if (networkModule.connectionType is ConnectionType.Unknown) {
                val failure = TransactionFailure(
                    readerState.transaction.id,
                    FailureReason.NetworkFailure(translations)
                )
                reader.handle(failure)
            } else {
                postSignatureRequest(
                    readerState.info,
                    readerState.signature,
                    readerState.transaction,
                    readerState.transactionConfig,
                    readerState.payload,
                )
            }
        }

        private fun startSignatureTimeout(event: SignaturePaymentStep.SignaturePaymentDone) {
            // The task key is the tag joined to the transaction id with no separator, so each
            // reader and transaction pair gets its own key.
            eventsLoop.schedule(
                "signature_timeout_${tag}${event.transaction.id}",
                3,
                TimeUnit.MINUTES
            ) {
                // When the task fires after three minutes it checks no reader state and reports
                // TimedOutFailure for that transaction.
                reader.handle(
                    TransactionFailure(
                        event.transaction.id,
                        FailureReason.TimedOutFailure(translations)
                    )
                )
            }
        }

        /**
         * Builds the EMV state request from device, system and location info, the transaction
         * reference and id, the signature strokes and the reader identifier from its model and
         * capabilities. The state is fixed to READY_TO_ISSUE_COMMAND. The request is then posted
         * to the model's signature URL through the session's own network client.
         */
        private fun postSignatureRequest(
            readerInfo: CardReaderInfo,
            signature: SignatureStrokes,
            transactionInfo: PaymentConfig,
            transactionConfig: PaymentSession,
            payload: ApprovedPayload
        ) {
            /* Build signature request */
            val fields = EmvStateRequestBuilder.create(
                appInfo,
                platform.systemInfo,
                locationInfo.location
            )
                .withReference(transactionInfo.reference)
                .withUuid(transactionInfo.id)
                .withSignature(signature)
                .withIdentifier(readerInfo.model.getIdentifier(readerInfo.capabilities))
                .withState("READY_TO_ISSUE_COMMAND")
                .build()

            // Logs every request field at debug level, signature strokes included.
            logger.debug("App -> Backend $fields")

            transactionConfig.networkClient.postJson(
                readerInfo.model.signatureUrl(),
                fields,
                SignatureResponseCallback(
                    transactionInfo.id,
                    logger,
                    reader,
                    responseParser,
                    translations,
                    payload
                )
            )
        }

        /**
         * Maps the backend reply to a reader command for this transaction id. A successful reply
         * carries the approved payload with the backend's card payment UUID; every other path
         * gives a TransactionFailure whose reason names the case.
         */
        class SignatureResponseCallback(
            private val id: UUID,
            private val logger: Logger2,
            private val reader: CommandHandler,
            private val responseParser: ResponseParserFactory,
            private val translations: Translations,
            private val basePayload: ApprovedPayload,
        ) : ApiClient.Callback2 {
            override fun onResponse(response: ApiClient.Response2) {
                /* Success / error */
                try {
                    // An unsuccessful HTTP reply is judged by its code alone: 401 gives
                    // NotAuthorizedFailure, and any other code, such as 500, gives
                    // ServerErrorFailure with no detail.
                    if (!response.isSuccessful()) {
                        logger.debug("App <- Backend http code: ${response.code}")
                        if (response.code == 401) {
                            val error = TransactionFailure(
                                id,
                                FailureReason.NotAuthorizedFailure(translations)
                            )
                            reader.handle(error)
                        } else {
                            val failure = TransactionFailure(
                                id,
                                FailureReason.ServerErrorFailure(translations, null)
                            )
                            reader.handle(failure)
                        }
                    } else {
                        val json = response.body
                        logger.debug("App <- Backend $json")
                        // A null body and an empty string both give EmptyResponseFailure.
                        if (json.isNullOrEmpty()) {
                            val failure = TransactionFailure(
                                id,
                                FailureReason.EmptyResponseFailure(
                                    translations
                                )
                            )
                            reader.handle(failure)
                        } else {
                            val parsed = responseParser.parse(json)

                            // This status comes from the parsed body, not the HTTP code. For
                            // example, a successful HTTP reply whose body says 503 still gives
                            // ServerErrorFailure. Only body statuses from 500 to 599 also close
                            // the response.
                            if (parsed.status != 200) {
                                val failure = TransactionFailure(
                                    id,
                                    FailureReason.ServerErrorFailure(translations, null)
                                )
                                reader.handle(failure)
                                if (parsed.status in 500..599) {
                                    response.close()
                                }
                            } else {
                                // Body status 200 is not enough on its own: the parsed result must
                                // also report success, otherwise NoResultFailure is sent.
                                if (parsed.isSuccessful()) {
                                    val request = parsed.requestCardPaymentUuid()
                                    // Copies the approved payload with the card payment UUID from
                                    // the backend, then sends it to the reader as DataReceived for
                                    // this transaction.
                                    val signedPayload = basePayload.copyWithUuid(request.cardPaymentUuid)
                                    val signatureSent = com.torlatro.sdk.feature.cardreader.payment.ReaderEvent.DataReceived(id, signedPayload)
                                    reader.handle(signatureSent)
                                } else {
                                    val failure = TransactionFailure(
                                        id,
                                        FailureReason.NoResultFailure(translations)
                                    )
                                    reader.handle(failure)
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    // An IOException while reading or parsing the reply is reported as
                    // NetworkFailure, the same as a request that failed outright. Other exception
                    // types are not caught here.
                    logger.error("Response processing failed", e)
                    reader.handle(
                        TransactionFailure(
                            id,
                            FailureReason.NetworkFailure(translations)
                        )
                    )
                }
            }

            override fun onFailure(error: IOException) {
                // The request failed before any reply arrived, and the reader gets a
                // NetworkFailure.
                logger.error("Request failed", error)
                reader.handle(
                    TransactionFailure(
                        id,
                        FailureReason.NetworkFailure(translations)
                    )
                )
            }
        }

        fun start() {
            // Called by onTagDetected only after this handler is in the map. Events are delivered
            // on the events loop.
            reader.state.observe(stateObserver, eventsLoop)
        }

        fun stop() {
            // Removes the same observer instance that start() registered.
            reader.state.removeObserver(stateObserver)
        }
    }
}
