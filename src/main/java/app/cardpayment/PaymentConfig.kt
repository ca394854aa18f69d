/*
 * Declares the payment configuration contract layered on PaymentParams: reader configuration,
 * verification method, currency, card prompt, installment choice and accessibility mode. In
 * PaymentTransaction, each with-method returns a fresh copy with one aspect changed, so callers
 * must keep the returned value.
 */
package app.cardpayment

import app.payment.config.PaymentConfig as ReaderConfiguration
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode as AccessibilityType
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction as Gratuity
import com.torlatro.sdk.feature.cardreader.payment.PaymentParams
import java.util.Currency

/**
 * Configuration for card reader payment
 */
abstract class PaymentConfig : PaymentParams() {
    /**
     * The empty companion lets extension members be declared on PaymentConfig.Companion.
     */
    companion object;

    abstract val configuration: ReaderConfiguration
    abstract val isCardEntryRequired: Boolean
    abstract val cvm: CardholderVerification
    abstract val currency: Currency
    abstract val cardEntryStatus: CardPrompt
    abstract val installmentOption: InstallmentOption?
    internal abstract val mode: AccessibilityMode

    abstract fun withCardEntryComplete(): PaymentConfig
    abstract fun withAccessibilityMode(mode: AccessibilityType, config: AccessibilityConfiguration): PaymentConfig
    abstract fun withCvm(cvm: CardholderVerification): PaymentConfig
    /**
     * Replaces amount and gratuity together.
     */
    abstract fun withAmount(amount: Long, gratuity: Gratuity): PaymentConfig
    abstract fun withCardEntryStatus(cardEntryStatus: CardPrompt): PaymentConfig
    abstract fun withInstallmentOption(installmentOption: InstallmentOption): PaymentConfig
    abstract fun withConfiguration(configuration: ReaderConfiguration): PaymentConfig
}
