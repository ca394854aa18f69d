package com.torlatro.sdk.feature.cardreader.payment

import app.logging3.Logger

/**
 * The root logger of card payments; the payment parts take their own tagged loggers from it.
 */
private val paymentLogger = lazy { Logger.create("Payment") }

internal fun Logger.Companion.getLogger(): Logger = paymentLogger.value
