/*
 * Models the inputs of one card payment as an abstract type, and create always returns
 * CardPayment, the private implementation below. Callers outside the module read id, amount,
 * reference and gratuity, while the restart, instalment, auth-in-flow and accessibility settings
 * are internal.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.AccessibilityMode
import java.util.UUID

abstract class PaymentParams {

    abstract val id: UUID

    abstract val amount: Long

    abstract val reference: TransactionReference

    /**
     * Nullable, and create stores a null as given.
     */
    abstract val gratuity: PaymentTransaction?

    internal abstract val isRestartOnTimeout: Boolean

    internal abstract val isInstalmentsEnabled: Boolean

    internal abstract val isAuthInFlowEnabled: Boolean

    /**
     * create applies no default, so a null mode stays null.
     */
    internal abstract val accessibilityMode: AccessibilityMode?

    internal companion object {

        // Copies each argument unchanged into a CardPayment, where the restartOnTimeout argument
        // becomes isRestartOnTimeout.
        fun create(
            id: UUID,
            amount: Long,
            reference: com.torlatro.sdk.feature.cardreader.payment.TransactionReference,
            gratuity: com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction?,
            restartOnTimeout: Boolean,
            isInstalmentsEnabled: Boolean,
            isAuthInFlowEnabled: Boolean,
            accessibilityMode: AccessibilityMode?,
        ): PaymentParams =
            CardPayment(
                id = id,
                amount = amount,
                reference = reference,
                gratuity = gratuity,
                isRestartOnTimeout = restartOnTimeout,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                accessibilityMode = accessibilityMode,
            )
    }
}

/**
 * The params of one scheduled card payment, as PaymentParams.create builds them.
 */
private class CardPayment(
    override val id: UUID,
    override val amount: Long,
    override val reference: TransactionReference,
    override val gratuity: PaymentTransaction?,
    override val isRestartOnTimeout: Boolean,
    override val isInstalmentsEnabled: Boolean,
    override val isAuthInFlowEnabled: Boolean,
    override val accessibilityMode: AccessibilityMode?,
) : PaymentParams()
