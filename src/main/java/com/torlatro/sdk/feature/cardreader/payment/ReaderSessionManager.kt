package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.PaymentSession
import app.cardpayment.PublicName
import app.cardpayment.TransactionAborted
import app.cardpayment.TransactionData
import app.cardpayment.TransactionFailed
import app.cardpayment.TransactionPayloadEvent
import app.cardpayment.TransactionResult
import app.cardpayment.ErrorMessages
import app.cardpayment.getEntryModePath
import app.cardpayment.getTimezoneOffsetSeconds
import app.cardpayment.signatureUrl
import cardreader.CommandHandler as CardReader
import logging.cardReader
import cardreader.CardReaderInfo
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.ReaderMessage as ReaderPrompt
import cardreader.Translations
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ServerErrorFailure as DeclinedFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.EmptyResponseFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NetworkFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NoResultFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ReaderDisconnectedFailure as ReaderFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.ServerErrorFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.NotAuthorizedFailure as SessionFailure
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.UnsupportedConversationFailure as UnexpectedStateFailure
import com.torlatro.sdk.feature.cardreader.payment.ReaderEvent.DataReceived
import com.torlatro.sdk.feature.cardreader.payment.ReaderEvent.PromptDisplayed
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction.AmountTransaction
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import device.Services
import cardreader.payment.json.EmvStateRequestBuilder
import cardreader.payment.json.PaymentRequestBuilder
import cardreader.payment.json.copyWithUuid
import cardreader.payment.json.requestCardPaymentUuid
import cardreader.payment.json.requestEmvResult
import cardreader.payment.json.requestEmvStatus
import cardreader.payment.json.requestPayment
import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import app.remote.ApiClient.Callback2
import app.remote.ApiClient.Response2
import app.remote.ResponseParserFactory
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.UUID

/**
 * Transactions reaching the reader here are card payments; refunds are made with the backend
 * through RefundsManager, so no reader transaction counts as a refund.
 */
private fun PaymentConfig.isRefund(): Boolean = false

/**
 * Keeps track of active card reader sessions by reader tag.
 */
class ReaderSessionManager(
		private val networkModule: HttpClientFactory,
		private val appInfo: DeviceInfo,
		private val platform: Services,
		private val locationInfo: LocationInfo,
		private val profile: Observable<UserConfig?>,
		private val translations: Translations,
		private val eventsLoop: EventsLoop,
		private val reporter: GratuityEventSink,
		private val calendarFactory: () -> Calendar
) : ReaderListener {

	private val sessions: MutableMap<String, ReaderSession> = mutableMapOf()

	override fun onTagLost(readerTag: String) {
		// The session is removed under the lock but stopped outside it, so observer removal never
		// runs while holding the map lock.
		synchronized(this) { sessions.remove(readerTag) }?.stop()
	}

	override fun onTagDetected(readerTag: String, model: ReaderModel, reader: CardReader) {
		// Check and insert run under one lock, so two detections of the same tag cannot both
		// register. A duplicate tag throws instead of replacing the running session.
		val session = synchronized(this) {
			if (sessions.containsKey(readerTag)) {
				throw AssertionError("Reader with tag '$readerTag' already registered")
			}
			val created = ReaderSession(
					readerTag,
					reader,
					networkModule,
					appInfo,
					platform,
					locationInfo,
					profile,
					translations,
					reporter = reporter,
					calendarFactory = calendarFactory
			)
			sessions.put(readerTag, created)
			created
		}
		// The session is started only after it is in the map, so `onTagLost` can always find and
		// stop it.
		session.start(eventsLoop)
	}

	class ReaderSession(
			tag: String,
			private val reader: CardReader,
			private val networkModule: HttpClientFactory,
			private val appInfo: DeviceInfo,
			private val platform: Services,
			private val locationInfo: LocationInfo,
			private val profile: Observable<UserConfig?>,
			private val translations: Translations,
			private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
			private val reporter: GratuityEventSink,
			private val calendarFactory: () -> Calendar
	) {

		private val logger = Logger2.cardReader.get(tag)

		/**
		 * Only `TransactionData` and `TransactionResult` events are acted on. The reducers always
		 * return the current state unchanged; their effect is the reader commands and network
		 * calls they trigger.
		 */
		private val readerStateEvents = Observer<ReaderEvent> { readerState ->
			stateMachine.update { currentState ->
				when {
					readerState is TransactionData -> reduceTransactionState(currentState, readerState)
					readerState is TransactionResult -> reduceReaderState(currentState, readerState)
					else -> currentState
				}
			}
		}

		/**
		 * Replaces the whole state, so a later null-free config always makes the session present.
		 */
		private val userConfigEvents = Observer<UserConfig?> { userConfig ->
			stateMachine.update { SessionState.UserSessionState(userConfig) }
		}

		sealed class SessionState(
				val isPresent: Boolean,
				val publicName: String?
		) {

			/**
			 * `isPresent` is true only when a config was received. `publicName` can still be null
			 * in that case.
			 */
			class UserSessionState(
					userConfig: UserConfig?
			) : SessionState(userConfig != null, userConfig?.userInfo?.publicName)
		}

		/**
		 * Starts absent, so transactions are aborted with `SessionFailure` until `profile` emits a
		 * config.
		 */
		private val stateMachine: MutableState<SessionState> =
				MutableState.create(SessionState.UserSessionState(null))

		/**
		 * Both observers run on `eventsLoop`, which orders user config and reader events with
		 * respect to each other.
		 */
		fun start(eventsLoop: EventsLoop) {
			profile.observe(userConfigEvents, eventsLoop)
			reader.state.observe(readerStateEvents, eventsLoop)
		}

		fun stop() {
			profile.removeObserver(userConfigEvents)
			reader.state.removeObserver(readerStateEvents)
		}

		/**
		 * Payloads that are not approved go straight back to the reader, with no session check.
		 */
		private fun reduceReaderState(currentState: SessionState, readerState: TransactionResult): SessionState {
			val payload = readerState.payload
			return when {
				payload.result == "TRANSACTION_APPROVED" -> applyReaderState(currentState, readerState)
				else -> {
					reader.handle(
							DataReceived(
									readerState.transaction.id,
									payload
							)
					)
					currentState
				}
			}
		}

		/**
		 * Data for a finished transaction is ignored.
		 */
		private fun reduceTransactionState(currentState: SessionState, readerState: TransactionData): SessionState {
			return when {
				readerState.isDetachedFromReader -> currentState
				else -> applyTransactionState(currentState, readerState)
			}
		}

		/**
		 * Check order matters. Absence of a session aborts before anything else. Finished results
		 * abort with `ReaderFailure`. Otherwise the payload decides between the issue-command
		 * request and the PleaseSign prompt.
		 */
		private fun applyReaderState(currentState: SessionState, readerState: TransactionResult): SessionState {
			return when {
				currentState.isPresent.not() -> {
					reader.handle(TransactionAborted(readerState.transaction.id, SessionFailure(translations)))
					currentState
				}
				readerState.isDetachedFromReader -> {
					reader.handle(TransactionAborted(readerState.transaction.id, ReaderFailure(translations)))
					currentState
				}
				readerState.payload.signatureRequired -> {
					sendIssueCommand(
							readerInfo = readerState.info,
							transactionInfo = readerState.transaction,
							transactionConfig = readerState.transactionConfig,
							payload = readerState.payload
					)
					currentState
				}
				else -> {
					val prompt = translations.translate(Translations.TranslationSource.Account, ErrorMessages.signatureChipMessage)
					reader.handle(
							PromptDisplayed(
									readerState.transaction.id,
									prompt,
									PublicName(currentState.publicName.orEmpty()),
									readerState.payload,
									ReaderPrompt.PleaseSign
							)
					)
					currentState
				}
			}
		}

		/**
		 * The connection check runs before the session check. A refund always aborts with
		 * `RefundFailure`, whatever the cause.
		 */
		private fun applyTransactionState(currentState: SessionState, readerState: TransactionData): SessionState {
			return when {
				networkModule.connectionType is ConnectionType.Unknown -> {
					reader.handle(TransactionAborted(
							readerState.transaction.id,
							if (readerState.transaction.isRefund()) ServerErrorFailure(translations, null) else NetworkFailure(translations)
					))
					currentState
				}
				currentState.isPresent.not() -> {
					reader.handle(TransactionAborted(
							readerState.transaction.id,
							if (readerState.transaction.isRefund()) ServerErrorFailure(translations, null) else SessionFailure(translations)
					))
					currentState
				}
				else -> {
					sendResponse(
							readerInfo = readerState.info,
							response = readerState.response,
							transactionInfo = readerState.transaction,
							config = readerState.transactionConfig
					)
					currentState
				}
			}
		}

		private fun sendIssueCommand(readerInfo: CardReaderInfo,
		                             transactionInfo: PaymentConfig,
		                             transactionConfig: PaymentSession,
		                             payload: ApprovedPayload) {
			// Reports state READY_TO_ISSUE_COMMAND without a signature. The answer is handled by
			// `CommandCallback`.
			val requestBody = EmvStateRequestBuilder.create(
					appInfo,
					platform.systemInfo,
					locationInfo.location
			).withReference(transactionInfo.reference)
					.withUuid(transactionInfo.id)
					.withoutSignature()
					.withIdentifier(readerInfo.model.getIdentifier(readerInfo.capabilities))
					.withState("READY_TO_ISSUE_COMMAND")
					.build()
			logger.d("App -> Backend $requestBody")
			transactionConfig.networkClient.postJson(
					readerInfo.model.signatureUrl(),
					requestBody,
					CommandCallback(transactionInfo.id, logger, reader, responseParser, translations, payload)
			)
		}

		private fun sendResponse(
				readerInfo: CardReaderInfo,
				response: List<ByteArray>,
				transactionInfo: PaymentConfig,
				config: PaymentSession
		) {
			// The timezone offset is taken from a fresh calendar at request time.
			val builder = PaymentRequestBuilder.create(appInfo, platform.systemInfo, locationInfo.location)
					.withAmount(transactionInfo.amount)
					.withReference(transactionInfo.reference)
					.withUuid(transactionInfo.id)
					.withCurrency(transactionInfo.currency)
					.withContext(config.context)
					.withCommandResponses(response)
					.withIdentifier(readerInfo.model.getIdentifier(readerInfo.capabilities))
					.withResponseBytes(config.descriptors)
					.withState("RESPONSE_FROM_READER")
					.withTimeOffset(calendarFactory().getTimezoneOffsetSeconds())

			// Installments are sent only when an option is set.
			transactionInfo.installmentOption?.let {
				builder.withInstallments(
						installments = it.installments,
						cardType = it.cardType
				)
			}

			(transactionInfo.gratuity as? AmountTransaction)?.let {
				// A tip is sent only for `AmountTransaction` amounts.
				builder.withTipAmount(it.amount)
			}

			val requestBody = builder.build()

			logger.d("App -> Backend $requestBody")
			config.networkClient.postJson(
					config.method.getEntryModePath(readerInfo.model),
					requestBody,
					ResponseCallback(logger, reader, transactionInfo, translations, responseParser, readerInfo, config, reporter)
			)
		}

		class CommandCallback(
				private val transactionId: UUID,
				private val logger: Logger2,
				private val reader: CardReader,
				private val responseParser: ResponseParserFactory,
				private val translations: Translations,
				private val basePayload: ApprovedPayload
		) : Callback2 {

			/**
			 * Checks run in order: HTTP status, empty body, status inside the parsed body, then
			 * its success flag. Each failure aborts and returns.
			 */
			override fun onResponse(response: Response2) {
				try {
					if (response.isSuccessful().not()) {
						logger.d("App <- Backend http code: " + response.code)
						reader.handle(TransactionAborted(transactionId, ServerErrorFailure(translations, null)))
						return
					}
					val responseBody = response.body
					logger.d("App <- Backend $responseBody")

					if (responseBody.isNullOrEmpty()) {
						reader.handle(TransactionAborted(transactionId, EmptyResponseFailure(translations)))
						return
					}
					val apiResponse = responseParser.parse(responseBody)
					if (apiResponse.status != HttpURLConnection.HTTP_OK) {
						reader.handle(TransactionAborted(transactionId, ServerErrorFailure(translations, null)))
						// The response is closed here only when the parsed status is 5xx.
						if (apiResponse.status in 500..599) {
							response.close()
						}
						return
					}
					if (apiResponse.isSuccessful().not()) {
						reader.handle(TransactionAborted(transactionId, NoResultFailure(translations)))
						return
					}

					val cardPaymentResponse = apiResponse.requestCardPaymentUuid()
					// The approved payload reaches the reader only after the backend's card
					// payment UUID is attached.
					val finalPayload = basePayload.copyWithUuid(cardPaymentResponse.cardPaymentUuid)
					reader.handle(DataReceived(transactionId, finalPayload))
				} catch (e: IOException) {
					logger.e("Response processing failed", e)
					reader.handle(TransactionAborted(transactionId, NetworkFailure(translations)))
				}
			}

			override fun onFailure(e: IOException) {
				logger.e("Request failed", e)
				reader.handle(TransactionAborted(transactionId, NetworkFailure(translations)))
			}
		}

		class ResponseCallback(
				private val logger: Logger2,
				private val reader: CardReader,
				private val transaction: PaymentConfig,
				private val translations: Translations,
				private val responseParser: ResponseParserFactory,
				private val readerInfo: CardReaderInfo,
				private val config: PaymentSession,
				private val reporter: GratuityEventSink
		) : Callback2 {
			/**
			 * Used when the outcome cannot be learned. Refunds still report `RefundFailure`.
			 */
			private fun reportUnknownError() {
				val originalFailure = applyFallback(NetworkFailure(translations))
				reader.handle(TransactionAborted(transaction.id, originalFailure))
			}

			/**
			 * Refunds always report `RefundFailure` and hide the specific cause.
			 */
			private fun applyFallback(originalFailure: FailureReason2): FailureReason2 {
				return if (transaction.isRefund()) ServerErrorFailure(translations, null) else originalFailure
			}

			private fun handleResponse(response: Response2) {
				try {
					if (response.isSuccessful().not()) {
						logger.d("App <- Backend http code: " + response.code)
						reader.handle(TransactionAborted(transaction.id, applyFallback(ServerErrorFailure(translations, null))))
						return
					}
					val responseBody = response.body
					logger.d("App <- Backend $responseBody")
					if (responseBody.isNullOrEmpty()) {
						reader.handle(TransactionAborted(transaction.id, applyFallback(EmptyResponseFailure(translations))))
						return
					}
					val apiResponse = responseParser.parse(responseBody)
					if (apiResponse.status != HttpURLConnection.HTTP_OK) {
						reader.handle(TransactionAborted(transaction.id, applyFallback(ServerErrorFailure(translations, null))))
						if (apiResponse.status in 500..599) {
							response.close()
						}
						return
					}
					if (apiResponse.isSuccessful().not()) {
						reader.handle(TransactionAborted(transaction.id, applyFallback(NoResultFailure(translations))))
						return
					}

					val protocolResponse = apiResponse.requestEmvResult()
					logger.d("Processing new protocol state: " + protocolResponse.state)
					when (protocolResponse.state) {
						"ISSUE_READER_COMMAND" -> {
							// `AssertionError` is not an `IOException`, so the catch below does
							// not turn it into an abort.
							throw AssertionError("State ISSUE_READER_COMMAND is not supported by this state manager")
						}
						"COMMUNICATION_FINISHED" -> {
							if (protocolResponse.result == "TRANSACTION_APPROVED") {
								val paymentResponse = apiResponse.requestPayment()
								reader.handle(TransactionPayloadEvent(transaction.id, paymentResponse))
							} else {
								val statusDetails = apiResponse.requestEmvStatus()

								val serverDeclineTitle = translations.translateKey(Translations.TranslationSource.Device, statusDetails.title)
								val serverDeclineDescription = translations.translateKey(Translations.TranslationSource.Device, statusDetails.description)
								// Declines bypass `applyFallback`. A refund gets `DeclinedFailure`
								// and a payment gets `ServerErrorFailure`, both carrying the
								// server's translated texts.
								val serverError =
										if (transaction.isRefund())
											DeclinedFailure(
													title = serverDeclineTitle,
													description = serverDeclineDescription,
													result = protocolResponse.result,
													transactionId = statusDetails.transactionId
											)
										else
											ServerErrorFailure(
													title = serverDeclineTitle,
													description = serverDeclineDescription,
													result = protocolResponse.result,
													transactionId = statusDetails.transactionId
											)

								val timedOut = statusDetails.result == "TRANSACTION_TIMEOUT"

								// A timeout with restart enabled fails and keeps the same
								// transaction. An SCA decline or too many contactless transactions
								// retries it with the ScaChallenge card prompt. All else aborts.
								when {
									timedOut && transaction.isRestartOnTimeout -> {
										reader.handle(TransactionFailed(transaction, serverError))
									}
									statusDetails.result == "DECLINED_SCA" || statusDetails.result == "CONTACTLESS_TOO_MANY_CONSECUTIVE_TX" -> {
										val scaChallengeTransaction = transaction.withCardEntryStatus(CardPrompt.ScaChallenge)
										reader.handle(TransactionFailed(scaChallengeTransaction, serverError))
									}
									else -> {
										reader.handle(TransactionAborted(transaction.id, serverError))
									}
								}
							}
						}
						else -> {
							reader.handle(TransactionAborted(transaction.id, applyFallback(UnexpectedStateFailure(translations))))
						}
					}
				} catch (e: IOException) {
					logger.e("Response processing failed", e)
					reader.handle(TransactionAborted(transaction.id, applyFallback(NetworkFailure(translations))))
				}
			}

			/**
			 * `responseAvailable` is false when the recovery request itself failed. A body that
			 * cannot be parsed gives a null status instead of an error.
			 */
			private fun reportClientSession(clientSessionId: String, response: Response2? = null) {
				val responseAvailable = response != null
				val parsedResponse = try {
					response?.body?.let { responseParser.parse(it) }
				} catch (e: IOException) {
					null
				}
				val transactionStatus = parsedResponse?.requestEmvResult()?.result
				reporter.onEvent(GratuityEventSink.GratuityEvent.SessionRecoveryEvent(clientSessionId, responseAvailable, transactionStatus.orEmpty()))
			}

			override fun onResponse(response: Response2) {
				handleResponse(response)
			}

			/**
			 * A failed payment request is not aborted at once. The backend is first asked for the
			 * outcome.
			 */
			override fun onFailure(e: IOException) {
				logger.e("Request failed", e)
				recoverTransaction()
			}

			// Asks the backend for the outcome of the transaction using the session cookie of the failed request.
			private fun recoverTransaction() {
				// The cookie is read for the same path the payment was posted to. Without an
				// RP-SESS cookie, the outcome is reported as unknown.
				val cookies = config.networkClient.getCookies(config.method.getEntryModePath(
						readerInfo.model))
				val sessionCookie = cookies.find { it.name == "RP-SESS" }
				val sessionId = sessionCookie?.value

				if (sessionId == null) {
					reportUnknownError()
				} else {
					config.networkClient.get("cardpayment/approved", mapOf("sessionId" to sessionId), object : Callback2 {
						override fun onResponse(response: Response2) {
							logger.d("App <- Backend http code: " + response.code)
							reportClientSession(sessionId, response)
							// Only an exact 200 is processed as a payment response. Any other
							// code, even another 2xx, reports an unknown error.
							if (response.code == 200) {
								handleResponse(response)
							} else {
								reportUnknownError()
							}
						}

						override fun onFailure(e: IOException) {
							logger.e("Recover Tx request failed", e)
							reportClientSession(sessionId)
							reportUnknownError()
						}
					})
				}
			}

		}
	}
}
