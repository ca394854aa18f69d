/*
 * Maps payment types to wire names and creates an AmountSelection for a payment type as a
 * TransactionLimitResolver.
 */
@file:JvmName("PaymentTypeKt")

package app.payments

import app.user.UserModule
import com.torlatro.android.entities.PaymentType

fun PaymentType.toWireName(): String = wireNameOf(this)

fun AmountSelection.Companion.createSelection(
    type: PaymentType,
    userModule: UserModule
): AmountSelection = TransactionLimitResolver(type, userModule)

/**
 * Only card, Klarna, PayPal and Venmo have wire names; any other type throws AssertionError.
 */
private fun wireNameOf(paymentType: PaymentType) = when (paymentType) {
    PaymentType.CARD -> "EMV"
    PaymentType.KLARNA -> "KLARNA_INSTORE"
    PaymentType.PAYPAL -> "PAYPAL_QRC"
    PaymentType.VENMO -> "VENMO_QRC"
    else -> throw AssertionError("PaymentType $paymentType not supported")
}
