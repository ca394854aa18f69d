/*
 * Adds a V1 reader logger, created lazily, to Logger's companion object.
 */
package cardreader.state

import app.logging3.Logger

val Logger.Companion.MirivoReaderV1: Logger by lazy { Logger.create("DatecsReaderV1") }
