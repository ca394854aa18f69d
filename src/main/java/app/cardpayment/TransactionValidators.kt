/*
 * Exposes one lazily created logger tagged "ReaderTransactionValidator" on Logger.Companion.
 */
package app.cardpayment

import app.logging3.Logger

private val lazyLogger = lazy {
    Logger.Companion.getLogger("ReaderTransactionValidator")
}

internal val Logger.Companion.ReaderTransactionValidator: Logger
    get() = lazyLogger.value
