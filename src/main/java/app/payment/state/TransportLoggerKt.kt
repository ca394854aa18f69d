package app.payment.state

import app.logging3.Logger as Logger2

/**
 * Created once, on first access, as the "Transport" child of readerLogger.
 */
internal val Logger2.Companion.transportLogger: Logger2 by lazy {
    Logger2.readerLogger.get("Transport")
}
