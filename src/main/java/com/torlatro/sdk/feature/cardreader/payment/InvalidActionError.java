/*
 * Signals an action not allowed in a transaction state, with a message naming the action and the
 * state's simple class name.
 */
package com.torlatro.sdk.feature.cardreader.payment;

public final class InvalidActionError extends AssertionError {
    public InvalidActionError(Transaction.TransactionState state, Transaction.TransactionAction action) {
        super("Invalid action " + action + " in state " + state.getClass().getSimpleName());
    }
}
