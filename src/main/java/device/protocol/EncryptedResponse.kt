/*
 * Holds a still-encrypted response and turns it into a DecryptedResponseContainer by decrypting
 * the payload inside a copy of the buffer.
 */
package device.protocol

import app.storage.CipherWrapper

class EncryptedResponse(
    buffer: ByteArray,
    offset: Int,
    bufferSize: Int
) : BaseResponse(buffer, offset, bufferSize), DecryptableResponse {
    override fun decrypt(encryption: CipherWrapper): DecryptedResponse {
        if (bufferSize < 6) {
            throw IllegalStateException("Buffer is smaller than container header size")
        }
        // Working on a copy leaves this response's bytes, and its checksum check, unchanged.
        // Decryption runs in place within the copy.
        val newBuffer = buffer.copyOf()
        encryption.decryptBlock(
            input = newBuffer,
            inputOffset = offset + 6,
            inputSize = payloadSize,
            out = newBuffer,
            outOffset = offset + 6
        )

        return DecryptedResponseContainer(
            buffer = newBuffer,
            offset = offset,
            bufferSize = bufferSize
        )
    }
}
