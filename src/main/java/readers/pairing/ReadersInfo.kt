/*
 * Creates one logger named ReadersInfoLoader on first use and returns that same instance on every
 * later access.
 */
package readers.pairing

import app.logging3.Logger as Logger2

private val logger by lazy { Logger2.Companion.logger("ReadersInfoLoader") }

val Logger2.Companion.ReadersInfoLoader: Logger2
    get() = logger
