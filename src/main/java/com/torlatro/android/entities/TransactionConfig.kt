package com.torlatro.android.entities

import kotlin.jvm.functions.Function3

/**
 * Transaction limits by currency, then by payment type wire name, with the config's [value] and
 * the [names] it covers.
 */
interface TransactionConfig {
    val configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntry>>
    val value: Long
    val names: Set<String>

    /** The reader identifiers this config allows: its [names]. */
    val supportedReaders: Set<String> get() = names

    companion object : Function3<Map<CurrencyId, Map<String, TransactionConfigEntry>>, Long, Set<String>, TransactionConfig> {
        override fun invoke(
            configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntry>>,
            value: Long,
            names: Set<String>,
        ): TransactionConfig = TransactionConfigImpl(configByCurrency, value, names)
    }
}

internal data class TransactionConfigImpl(
    override val configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntry>>,
    override val value: Long,
    override val names: Set<String>,
) : TransactionConfig
