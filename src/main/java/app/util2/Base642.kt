/*
 * Encodes bytes as standard Base64 text: input is zero-padded to whole three-byte groups, each
 * group becomes four alphabet characters, and the characters produced only by padding are replaced
 * with '='.
 */
package app.util2

object Base642 {
    private val ALPHABET_INDEX: Map<Char, Int> = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .mapIndexed { index, c -> c to index }
            .toMap()

    fun encode(data: ByteArray): String {
        // Number of zero bytes to add: 5 bytes give (3 - 2) % 3 = 1, while 6 bytes give 0.
        val eqCount = (3 - (data.size % 3)) % 3
        val padded = data + ByteArray(eqCount)

        val groups = padded
                .toList()
                .map { it.toInt() and 0xff }
                .chunked(3)
                .flatMap { (a, b, c) ->
                    val bits = a.shl(16).or(b.shl(8)).or(c)
                    // Splits the 24 bits into four 6-bit alphabet indices, highest bits first.
                    listOf(
                            bits.shr(18),
                            bits.shr(12) and 63,
                            bits.shr(6) and 63,
                            bits and 63
                    ).map { it.toByte() }
                }
                .map {
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"[it.toInt()]
                }

        // Drop the characters produced by the zero padding and append '=' for each padded byte.
        return groups.joinToString("") { it.toString() }.dropLast(eqCount) + "=".repeat(eqCount).chunked(76).joinToString("\r\n") { it }
    }
}
