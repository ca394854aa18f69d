/*
 * Uses the same read loop as ResponseReader, but frames are collected by
 * SecondaryResponseFrameBuffer, which also builds through Response2.create.
 */
package device.protocol

import bluetooth.ChunkSource
import java.io.Closeable

class ResponseStreamReader(
    private val reader: ChunkSource
) : Closeable {

    private var parser = SecondaryResponseFrameBuffer()
    private var offset = 0
    private var buffer: ByteArray = byteArrayOf()

    fun readResponse(): Response2? {
        while (!parser.isComplete()) {
            if (offset == buffer.size) {
                // A missing chunk returns null without dropping the partial frame, so the next
                // call resumes it.
                val chunk = reader.read() ?: return null
                buffer = chunk.copyOfRange(0, chunk.size) ?: return null
                offset = 0
            }
            offset = parser.append(buffer, offset)
        }
        val packet = parser.build()
        parser = SecondaryResponseFrameBuffer()
        return packet
    }

    override fun close() {
        reader.close()
    }
}
