/*
 * Collects one frame from chunks split at any point. It gathers the six-byte header first, then
 * grows buffer to the declared length plus header and checksum. Subclasses turn the finished
 * buffer into a packet or response.
 */
package device.protocol

abstract class FrameBuffer<T> {
    private var filled: Int = 0
    private var expectedLength = 6

    var buffer: ByteArray = ByteArray(expectedLength)
        private set

    fun append(data: ByteArray, offset: Int = 0, length: Int = data.size - offset): Int {
        var totalCopied = minOf(expectedLength - filled, length)

        System.arraycopy(data, offset, buffer, filled, totalCopied)
        filled += totalCopied

        // header complete: grow the buffer to hold payload and trailing checksum
        if (filled == expectedLength && filled == 6) {
            expectedLength = (buffer[4].toUByte().toInt().shl(8) or
                buffer[5].toUByte().toInt()) + 7

            val expandedBuffer = ByteArray(expectedLength)
            System.arraycopy(buffer, 0, expandedBuffer, 0, buffer.size)

            val remaining = minOf(
                expectedLength - buffer.size,
                length - totalCopied
            )
            System.arraycopy(data, offset + totalCopied, expandedBuffer, buffer.size, remaining)

            filled = buffer.size + remaining
            buffer = expandedBuffer
            totalCopied += remaining
        }

        // Returns the index in data where unused bytes begin, so the caller can feed them to the
        // next frame. Example: with 4 header bytes held, a 10-byte chunk declaring length 3 copies
        // 2 then 4 bytes and returns 6.
        return offset + totalCopied
    }

    fun isComplete(): Boolean = expectedLength == filled
}
