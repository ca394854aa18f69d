/*
 * Reads Packets from a ChunkSource. Leftover chunk bytes and any partly filled frame carry over
 * between calls, so frames may span or share chunks.
 */
package device.protocol

import bluetooth.ChunkSource
import java.io.Closeable

class PacketReader(
    private val reader: ChunkSource
) : Closeable {

    private var parser = PacketFrameBuffer()
    private var offset = 0
    private var buffer: ByteArray = byteArrayOf()

    fun readPacket(): Packet? {
        while (!parser.isComplete()) {
            if (offset == buffer.size) {
                // When no chunk is available the method returns null but keeps the partial frame,
                // so a later call continues it.
                val chunk = reader.read() ?: return null
                buffer = chunk.copyOfRange(0, chunk.size) ?: return null
                offset = 0
            }
            offset = parser.append(buffer, offset)
        }
        val packet = parser.build()
        parser = PacketFrameBuffer()
        return packet
    }

    override fun close() {
        reader.close()
    }
}
