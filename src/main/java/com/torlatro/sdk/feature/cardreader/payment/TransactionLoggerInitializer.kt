/*
 * Creates a Logger2 from "Transaction" and serves as the lazy logger initializer.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.logging3.Logger as Logger2

internal object TransactionLoggerInitializer : () -> Logger2 {
    override fun invoke(): Logger2 = Logger2.create("Transaction")
}
