/*
 * Turns pairs of hexadecimal digit characters into bytes, with the first character as the high
 * nibble. An odd count is logged as an error and its last character ignored.
 */
package app.bytes

import app.logging2.Log2

object NibbleDecoder {

    fun decode(data: ByteArray, offset: Int, size: Int): ByteArray {
        var size = size
        if (size and 1 == 1) {
            Log2.logger.error("NibbleDecoder", "Error in nibble decoding, data is uneven")
            size--
        }
        // For example, "1F" (bytes 49, 70) decodes to the single byte 0x1F.
        val decodedBytes = ByteArray(size / 2)
        var index = 0
        for (i in 0 until size step 2) {
            decodedBytes[index] = decodeByte(data[offset + i], data[offset + i + 1])
            index++
        }
        return decodedBytes
    }

    fun decodeByte(first: Byte, second: Byte): Byte {
        return ((nibbleValue(first).toInt() shl 4) or nibbleValue(second).toInt()).toByte()
    }

    /**
     * Digits subtract 48 and letters subtract 55, so '7' gives 7 and 'C' (67) gives 12. Bytes 58
     * through 64 throw.
     */
    fun nibbleValue(b: Byte): Byte = when {
        b < 58 -> (b - 48).toByte()
        b > 64 -> (b - 55).toByte()
        else -> throw IllegalArgumentException("Invalid nibble ${"%02X".format(b)}")
    }
}
