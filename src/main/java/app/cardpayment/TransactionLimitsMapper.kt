package app.cardpayment

import com.torlatro.android.entities.TransactionConfig

internal fun TransactionConfig.toLimits(): List<TransactionLimit> =
    configByCurrency.entries.flatMap { entry ->
        entry.value.toList().map { pair ->
            TransactionLimit(
                currency = entry.key.name,
                type = pair.first,
                minimum = pair.second.minTransactionAmount ?: 0L,
                maximum = pair.second.maxTransactionAmount ?: 0L
            )
        }
    }
