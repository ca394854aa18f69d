/*
 * Keeps one installment session per detected reader tag and drives the choice of account type or
 * installment count for a payment. Each session observes its reader's state on the events loop. A
 * completed payment sends either an options prompt or a plain TransactionEvent. A state carrying
 * the chosen option sends the updated transaction. A payment event listener state arms a
 * five-minute timeout that sends a FailureEvent, and a config record or failure cancels that
 * timeout. Sessions are created and subscribed in onTagDetected and unsubscribed in onTagLost,
 * with the map guarded by the registry's lock.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.AccountType
import app.cardpayment.ErrorMessages
import app.cardpayment.InstallmentAware
import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentEventListener
import app.cardpayment.Strings
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.ReaderMessage
import cardreader.Translations
import cardreader.Translations.TranslationSource
import com.torlatro.sdk.feature.cardreader.payment.CardReaderEvent.FailureEvent
import com.torlatro.sdk.feature.cardreader.payment.CardReaderEvent.OptionsPromptEvent
import com.torlatro.sdk.feature.cardreader.payment.CardReaderEvent.TransactionEvent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop
import java.util.concurrent.TimeUnit

class InstallmentSessionRegistry(
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderListener {
    private class InstallmentSession(
        tag: String,
        private val reader: CommandHandler,
        private val eventsLoop: EventsLoop,
        private val translations: Translations,
    ) {
        /**
         * Derives the timeout task name from the tag, so sessions for different readers schedule
         * and cancel under different names.
         */
        private val timeoutTag = Strings.concat("installment_timeout_task_tag_", tag)

        // Prompts for account type or installment options when the configuration offers a choice
        private fun sendOptions(state: PaymentStep.PaymentCompleted) {
            val installmentConfig = state.transaction.configuration.installmentConfig
            val accountTypePerSelect = state.transaction.configuration.accountTypeSelectionEnabled
            // Because && binds tighter than ||, options are considered only when the config has
            // more than one option or account type selection is on. For example, take options [1,
            // 3, 6], selection on, an amount at or above the minimum, and instalments enabled: the
            // list is Credit×1, Credit×3, Credit×6, Debit×1. With selection off it is Any×1,
            // Any×3, Any×6.
            val options = when {
                installmentConfig != null && installmentConfig.options.size > 1 || accountTypePerSelect ->
                    when {
                        // Reached with a null config only when account type selection is on,
                        // because the outer condition otherwise needs a non-null config.
                        installmentConfig == null
                            -> listOf(InstallmentOption(AccountType.Credit, 1), InstallmentOption(AccountType.Debit, 1))

                        // If the amount is below the minimum or instalments are disabled, this
                        // branch is skipped. Selection on then still yields Credit or Debit, and
                        // selection off yields no prompt.
                        state.transaction.amount >= installmentConfig.minimum && state.transaction.isInstalmentsEnabled
                            -> if (accountTypePerSelect)
                            installmentConfig.options.map { InstallmentOption(AccountType.Credit, it) } +
                                    InstallmentOption(AccountType.Debit, 1)
                        else
                            installmentConfig.options.map { InstallmentOption(AccountType.Any, it) }

                        accountTypePerSelect
                            -> listOf(InstallmentOption(AccountType.Credit, 1), InstallmentOption(AccountType.Debit, 1))

                        else
                            -> null
                    }

                else
                    -> null
            }

            // A null list means no choice is offered, so the transaction goes straight back to the
            // reader as a TransactionEvent.
            val command = options
                ?.let {
                    val message =
                        translations.translate(TranslationSource.Account, ErrorMessages.selectAccount)
                    OptionsPromptEvent(state.transaction.id, it, message, ReaderMessage.PleaseWait)
                }
                ?: TransactionEvent(state.transaction)

            reader.handle(command)
        }

        /**
         * Cancels the timeout armed while waiting for the choice before sending, so that timer
         * does not also send a FailureEvent for a transaction whose option is already set.
         */
        private fun completeTransaction(state: InstallmentAware) {
            eventsLoop.cancel(timeoutTag)
            val transaction = state.transaction.withInstallmentOption(state.option)
            reader.handle(TransactionEvent(transaction))
        }

        private fun cancelTimeout() {
            eventsLoop.cancel(timeoutTag)
        }

        /**
         * Uses the same task name that completeTransaction and cancelTimeout cancel, so either can
         * stop the five-minute wait. If it fires, the reader gets an InstallmentsTimeoutError for
         * that transaction.
         */
        private fun scheduleTimeout(state: PaymentEventListener) {
            eventsLoop.schedule(timeoutTag, 5L, TimeUnit.MINUTES) {
                reader.handle(
                    FailureEvent(
                        state.transaction.id,
                        PaymentFailureReason.InstallmentsTimeoutError(translations)
                    )
                )
            }
        }

        /**
         * The checks run in order and only the first matching type acts, so a state implementing
         * several of these interfaces is handled by the earliest branch. Any other state is
         * ignored.
         */
        private val stateObserver = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                if (state is PaymentStep.PaymentCompleted) sendOptions(state)
                else if (state is InstallmentAware) completeTransaction(state)
                else if (state is PaymentEventListener) scheduleTimeout(state)
                else if (state is PaymentStep.PaymentConfigRecord || state is PaymentStep.PaymentFailure) cancelTimeout()
            }
        }

        fun subscribe() {
            reader.state.observe(stateObserver, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(stateObserver)
        }
    }

    /**
     * Keyed by reader tag, and read or written only inside synchronized(this) blocks.
     */
    private val sessions = mutableMapOf<String, InstallmentSession>()

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Only the duplicate check and the insertion run under the lock; subscribing happens after
        // the lock is released. A repeated tag throws AssertionError and leaves the existing
        // session in place.
        val session = synchronized(this) {
            if (sessions.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            InstallmentSession(tag, reader, eventsLoop, translations)
                .also { sessions[tag] = it }
        }
        session.subscribe()
    }

    /**
     * Removal runs under the lock and unsubscribing outside it. For an unknown tag, remove returns
     * null and nothing is unsubscribed.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            sessions.remove(tag)
        }?.unsubscribe()
    }
}
