/*
 * A UuidChannel that opens a ChunkSource reader, possibly throwing IOException.
 */
package bluetooth

import java.io.IOException

interface ReadableChannel : UuidChannel {

    @Throws(IOException::class)
    fun openReader(): ChunkSource

}
