/*
 * Reads raw bytes, little-endian integers and strings one after another from a byte array. Every
 * read advances one shared ByteBuffer position, so calls must follow the data's layout. Signed
 * reads sign-extend into Long, and the unsigned reads mask that result.
 */
package app.bytes

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

class ByteReader(data: ByteArray) {
    private val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)

    fun available(): Int = buffer.limit() - buffer.position()

    fun readRemaining(): ByteArray = readBytes(buffer.remaining())

    /**
     * Throws BufferUnderflowException, leaving the position unchanged, when fewer than size bytes
     * remain.
     */
    fun readBytes(size: Int): ByteArray {
        val bytes = ByteArray(size)
        buffer.get(bytes)
        return bytes
    }

    fun readShort(): Long {
        return buffer.short.toLong()
    }

    /**
     * Only the top byte keeps its sign. For example, FF FF FF gives 0xFF + 0xFF00 + 0xFFFF0000 =
     * -1, and 00 00 80 gives -8388608.
     */
    fun readInt24(): Long {
        val value = (buffer.get().toInt() and 0xff) +
                ((buffer.get().toInt() and 0xff) shl 8) +
                (buffer.get().toInt() shl 16)
        return value.toLong()
    }

    fun readInt(): Long {
        return buffer.int.toLong()
    }

    fun readByte(): Long {
        return buffer.get().toLong()
    }

    fun readString(size: Int, charset: Charset): String = String(readBytes(size), charset)

    fun readUnsignedShort(): Long {
        return 0xFFFFL and readShort()
    }

    /**
     * Masking restores the range 0..16777215, so FF FF FF gives 16777215.
     */
    fun readUnsignedInt24(): Long {
        return 0xFFFFFFL and readInt24()
    }

    fun readUnsignedInt(): Long {
        return 0xFFFFFFFFL and buffer.int.toLong()
    }

    fun readUnsignedByte(): Long {
        return 0xFFL and readByte()
    }

    /**
     * Unlike the reads, skipping past the end does not throw; the position stops at the limit.
     */
    fun skip(size: Int) {
        val position = (buffer as Buffer).position()
        val limit = (buffer as Buffer).limit()
        if (limit < position + size) {
            (buffer as Buffer).position(limit)
        } else {
            (buffer as Buffer).position(position + size)
        }
    }
}
