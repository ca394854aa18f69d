/*
 * Encodes values as uppercase ASCII hex text, low byte first, so the short 0x1234 yields the bytes
 * of "3412".
 */
package gardaria.printer

class HexCommandEncoder : CommandEncoder {
    override fun encodeShort(short: Short): ByteArray {
        val hexLo = String.format("%02X", (short.toInt() and 0xFF).toByte())
        val hexHi = String.format("%02X", (short.toInt() shr 8 and 0xFF).toByte())
        return (hexLo + hexHi).toByteArray()
    }

    override fun encodeByte(short: Byte): ByteArray =
        String.format("%02X", short).toByteArray()
}
