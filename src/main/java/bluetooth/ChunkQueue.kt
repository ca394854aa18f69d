package bluetooth

import app.queue2.ByteSource
import java.io.Closeable

/**
 * A thread safe queue to read from multiple streams
 */
interface ChunkQueue : Closeable {

    fun take(reader: ChunkReader): ByteSource?

    fun closeReader(reader: ChunkReader): Boolean

    fun error(error: Throwable)

    fun openReader(): ChunkReader

    /**
     * offset and size select the part of data to enqueue; by default the whole array.
     */
    fun push(data: ByteArray, offset: Int = 0, size: Int = data.size)

}
