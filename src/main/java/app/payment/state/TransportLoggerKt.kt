package app.payment.state

import app.logging3.Logger as Logger2

/**
 * Created once, on first access, as the "Transport" child of readerLogger.
 */
internal val Logger2.Companion.transportLogger: Logger2 by lazy {
    Logger2.readerLogger.get("Transport")
}

/**
 * Parent of the card reader's loggers, tagged "Reader"; created on first access.
 */
internal val Logger2.Companion.readerLogger: Logger2 by lazy {
    Logger2.create("Reader")
}
