/*
 * Builds outgoing frames that share a six-byte header (0x11, a flag byte, two zero bytes,
 * big-endian length) and a final checksum byte. Plain frames carry the data directly. Encrypted
 * frames set 0x80 in byte 1 and add sequence, session, length, random padding and a SHA-256 before
 * encrypting.
 */
package device.protocol

import app.storage.CipherWrapper
import asn1.Checksum
import bluetooth.ChunkWriter
import java.security.MessageDigest

interface Frame {
    companion object Factory {
        fun createPlain(data: ByteArray, offset: Int = 0, size: Int = data.size): Frame {
            // Six header bytes, the data, then one checksum byte: 3 data bytes give a 10-byte
            // frame. Bytes 2 and 3 stay zero from array initialisation.
            val buffer = ByteArray(size + 7)

            buffer[0] = 0x11

            buffer[1] = 0x00

            buffer[4] = (size shr 8 and 0xFF).toByte()

            buffer[5] = (size and 0xFF).toByte()

            System.arraycopy(data, offset, buffer, 6, size)

            buffer[buffer.lastIndex] = Checksum.compute(buffer, 0, buffer.lastIndex)

            return BasicFrame(buffer)
        }

        fun createEncrypted(
            encryption: CipherWrapper,
            session: Int,
            sequence: Int,
            data: ByteArray,
            offset: Int = 0,
            size: Int = data.size
        ): Frame {
            val dataSize = size

            // The 40 covers the eight inner header bytes (6..13) and the 32-byte digest, all
            // inside the encrypted region.
            val payloadSize = dataSize + 40
            // Rounds up to the next block multiple and adds a whole block when already aligned.
            // Example: 10 data bytes with block size 16 give 50, then 64, and a 71-byte frame.
            val alignedSize = payloadSize + encryption.blockSize - payloadSize % encryption.blockSize
            val buffer = ByteArray(alignedSize + 7)

            // pre-fill with random data
            for (i in buffer.indices) {
                buffer[i] = (CryptoContext.random.nextInt() and 0xFF).toByte()
            }

            buffer[0] = 0x11

            buffer[1] = 0x80.toByte()

            buffer[2] = 0

            buffer[3] = 0

            buffer[4] = (alignedSize shr 8 and 0xFF).toByte()

            buffer[5] = (alignedSize and 0xFF).toByte()

            buffer[6] = (sequence shr 8).toByte()

            buffer[7] = (sequence and 0xFF).toByte()

            buffer[8] = (session shr 24).toByte()

            buffer[9] = (session shr 16 and 0xFF).toByte()

            buffer[10] = (session shr 8 and 0xFF).toByte()

            buffer[11] = (session and 0xFF).toByte()

            buffer[12] = (dataSize shr 8).toByte()

            buffer[13] = (dataSize and 0xFF).toByte()

            // copy payload data
            System.arraycopy(data, offset, buffer, 14, size)

            // fill with sha digest
            val digest = threadDigest
            // Hashes bytes 0 through alignedSize - 27, plaintext header included. The digest then
            // ends at alignedSize + 5, just before the checksum byte, which is the span
            // DecryptedResponseContainer checks.
            digest.update(buffer, 0, alignedSize - 26)
            digest.digest(buffer, alignedSize - 26, 32)

            // encrypt sequence, session and length in addition to payload and digest
            encryption.encrypt(buffer, 6, alignedSize, buffer, 6)

            // set last byte as checksum of the whole frame
            buffer[buffer.lastIndex] = Checksum.compute(buffer, 0, buffer.lastIndex)

            return BasicFrame(buffer)
        }

        private val threadDigest: MessageDigest
            get() = CryptoContext.digestCache.get() ?: run {
                val digest = MessageDigest.getInstance("SHA-256")
                CryptoContext.digestCache.set(digest)
                digest
            }
    }

    fun writeTo(writer: ChunkWriter)

    fun getBytes(): ByteArray
}
