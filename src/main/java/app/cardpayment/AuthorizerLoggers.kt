/*
 * Exposes one lazily created logger tagged "ReaderTransactionAuthorizer" on Logger.Companion.
 */
package app.cardpayment

import app.logging3.Logger

private val lazyLogger =
    lazy { Logger.Companion.getLogger("ReaderTransactionAuthorizer") }

internal val Logger.Companion.ReaderTransactionAuthorizer: Logger
    get() = lazyLogger.value
