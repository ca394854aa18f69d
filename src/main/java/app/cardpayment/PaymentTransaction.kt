/*
 * Implements PaymentConfig as a read-only snapshot of one card payment, where constructor values
 * back both the PaymentParams properties and the PaymentConfig ones, some under different names.
 * Every with-method builds a new instance by passing each field explicitly and changing only the
 * targeted ones. createPaymentConfig in ReaderUtils builds the first instance from PaymentParams.
 */
package app.cardpayment

import app.payment.config.PaymentConfig as ReaderConfiguration
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode as AccessibilityType
import cardreader.HighContrastScheme
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction as Gratuity
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import java.util.Currency
import java.util.UUID

/**
 * Any constructor parameter that a with-method leaves out silently reverts to its default here.
 * For example, omitting mode resets it to DefaultMode, so each copy must name every field.
 */
internal class PaymentTransaction(
    val transactionId: UUID,
    override val amount: Long,
    override val currency: Currency,
    val transactionReference: TransactionReference,
    override val configuration: ReaderConfiguration,
    override val gratuity: Gratuity?,
    override val installmentOption: InstallmentOption? = null,
    val autoAccepted: Boolean = false,
    override val cardEntryStatus: CardPrompt = CardPrompt.None,
    val cardEntryRequired: Boolean = false,
    val retryAllowed: Boolean = true,
    val cardPresent: Boolean = true,
    override val cvm: CardholderVerification = CardholderVerification.Unknown,
    override val mode: AccessibilityMode = AccessibilityMode.DefaultMode
) : PaymentConfig() {
    /**
     * The PaymentParams id and reference read straight from the constructor values.
     */
    override val id: UUID
        get() = transactionId
    override val reference: TransactionReference
        get() = transactionReference
    /**
     * accessibilityMode and mode are the same value, so a with-method that changes mode changes
     * both.
     */
    override val accessibilityMode: AccessibilityMode
        get() = mode
    /**
     * The next three map renamed fields. createPaymentConfig reads them back in reverse
     * (autoAccepted from isRestartOnTimeout, retryAllowed from isAuthInFlowEnabled, cardPresent
     * from isInstalmentsEnabled), so a round trip keeps all three values.
     */
    override val isRestartOnTimeout: Boolean
        get() = autoAccepted
    override val isInstalmentsEnabled: Boolean
        get() = cardPresent
    override val isAuthInFlowEnabled: Boolean
        get() = retryAllowed
    override val isCardEntryRequired: Boolean
        get() = cardEntryRequired

    /**
     * Copies every field but forces cardEntryRequired to true; cardEntryStatus stays as it was and
     * changes only through withCardEntryStatus.
     */
    override fun withCardEntryComplete(): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = true,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )

    /**
     * Wraps the scheme in a speech or high-contrast mode. For example, Speech with scheme S gives
     * SpeechMode(S), which equals a later SpeechMode only if that one holds the same S.
     */
    override fun withAccessibilityMode(mode: AccessibilityType, config: AccessibilityConfiguration): PaymentConfig {
        if (config !is HighContrastScheme) {
            // AssertionError is an Error, so catch blocks for Exception do not stop it.
            throw AssertionError("Not supported config $config for mode $mode")
        }
        return PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode =
            when (mode) {
                // This when has no else branch, so it compiles only while these two cases cover
                // every AccessibilityType value.
                AccessibilityType.Speech -> AccessibilityMode.SpeechMode(config)
                AccessibilityType.HighContrast -> AccessibilityMode.HighContrastMode(config)
            },
        )
    }

    override fun withCvm(cvm: CardholderVerification): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )

    /**
     * The parameter is non-null, so this method cannot clear a gratuity back to null.
     */
    override fun withAmount(amount: Long, gratuity: Gratuity): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )

    /**
     * Sets the prompt only; cardEntryRequired keeps its value, so withCardEntryComplete is still
     * needed to mark entry as required.
     */
    override fun withCardEntryStatus(cardEntryStatus: CardPrompt): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )

    /**
     * Because the parameter is non-null, an installment choice, once set, cannot be cleared
     * through this method.
     */
    override fun withInstallmentOption(installmentOption: InstallmentOption): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )

    /**
     * currency is copied unchanged rather than re-read from the new configuration, unlike
     * createPaymentConfig, which takes currency from the configuration.
     */
    override fun withConfiguration(configuration: ReaderConfiguration): PaymentConfig =
        PaymentTransaction(
            transactionId = transactionId,
            cardPresent = cardPresent,
            amount = amount,
            currency = currency,
            transactionReference = transactionReference,
            configuration = configuration,
            gratuity = gratuity,
            installmentOption = installmentOption,
            autoAccepted = autoAccepted,
            cardEntryStatus = cardEntryStatus,
            cardEntryRequired = cardEntryRequired,
            retryAllowed = retryAllowed,
            cvm = cvm,
            mode = mode,
        )
}
