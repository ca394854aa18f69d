/*
 * A Closeable source whose read returns one ByteSource or null.
 */
package bluetooth

import app.queue2.ByteSource
import java.io.Closeable

interface ChunkSource : Closeable {

    fun read(): ByteSource?

}
