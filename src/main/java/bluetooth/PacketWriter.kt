/*
 * A Closeable writer taking ByteSource chunks with an mtu, plus finish and error.
 */
package bluetooth

import app.queue2.ByteSource
import java.io.Closeable
import java.io.IOException

interface PacketWriter : Closeable {

    fun finish()

    fun error(error: Throwable)

    @Throws(IOException::class)
    fun writeChunk(data: ByteSource, mtu: Int)

}
