package payment.reader

import app.logging3.Logger

/**
 * The payment screen's state machine logs under one shared "Payment" logger, made on first use.
 */
internal val Logger.Companion.payment: Logger by lazy { Logger.create("Payment") }
