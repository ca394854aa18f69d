package bytes

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Builds a byte array big-endian: writeByte, writeShort and write append to it, toByteArray
 * gives what was written so far.
 */
class ByteWriter private constructor(private val bytes: ByteArrayOutputStream) : DataOutputStream(bytes) {
    constructor() : this(ByteArrayOutputStream())

    fun toByteArray(): ByteArray {
        flush()
        return bytes.toByteArray()
    }
}

/** The same writer under the name the message encoders use. */
typealias ByteBuilder = ByteWriter
