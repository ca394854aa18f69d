package cardreader

/**
 * Writes a non-negative number as packed BCD, two decimal digits a byte, right-aligned in the
 * field and padded with zero digits: 140509 in 3 bytes gives 14 05 09, 1234 in 6 bytes gives
 * 00 00 00 00 12 34. Digits that do not fit the field are dropped from the left.
 */
class ActionStartSession(private val value: Long) : PayloadWriter {
    init {
        require(value >= 0) { "Negative value $value" }
    }

    override fun write(dest: ByteArray, offset: Int, size: Int) {
        var rest = value
        for (position in offset + size - 1 downTo offset) {
            val low = (rest % 10).toInt()
            rest /= 10
            val high = (rest % 10).toInt()
            rest /= 10
            dest[position] = ((high shl 4) or low).toByte()
        }
    }
}
