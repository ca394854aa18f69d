package readers.pairing

import app.logging3.Logger2

/**
 * Created on first access, then every caller shares the same logger.
 */
private val logger by lazy { Logger2.Factory.logger("ReadersInfoLoader") }

val Logger2.Factory.ReadersInfoLoader: Logger2
    get() = logger
