/*
 * Wraps an already built frame slice so it can be sent through a ChunkWriter or copied out.
 */
package device.protocol

import app.queue2.ByteSource
import bluetooth.ChunkWriter

class BasicFrame(
    private val buffer: ByteArray,
    private val offset: Int = 0,
    private val size: Int = buffer.size
) : Frame {
    override fun writeTo(writer: ChunkWriter) {
        writer.write(ByteSource.wrap(buffer, offset, size))
    }

    /**
     * Returns a copy, so callers cannot change the wrapped buffer.
     */
    override fun getBytes(): ByteArray =
        buffer.copyOfRange(offset, offset + size)
}
