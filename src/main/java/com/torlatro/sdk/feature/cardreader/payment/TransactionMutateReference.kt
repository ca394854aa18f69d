/*
 * Adapts a CardPaymentTransaction into a two-argument function; invoke and mutate both forward the
 * old and new state to its mutate.
 */
package com.torlatro.sdk.feature.cardreader.payment

internal class TransactionMutateReference(private val receiver: CardPaymentTransaction) :
    (Transaction.TransactionState, Transaction.TransactionState) -> Unit {
    fun mutate(oldState: Transaction.TransactionState, newState: Transaction.TransactionState) {
        receiver.mutate(oldState, newState)
    }

    override fun invoke(p1: Transaction.TransactionState, p2: Transaction.TransactionState) {
        mutate(p1, p2)
    }
}
