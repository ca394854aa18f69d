package bluetooth.classic

import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import java.io.Closeable

/**
 * One RFCOMM socket shared by its readers and writers; each open reader and writer holds it open.
 */
interface ClassicChannel : Closeable {
    fun open(): ChunkSource

    fun createWriter(): ChunkWriter
}

/** The same type under the name RfcommConnection uses. */
typealias ClassicSocketConnection = ClassicChannel
