/*
 * Reads the six-byte response header in place from a shared buffer and checks the frame against
 * its trailing one-byte checksum. Subclasses reuse these fields and may override payloadSize.
 */
package device.protocol

import asn1.Checksum

open class BaseResponse(
    val buffer: ByteArray,
    val offset: Int,
    val bufferSize: Int
) : Response2 {

    /**
     * Bytes 2 and 3 hold a big-endian status. A buffer shorter than the six header bytes gives -1.
     */
    override val status: Int = if (bufferSize >= 6) {
        buffer[offset + 2].toInt().and(0xFF).shl(8) or
            buffer[offset + 3].toInt().and(0xFF)
    } else -1

    /**
     * Lazy, so an overriding payloadSize is the one used. The frame is valid only when byte 0 is
     * 0x11 and the checksum matches.
     */
    private val macValid = lazy {
        if (bufferSize >= 6 && buffer[offset + 0] == 0x11.toByte()) {
            Checksum.compute(buffer, offset, 6 + payloadSize) ==
                buffer[offset + 6 + payloadSize]
        } else {
            false
        }
    }

    override val isValid: Boolean
        get() = macValid.value

    open val payloadSize: Int =
        if (bufferSize >= 6) {
            buffer[offset + 4].toInt().and(0xFF).shl(8) or
                buffer[offset + 5].toInt().and(0xFF)
        } else 0
}
