package cardreader.state

import app.logging3.Logger

/**
 * Created lazily on first use; parent of the MirivoReaderV3Transport logger.
 */
val Logger.Companion.MirivoReaderV3: Logger by lazy { Logger.create("DatecsReaderV3") }
