/*
 * Read-only limits for one payment type in one currency, created through the callable companion,
 * which builds a TransactionConfigEntryImpl with the arguments in the same order.
 */
package com.torlatro.android.entities

import kotlin.jvm.functions.Function3

/**
 * Limits for one payment type in one currency; null where the backend sets none.
 */
interface TransactionConfigEntry {
    val minTransactionAmount: Long?
    val maxTransactionAmount: Long?
    val cardHolderEntryPanRegex: String?

    companion object : Function3<Long?, Long?, String?, TransactionConfigEntry> {
        override fun invoke(
            minTransactionAmount: Long?,
            maxTransactionAmount: Long?,
            cardHolderEntryPanRegex: String?,
        ): TransactionConfigEntry = TransactionConfigEntryImpl(minTransactionAmount, maxTransactionAmount, cardHolderEntryPanRegex)
    }
}

/**
 * Being a data class, two entries with the same three values are equal, so TransactionConfig maps
 * holding them compare by content.
 */
internal data class TransactionConfigEntryImpl(
    override val minTransactionAmount: Long?,
    override val maxTransactionAmount: Long?,
    override val cardHolderEntryPanRegex: String?,
) : TransactionConfigEntry
