package device.protocol

interface Response2 {
    companion object Factory {
        fun create(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): Response2 {
            // the high bit of the second byte marks an encrypted container
            if (data.size > 2 && (data[offset + 1].toInt().and(0x80)) == 0x80) {
                return EncryptedResponse(data, offset, size)
            } else {
                return PlainResponse(data, offset, size)
            }
        }
    }

    val status: Int
    val isValid: Boolean
}
