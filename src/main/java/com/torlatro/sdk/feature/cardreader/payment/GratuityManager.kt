/*
 * Drives the gratuity step of a card payment for each reader whose tag is detected.
 * GratuityManager creates one ReaderGratuityHandler per tag and attaches it, then detaches it when
 * the tag is lost. Each handler observes its reader's state and the user config on the events
 * loop. It answers payment and gratuity steps by sending ReaderAction commands back to that same
 * reader. Depending on the step, it passes the transaction on, asks for an in-app tip, or builds a
 * V1, V2 or V3 capture command. It also validates the entered gratuity, shows amount errors, and
 * schedules delayed retries or closes under one per-reader key.
 */
package com.torlatro.sdk.feature.cardreader.payment

import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import app.cardpayment.ErrorMessages
import app.cardpayment.OperationStatus
import app.cardpayment.PaymentConfig as TransactionInfo
import app.payment.config.PaymentConfig
import cardreader.CardReaderInfo
import cardreader.Command
import cardreader.CommandHandler
import cardreader.PayloadWriter
import cardreader.ReaderEvent
import com.torlatro.sdk.feature.cardreader.payment.GratuityManagerCommand as ReaderAction
import com.torlatro.sdk.feature.cardreader.payment.GratuityValidator.GratuityResult
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.Translations
import cardreader.Translations.TranslationSource
import gratuity.model.CurrencyExponent
import gratuity.GratuityMode
import reader.ReaderInfo as ReaderConfiguration
import state.observable.Observable
import state.observable.Observer
import tip.model.TipLimitError
import tip.model.TipStyle
import ui.EventsLoop
import java.util.concurrent.TimeUnit

/**
 * Acts as a ReaderListener. Tag callbacks may arrive on any thread, so the handler map is only
 * touched inside synchronized(this).
 */
class GratuityManager(
    private val validator: GratuityValidator,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val amountErrorManager: CardPaymentEligibility,
    private val userConfigState: Observable<UserConfig?>
) : ReaderListener {
 
    /**
     * Maps a reader tag to its live handler. It holds at most one handler per tag, which
     * onTagDetected enforces.
     */
    private val readerHandlers = mutableMapOf<String, ReaderGratuityHandler>()
 
    /**
     * The handler is removed under the lock but detached outside it. An unknown tag gives null,
     * and nothing is detached.
     */
    override fun onTagLost(tag: String) { 
        synchronized(this) { readerHandlers.remove(tag) }?.detach() 
    }
 
    /**
     * A tag that is already registered is a programming error and throws instead of replacing the
     * existing handler. attach runs after the lock is released, on the handler just stored.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            if (readerHandlers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderGratuityHandler(tag, reader, validator, eventsLoop, translations, amountErrorManager, userConfigState)
                .also { readerHandlers[tag] = it }
        }.attach()
    }
 
    /**
     * Owns the gratuity flow for one reader. Nothing happens until attach is called, and detach
     * must be called to stop observing and to drop any pending scheduled task.
     */
    class ReaderGratuityHandler(
        tag: String,
        private val reader: CommandHandler,
        private val validator: GratuityValidator,
        private val eventsLoop: EventsLoop,
        private val translations: Translations,
        private val amountErrorManager: CardPaymentEligibility,
        private val userConfigState: Observable<UserConfig?>
    ) {
 
        /**
         * Holds the latest value pushed by userConfigState. It stays null until the first update
         * and decides whether amount error screens stay open.
         */
        private var userConfig: UserConfig? = null

        /**
         * Key for every task this handler schedules on the events loop. Cancelling before
         * scheduling keeps at most one pending retry or close per reader, e.g. tag "A" uses
         * "GRATUITY_MANAGER_A".
         */
        private val stateKey: String = "GRATUITY_MANAGER_$tag"
 
        private val userConfigListener = Observer<UserConfig?> { userConfig = it }
 
        /**
         * Routes each reader step to its handler. Steps not listed are ignored. An
         * AwaitingGratuity step cancels any pending retry or close, because the reader is again
         * waiting for input.
         */
        private val stateListener:  Observer<ReaderEvent> = Observer {
            when (it) {
                is PaymentStep.PaymentStarted -> handleReaderReady(it)
                is GratuityStep.Provided -> handleReaderState(it)
                is GratuityStep.ErrorMessageShown -> scheduleCardRetry(it)
                is GratuityStep.CancelRequested -> handlePaymentStarted(it)
                is GratuityStep.AwaitingGratuity -> cancelTimeout()
                is GratuityStep.TipAmountError -> showGratuityError(it, amountErrorManager, userConfig)
                is PaymentStep.GratuityError.AmountErrorMessage -> retryAfterAmountError(it, amountErrorManager, userConfig)
                else -> Unit
            }
        }
 
        /**
         * Returns a builder for the V1 gratuity request based on the provided reader configuration and transaction.
         *
         * @param configuration The reader configuration.
         * @param transaction The transaction.
         * @return A nullable Command.Builder for the V1 gratuity request.
         */
        private fun buildGratuityV1Request(configuration: ReaderConfiguration, transaction: TransactionInfo): Command.CommandBuilder? {
            // Fallback builder used when V2 is unavailable. A missing or empty CAPTURE_GRATUITY
            // entry fails the transaction here, which is the last step of the V2 then V1 chain.
            val command = configuration.namedCommands["CAPTURE_GRATUITY"]
            if (command == null || command.commands.isEmpty()) {
                reader.handle(ReaderAction.Failed(transaction.id, FailureReason.NoCaptureGratuityCommandFailure(translations)))
                return null
            }
            val c = command.commands[0]
            val request = c.builder()
            // The reader gets a 180 timeout and the base transaction amount, with no mode or
            // exponent fields.
            request.withInt("TIMEOUT", 180)
            request.withBytes("AMOUNT", PayloadWriter.create(transaction.amount))
            return request
        }
 
        /**
         * Returns a builder for the V2 gratuity request based on the provided reader configuration, transaction, and gratuity configuration.
         *
         * @param configuration The reader configuration.
         * @param transaction The transaction.
         * @param gratuityConfig The gratuity configuration.
         * @return A nullable Command.Builder for the V2 gratuity request, or null if gratuityConfig.apiStyle is null.
         */
        private fun buildGratuityV2Request(
            configuration: ReaderConfiguration,
            transaction: TransactionInfo,
            gratuityConfig: PaymentConfig.GratuityConfig
        ): Command.CommandBuilder? {
            // Unlike V1 and V3, a missing command returns null without sending Failed, so
            // requestGratuity can fall back to V1.
            val commend = configuration.namedCommands["CAPTURE_GRATUITY_V2"]
            if (commend == null || commend.commands.isEmpty()) return null
            val mode = gratuityConfig.apiStyle ?: return null
            val c = commend.commands[0]
            val request = c.builder()
            request.withInt("TIMEOUT", 180)
            request.withBytes("AMOUNT", PayloadWriter.create(transaction.amount))
            // The mode id tells the reader which gratuity style to collect.
            request.withInt("GRATUITY_TYPE", mode.id)
            // The exponent follows allowCents: with cents, TwoDigits is sent; without, ZeroDigits.
            request.withInt(
                "CURRENCY_EXPONENT",
                (if (gratuityConfig.allowCents) CurrencyExponent.TwoDigits else CurrencyExponent.ZeroDigits).value
            )
            return request
        }
 
        /**
         * Returns a builder for the V3 gratuity request based on the provided reader configuration, transaction, and gratuity configuration.
         *
         * @param configuration The reader configuration.
         * @param transaction The transaction.
         * @param gratuityConfig The gratuity configuration.
         * @return A nullable Command.Builder for the V3 gratuity request, or null if gratuityConfig.apiStyle is null.
         */
        private fun buildGratuityV3Request(
            configuration: ReaderConfiguration,
            transaction: TransactionInfo,
            gratuityConfig: PaymentConfig.GratuityConfig
        ): Command.CommandBuilder? {
            // Used only for MirivoV3. A missing INIT_GRATUITY_V3 command fails the transaction,
            // because no other builder is tried.
            val commend = configuration.namedCommands["INIT_GRATUITY_V3"]
            if (commend == null || commend.commands.isEmpty()) {
                reader.handle(ReaderAction.Failed(transaction.id, FailureReason.NoInitGratuityV3CommandFailure(translations)))
                return null
            }
            val mode = gratuityConfig.apiStyle ?: return null
            val c = commend.commands[0]
            val request = c.builder()
            request.withInt("GRATUITY_TYPE", mode.id)
            request.withBytes("AMOUNT", PayloadWriter.create(transaction.amount))
            request.withInt("TIMEOUT", 180)
            // The reader receives the configured percentage ceiling as is.
            request.withInt("MAX_PERCENTAGE", gratuityConfig.maxPercentage)
            request.withInt(
                "CURRENCY_EXPONENT",
                (if (gratuityConfig.allowCents) CurrencyExponent.TwoDigits else CurrencyExponent.ZeroDigits).value
            )
            // Preset options exist only in percentage mode. In any other mode the cast yields
            // null, and all three options are sent as -1.
            val percentages = (gratuityConfig.apiStyle as? GratuityMode.PercentageMode)?.percentages
            if (percentages.isNullOrEmpty()) {
                request.withInt("OPTION_1", -1)
                request.withInt("OPTION_2", -1)
                request.withInt("OPTION_3", -1)
            } else {
                // Each preset is clamped to 1..100, and a missing slot becomes 1. For example,
                // percentages [10, 150] send OPTION_1 = 10, OPTION_2 = 100 and OPTION_3 = 1.
                request.withInt("OPTION_1", percentages.getOrNull(0)?.coerceIn(1, 100) ?: 1)
                request.withInt("OPTION_2", percentages.getOrNull(1)?.coerceIn(1, 100) ?: 1)
                request.withInt("OPTION_3", percentages.getOrNull(2)?.coerceIn(1, 100) ?: 1)
            }
            return request
        }
        /**
         * Handles the payment started event for the card reader.
         *
         * @param readerState The state of the card reader when payment is started.
         */
        private fun handlePaymentStarted(readerState: GratuityStep.CancelRequested) {
            // A request-handler gratuity on an integrated reader is reported as a reader
            // cancellation. Every other cancel request is reported as a plain cancellation.
            val step =
                if (readerState.transaction.gratuity is PaymentTransaction.RequestHandler && readerState.info.capabilities.isIntegratedReader) FailureReason.ReaderCancelledFailure(
                    translations
                )
                else FailureReason.CancelledFailure(translations)
            reader.handle(ReaderAction.CancelGratuity(readerState.transaction.id, step))
        }
 
        /**
         * Handles the reader state event for the card reader.
         *
         * @param readerState The state of the card reader.
         */
        private fun handleReaderState(readerState: GratuityStep.Provided) {
            // Timeout and GeneralError both end the transaction with a failure, each with its own
            // reason.
            if (readerState.status == OperationStatus.Timeout) {
                reader.handle(
                    ReaderAction.Failed(
                        readerState.transaction.id,
                        FailureReason.TimedOutFailure(translations)
                    )
                )
                return
            } else if (readerState.status == OperationStatus.GeneralError) {
                reader.handle(
                    ReaderAction.Failed(
                        readerState.transaction.id,
                        FailureReason.GratuityErrorFailure(translations)
                    )
                )
                return
            } else if (readerState.status == OperationStatus.Canceled) {
                // When the reader reports Canceled, extra and percentage modes continue with a
                // gratuity of 0, e.g. an amount of 1000 continues as 1000 with no tip. Total mode
                // instead fails as a reader cancellation, because no total was entered.
                when (readerState.requestType) {
                    is GratuityMode.ExtraAmountMode -> reader.handle(
                        ReaderAction.SetGratuityValue(
                            readerState.transaction.withAmount(
                                readerState.transaction.amount,
                                PaymentTransaction.AmountTransaction(0)
                            )
                        )
                    )
                    is GratuityMode.TotalAmountMode -> reader.handle(
                        ReaderAction.Failed(
                            readerState.transaction.id,
                            FailureReason.ReaderCancelledFailure(translations)
                        )
                    )
                    is GratuityMode.PercentageMode -> reader.handle(
                        ReaderAction.SetGratuityValue(
                            readerState.transaction.withAmount(
                                readerState.transaction.amount,
                                PaymentTransaction.AmountTransaction(0)
                            )
                        )
                    )
                }
                return
            } else {
                // Any other status means a value was entered. The validator compares it against
                // the limits for this reader model, and buildErrorScreen turns the result into the
                // next action.
                val result = validator.validate(
                    readerState.transaction,
                    readerState.gratuity,
                    readerState.info.model
                )
                reader.handle(buildErrorScreen(result, readerState.requestType, translations))
            }
        }
 
 
        /**
         * Closes the amount-error screen after 3 seconds, but only when the screen is not meant to
         * stay, that is when the user config is missing or eligibility is unavailable. This
         * matches the shouldErrorScreenStay value computed in showGratuityError.
         */
        private fun retryAfterAmountError(
            step: PaymentStep.GratuityError.AmountErrorMessage,
            amountErrorManager: CardPaymentEligibility,
            userConfig: UserConfig?
        ) {
            if (!(userConfig != null && amountErrorManager.isAvailable(userConfig))) {
                eventsLoop.cancel(stateKey)
                eventsLoop.schedule(stateKey, 3, TimeUnit.SECONDS) { reader.handle(ReaderAction.CloseTippingAmountError(step.transaction.id)) }
            }
        }
 
        /**
         * Schedules a gratuity request for the card reader after a short delay.
         *
         * @param step The gratuity request state.
         */
        private fun scheduleCardRetry(step: GratuityStep.ErrorMessageShown) {
            // Cancelling first replaces any pending task for this reader, so repeated error
            // messages do not stack retries. After 3 seconds the same request is sent again from
            // the step's info, configuration and transaction.
            eventsLoop.cancel(stateKey)
            eventsLoop.schedule(stateKey, 3, TimeUnit.SECONDS) { requestGratuity(step.info, step.configuration, step.transaction) }
        }
 
        /**
         * Handles the gratuity error event for the card reader.
         *
         * @param state The gratuity error state.
         */
        private fun showGratuityError(
            state: GratuityStep.TipAmountError,
            amountErrorManager: CardPaymentEligibility,
            userConfig: UserConfig?
        ) {
            // Handles limit errors reported for a tip entered in the app. The title comes from the
            // Account source, while the AmountError's own title comes from the Device source.
            // Errors other than TooLow and TooHigh send nothing.
            val error = state.error
            if (error is TipLimitError.TooLow) {
                val title = translations.translate(TranslationSource.Account, ErrorMessages.amountTooLowTitle)
                // The screen stays open only when a user config is present and amountErrorManager
                // reports it as available.
                val action = ReaderAction.ShowErrorMessage(state.transaction.id, title, AmountError.AmountTooLowError(translations, state.transaction.amount, userConfig != null && amountErrorManager.isAvailable(userConfig)), ReaderMessage.AmountTooLow)
                reader.handle(action)
                return
            }
            if (error is TipLimitError.TooHigh) {
                val title = translations.translate(TranslationSource.Account, ErrorMessages.amountTooHighTitle)
                // The subtitle follows the tip style. An unknown style throws instead of showing a
                // generic message.
                val message = when(state.style) {
                    is TipStyle.Total ->  ErrorMessages.totalTooHighMessage
                    is TipStyle.Extra -> ErrorMessages.extraTooHighMessage
                    is TipStyle.Percent -> ErrorMessages.percentageTooHighMessage
                    else -> throw AssertionError("Gratuity request type expected")
                }
                val action = ReaderAction.ShowErrorMessage(state.transaction.id, title,  AmountError.AmountTooHighError(translations,message, state.transaction.amount, userConfig != null && amountErrorManager.isAvailable(userConfig)), ReaderMessage.AmountTooHigh)
                reader.handle(action)
                return
            }
        }
 
        /**
         * Cancels any scheduled timeouts for the card reader.
         */
        private fun cancelTimeout() {
            eventsLoop.cancel(stateKey)
        }
 
        /**
         * Handles the reader ready event for the card reader.
         *
         * @param readerState The state of the card reader when it is ready.
         */
        private fun handleReaderReady(readerState: PaymentStep.PaymentStarted) {
            // Gratuities that are not a RequestHandler need no input, so the transaction passes
            // through unchanged.
            if (readerState.transaction.gratuity !is PaymentTransaction.RequestHandler) {
                reader.handle(ReaderAction.SetGratuityValue(readerState.transaction))
                return
            }
            val configs = readerState.transaction.configuration.gratuityConfigs
            // Picks the first gratuity config whose readerModel matches this reader. Null entries
            // in the list are skipped by the safe call.
            val gratuityConfig = configs.firstOrNull { it?.readerModel == readerState.info.model }
 
            // Integrated readers with an enabled config collect the tip in the app. This takes
            // priority over the reader's own gratuity support.
            if (readerState.info.capabilities.isIntegratedReader && gratuityConfig != null && gratuityConfig.isEnabled) {
                reader.handle(
                    ReaderAction.RequestInAppGratuity(
                        readerState.transaction,
                        gratuityConfig.settingStyle,
                        gratuityConfig.maxPercentage,
                        gratuityConfig.allowCents
                    )
                )
                return
            }
            // Readers without gratuity support go on with the transaction unchanged.
            if (!readerState.info.capabilities.hasGratuitySupport) {
                reader.handle(ReaderAction.SetGratuityValue(readerState.transaction))
                return
            }
            requestGratuity(readerState.info, readerState.configuration, readerState.transaction)
        }
 
        /**
         * Requests a gratuity for the card reader based on the provided information.
         *
         * @param readerInfo The information about the card reader.
         * @param configuration The configuration for the card reader.
         * @param transaction The transaction.
         */
        private fun requestGratuity(
            readerInfo: CardReaderInfo,
            configuration: ReaderConfiguration,
            transaction: TransactionInfo
        ) {
            val gratuityConfig = transaction.configuration.gratuityConfigs.firstOrNull { it?.readerModel == readerInfo.model }
            // A missing config, or one with no apiStyle, continues with a Cancelled gratuity
            // instead of failing the payment.
            if (gratuityConfig?.apiStyle == null) {
                reader.handle(ReaderAction.SetGratuityValue(transaction.withAmount(transaction.amount, PaymentTransaction.Cancelled)))
                return
            }
            var request: Command.CommandBuilder? = null
            when (readerInfo.model) {
                // MirivoV3 uses only the V3 command, with no fallback. Other models try V2 and
                // then V1. A null builder ends the request without sending Approved.
                ReaderModel.MirivoV3 -> request =   buildGratuityV3Request(configuration, transaction, gratuityConfig) ?: return
                else -> {
                    // V2 is tried first. If it returns null, V1 is tried. If V1 also returns null,
                    // it has already sent Failed, and nothing more is sent here.
                    request = buildGratuityV2Request(configuration, transaction, gratuityConfig) ?: buildGratuityV1Request(configuration, transaction) ?: return
                }
            }
            // The command builder travels with the request, together with the style, ceiling and
            // cents flag used to build it.
            reader.handle(ReaderAction.RequestGratuity(transaction, gratuityConfig.apiStyle, gratuityConfig.maxPercentage, gratuityConfig.allowCents, request))
        }
 
 
        /**
         * Maps a validation result to the next reader action. Valid and Skipped continue with the
         * updated transaction, while TooLow and TooHigh show an amount error. Both error screens
         * keep the default shouldErrorScreenStay of false.
         */
        private fun buildErrorScreen(result: GratuityResult, gratuityRequestType: GratuityMode?, translations: Translations): ReaderAction = when(result) {
            is GratuityResult.Valid -> ReaderAction.SetGratuityValue(result.updated)
            is GratuityResult.Skipped -> ReaderAction.SetGratuityValue(result.updated)
            is GratuityResult.TooLow -> {
                val title = translations.translate(TranslationSource.Account, ErrorMessages.amountTooLowTitle)
                // The amount shown on the too-low screen is the gratuity held in the result.
                ReaderAction.ShowAmountError(result.original.id, title, AmountError.AmountTooLowError(translations, result.gratuity), ReaderMessage.AmountTooLow)
            }
            is GratuityResult.TooHigh -> {
                val title = translations.translate(TranslationSource.Account, ErrorMessages.amountTooHighTitle)
                // The subtitle follows the request mode. A null or unknown mode throws, so
                // Provided steps are expected to carry a mode.
                val message = when(gratuityRequestType) {
                    is GratuityMode.TotalAmountMode -> ErrorMessages.totalTooHighMessage
                    is GratuityMode.ExtraAmountMode -> ErrorMessages.extraTooHighMessage
                    is GratuityMode.PercentageMode -> ErrorMessages.percentageTooHighMessage
                    else -> throw AssertionError("Gratuity request type expected")
                }
                // The too-high screen shows the total, i.e. transaction amount plus entered
                // gratuity, e.g. 1000 + 300 = 1300: the validator's result already holds it.
                ReaderAction.ShowAmountError(result.original.id, title, AmountError.AmountTooHighError(translations, message , result.gratuity), ReaderMessage.AmountTooHigh)
            }
            // With no gratuity config for the reader the transaction goes on unchanged.
            is GratuityResult.Unchanged -> ReaderAction.SetGratuityValue(result.original)
 
        }
 
        fun attach() {
            // Both observers are delivered on eventsLoop, the same loop that runs scheduled tasks,
            // so userConfig and the step handling are updated on that loop.
            reader.state.observe(stateListener, eventsLoop)
            userConfigState.observe(userConfigListener, eventsLoop)
        }
 
        fun detach() {
            reader.state.removeObserver(stateListener)
            userConfigState.removeObserver(userConfigListener)
            // Drops any retry or close still pending for this reader, so nothing is sent to it
            // after detach.
            eventsLoop.cancel(stateKey)
        }
 
    }
}
