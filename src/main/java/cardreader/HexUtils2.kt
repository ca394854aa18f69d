/*
 * Decodes a hex string, or the len characters starting at off, into bytes, two characters per byte
 * with the first as the high nibble. Upper- and lowercase digits are both accepted. Odd lengths
 * and non-hex characters both surface as IOException.
 */
package cardreader

import java.io.IOException

@Throws(IOException::class)
fun decodeHex(value: String, off: Int = 0, len: Int = value.length): ByteArray {
    return decodeHexInternal(value, off, len)
}

@Throws(IOException::class)
private fun decodeHexInternal(value: String, off: Int, len: Int): ByteArray {
    if (len % 2 != 0) {
        throw IOException("Wrong amount of chars in command [$value]")
    }
    // For example, "1aF0" gives 16*1+10 = 26 and 16*15+0 = 240, which toByte stores as -16.
    return try {
        (0 until len / 2).map { index ->
            val hi = hexDigitValue(value[off + 2 * index])
            val low = hexDigitValue(value[off + 2 * index + 1])
            (16 * hi + low).toByte()
        }.toByteArray()
    } catch (e: NumberFormatException) {
        throw IOException("Command [$value] contains invalid character", e)
    }
}

@Throws(NumberFormatException::class)
private fun hexDigitValue(c: Char): Int {
    return when {
        c in '0'..'9' -> c - '0'
        c in 'A'..'F' -> c - 'A' + 10
        c in 'a'..'f' -> c - 'a' + 10
        else -> throw NumberFormatException("Character $c is not a HEX digit")
    }
}
