package app.provider

/**
 * Calculates CRCs of byte ranges with the parameters of [source], one bit at a time.
 */
class Provider(private val source: ProviderSource) {

    private val topBit = 1L shl (source.width - 1)
    private val mask = (1L shl source.width) - 1

    /**
     * The CRC of [length] bytes of [data] starting at [offset].
     */
    fun calculate(data: ByteArray, offset: Int, length: Int): Long {
        var crc = source.initial and mask
        for (i in offset until offset + length) {
            var b = data[i].toLong() and 0xFF
            if (source.reflectIn) b = reflect(b, 8)
            crc = crc xor (b shl (source.width - 8))
            repeat(8) {
                crc = if (crc and topBit != 0L) (crc shl 1) xor source.polynomial else crc shl 1
                crc = crc and mask
            }
        }
        if (source.reflectOut) crc = reflect(crc, source.width)
        return (crc xor source.finalXor) and mask
    }

    private fun reflect(value: Long, bits: Int): Long {
        var result = 0L
        for (i in 0 until bits) {
            if (value and (1L shl i) != 0L) result = result or (1L shl (bits - 1 - i))
        }
        return result
    }
}
