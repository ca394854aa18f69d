/*
 * Reads a decrypted response buffer laid out as follows: the six-byte outer header, two fields at
 * 6-7 and 8-11, a two-byte inner length at 12-13, the inner packet from byte 14, a 32-byte
 * SHA-256, then the outer checksum byte. payloadSize bounds the declared length, and validator
 * recomputes the digest with a per-thread MessageDigest. payload slices out the inner packet, so
 * isValid should be checked first.
 */
package device.protocol

import app.queue2.toHex
import java.security.MessageDigest

class DecryptedResponseContainer(
    buffer: ByteArray,
    offset: Int,
    bufferSize: Int
) : BaseResponse(buffer, offset, bufferSize), DecryptedResponse {

    private val sessionId = if (14 < bufferSize) {
        buffer[offset + 6].toInt().and(0xFF).shl(8) or
            buffer[offset + 7].toInt().and(0xFF)
    } else -1

    private val timestamp = if (14 < bufferSize) {
        buffer[offset + 8].toInt().and(0xFF).shl(24) or
            buffer[offset + 9].toInt().and(0xFF).shl(16) or
            buffer[offset + 10].toInt().and(0xFF).shl(8) or
            buffer[offset + 11].toInt().and(0xFF)
    } else -1

    /**
     * Example: with bufferSize 71, at most 71 - 47 = 24 bytes are allowed. A larger declared size
     * becomes 0, which makes isValid false and makes payload throw.
     */
    override val payloadSize: Int = if (14 < bufferSize) {
        val declaredSize = buffer[offset + 12].toInt().and(0xFF).shl(8) or
            buffer[offset + 13].toInt().and(0xFF)
        // the payload has to fit between the 14 byte header and the trailing digest and checksum
        if (declaredSize <= bufferSize - 14 - 33) declaredSize else 0
    } else 0

    override val payload: Packet
        get() {
            if (payloadSize == 0) throw IllegalStateException(
                "Payload is empty. " +
                    "Always check if container is valid before calling this method"
            )
            return Packet.create(buffer, offset + 14, payloadSize).recomputeChecksum()
        }

    private val threadDigest: MessageDigest
        get() = CryptoContext.digestCache.get() ?: run {
            val digest = MessageDigest.getInstance("SHA-256")
            CryptoContext.digestCache.set(digest)
            digest
        }

    // the 32 bytes before the trailing checksum byte hold the SHA-256 of everything before them
    private val validator = lazy {
        if (payloadSize == 0) {
            false
        } else {
            // For bufferSize 71, bytes 0..37 are hashed, outer header included, and compared with
            // bytes 38..69.
            val dataSize = bufferSize - 33

            val thisDigest = threadDigest
            thisDigest.update(
                buffer,
                offset,
                dataSize
            )

            thisDigest.digest().withIndex().all {
                buffer[offset + dataSize + it.index] == it.value
            }
        }
    }

    override val isValid: Boolean
        get() = validator.value

    override fun toString(): String = "DecryptedResponseContainer(0x${buffer.toHex(offset, bufferSize)})"
}
