package com.torlatro.sdk.feature.cardreader.payment

/**
 * A sealed class holding possible types of payment transactions
 */
sealed class PaymentTransaction {
    /**
     * RequestHandler transaction type
     */
    object RequestHandler : PaymentTransaction()

    /**
     * Cancelled transaction type
     */
    object Cancelled : PaymentTransaction()

    /**
     * AmountTransaction transaction type
     */
    class AmountTransaction(val amount: Long) : PaymentTransaction()
}
