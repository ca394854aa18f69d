package asn1

/**
 * The reader frames' check byte: every byte of the covered range XORed together.
 */
object Checksum {
    @JvmStatic
    fun compute(data: ByteArray, offset: Int, length: Int): Byte {
        var result = 0
        for (i in offset until offset + length) {
            result = result xor data[i].toInt()
        }
        return result.toByte()
    }
}

/** Checksum of the bytes from [start] up to, not including, [end]. */
fun ByteArray.checksum(start: Int = 0, end: Int = size): Byte = Checksum.compute(this, start, end - start)
