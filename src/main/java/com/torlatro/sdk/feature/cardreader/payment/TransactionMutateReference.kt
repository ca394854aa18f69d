package com.torlatro.sdk.feature.cardreader.payment

/**
 * Exposes receiver.mutate as an (old, new) function value; arguments pass through in the same
 * order.
 */
internal class TransactionMutateReference(private val receiver: CardPaymentTransaction) :
    (Transaction.State, Transaction.State) -> Unit {
    fun mutate(oldState: Transaction.State, newState: Transaction.State) {
        receiver.mutate(oldState, newState)
    }

    override fun invoke(p1: Transaction.State, p2: Transaction.State) {
        mutate(p1, p2)
    }
}
