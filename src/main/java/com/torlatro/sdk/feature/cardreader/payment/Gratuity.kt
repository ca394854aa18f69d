package com.torlatro.sdk.feature.cardreader.payment

/**
 * The gratuity of a payment under the names the payment config and the reader side use: the same
 * type as [PaymentTransaction] (RequestHandler: requested, Cancelled: disabled, AmountTransaction:
 * a set amount).
 */
typealias Gratuity = PaymentTransaction

/** The same type under the name the reader session uses. */
typealias GratuityRequest = PaymentTransaction
