package cardreader.state

import app.logging3.Logger

/**
 * Parent of the MirivoReaderV2Transport logger; created lazily on first use.
 */
internal val Logger.Companion.MirivoReaderV2: Logger by lazy { Logger.create("DatecsReaderV2") }
