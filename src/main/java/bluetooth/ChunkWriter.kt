/*
 * A Closeable sink taking ByteSource chunks; write may throw IOException.
 */
package bluetooth

import app.queue2.ByteSource
import java.io.Closeable
import java.io.IOException

interface ChunkWriter : Closeable {

    @Throws(IOException::class)
    fun write(data: ByteSource)

}
