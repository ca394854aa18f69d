/*
 * Passes the three nullable fields of a TransactionConfigEntryShadow, in order, to
 * TransactionConfigEntry.invoke, with no checks or defaults.
 */
package app.user2

import com.torlatro.android.entities.TransactionConfigEntry

class TransactionConfigEntryMapper {
    fun map(from: TransactionConfigEntryShadow) =
        TransactionConfigEntry.invoke(
            from.minTransactionAmount,
            from.maxTransactionAmount,
            from.cardHolderEntryPanRegex
        )
}
