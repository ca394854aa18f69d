/*
 * Reads Response2 frames from a ChunkSource, keeping leftover bytes and partial frames between
 * calls. Each completed frame starts a fresh ResponseFrameBuffer.
 */
package device.protocol

import bluetooth.ChunkSource
import java.io.Closeable

class ResponseReader (
    private val reader: ChunkSource
) : Closeable {

    private var parser = ResponseFrameBuffer()
    private var offset = 0
    private var buffer: ByteArray = byteArrayOf()

    fun readResponse(): Response2? {
        while (!parser.isComplete()) {
            if (offset == buffer.size) {
                // When the chunks run out the method yields null, and the partial frame stays
                // buffered for the next call.
                val chunk = reader.read() ?: return null
                buffer = chunk.copyOfRange(0, chunk.size) ?: return null
                offset = 0
            }
            offset = parser.append(buffer, offset)
        }
        val packet = parser.build()
        parser = ResponseFrameBuffer()
        return packet
    }

    override fun close() {
        reader.close()
    }
}
