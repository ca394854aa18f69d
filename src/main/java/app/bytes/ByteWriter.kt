/*
 * Appends little-endian integers, raw bytes and strings to an in-memory stream, in the same byte
 * order ByteReader reads. Each call adds to the end, and callers take the result from the public
 * stream.
 */
package app.bytes

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class ByteWriter {
    /**
     * Public so callers can call toByteArray() after writing; nothing here resets it.
     */
    val stream = ByteArrayOutputStream()

    fun writeBytes(value: ByteArray) {
        stream.write(value)
    }

    /**
     * ByteArrayOutputStream.write(Int) keeps only the low eight bits, so each call emits one byte,
     * lowest first. For example, 0x1234 gives 34 12.
     */
    fun writeShort(value: Short) {
        stream.write(value.toInt())
        stream.write(value.toInt() ushr 8)
    }

    fun writeByte(value: Byte) {
        stream.write(value.toInt())
    }

    fun writeInt(value: Int) {
        stream.write(value)
        stream.write(value ushr 8)
        stream.write(value ushr 16)
        stream.write(value ushr 24)
    }

    /**
     * The top byte is dropped without a range check, so 0x01020304 writes 04 03 02.
     */
    fun writeInt24(value: Int) {
        stream.write(value)
        stream.write(value ushr 8)
        stream.write(value ushr 16)
    }

    /**
     * Writes eight bytes, lowest first. Each toInt keeps the low 32 bits of the shifted value, and
     * write then keeps its low eight.
     */
    fun writeLong(value: Long) {
        stream.write(value.toInt())
        stream.write((value ushr 8).toInt())
        stream.write((value ushr 16).toInt())
        stream.write((value ushr 24).toInt())
        stream.write((value ushr 32).toInt())
        stream.write((value ushr 40).toInt())
        stream.write((value ushr 48).toInt())
        stream.write((value ushr 56).toInt())
    }

    /**
     * Writes no length prefix or terminator, so a reader must know the byte count.
     */
    fun writeString(text: String, charset: Charset) {
        val bytes = text.toByteArray(charset)
        stream.write(bytes)
    }

    /**
     * Appends zero bytes after the text. The length check counts encoded bytes, not characters.
     * "ab" with length 5 in ASCII gives 61 62 00 00 00.
     */
    fun writeFixedString(text: String, length: Int, charset: Charset) {
        val textBytes = text.toByteArray(charset)
        val diff = length - textBytes.size
        if (diff < 0) {
            // Thrown only when the encoded text is longer than length; an equal length writes no
            // padding.
            throw IllegalArgumentException("length must by be bigger than text.length")
        }
        val fillBytes = ByteArray(diff)
        val fixedEncodedBytes = textBytes + fillBytes

        stream.write(fixedEncodedBytes)
    }
}
