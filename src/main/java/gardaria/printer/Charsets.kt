/*
 * Turns a CharsetType into a java.nio Charset: IBM850 is looked up in the JVM by name, Gardaria
 * gets a custom single-byte charset, and the other types get a UTF-8 delegate. GardariaCharset's
 * Decoder and Encoder step one byte or char at a time through its two lookup tables. Values
 * outside the tables fall back to a plain code-point conversion.
 */
package gardaria.printer

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CharsetDecoder
import java.nio.charset.CharsetEncoder
import java.nio.charset.CoderResult
import java.nio.charset.StandardCharsets

object Charsets {

    enum class CharsetType {
        ISO_88591,
        IBM850,
        Gardaria;

        fun toCharset(): Charset = Charsets.charset(this)
    }

    /**
     * Types other than IBM850 and Gardaria, including ISO_88591, fall through to UnicodeCharset.
     */
    fun charset(type: CharsetType): Charset = when (type) {
        // Charset.forName throws UnsupportedCharsetException if the JVM does not provide IBM850.
        CharsetType.IBM850 -> Charset.forName("IBM850")
        CharsetType.Gardaria -> GardariaCharset()
        else -> UnicodeCharset()
    }

    /**
     * A separate Charset object named UTF-8 whose coders come from StandardCharsets.UTF_8. Its
     * contains returns false for any argument, including itself.
     */
    class UnicodeCharset : Charset("UTF-8", null) {
        override fun contains(cs: Charset?): Boolean = false

        override fun newEncoder(): CharsetEncoder = StandardCharsets.UTF_8.newEncoder()
        override fun newDecoder(): CharsetDecoder = StandardCharsets.UTF_8.newDecoder()
    }

    class GardariaCharset : Charset("GardariaPrinter", null) {

        // Printer bytes that decode to characters other than their ASCII value; 0x0C is the printer's line break
        private val byteToCharMap = mapOf(
            0x0C.toByte() to '\n',
            0x5C.toByte() to '\u00F6', // ö
            0x5E.toByte() to '\u00D6', // Ö
            0x5F.toByte() to '\u00E4', // ä
            '{'.code.toByte() to '\u00C4', // Ä
            '|'.code.toByte() to '\u20AC', // €
            '}'.code.toByte() to '\u00E5', // å
            '~'.code.toByte() to '\u00C5', // Å
            0x84.toByte() to '\u00e9', // é
            0x85.toByte() to '\u00c9', // É
            0x86.toByte() to '\u00fc', // ü
            0x87.toByte() to '\u00dc'  // Ü
        )

        /**
         * Holds the reverse of byteToCharMap plus one extra entry: '_' encodes to the space byte
         * 0x20, while decoding byte 0x5F gives ä.
         */
        private val charToByteMap = mapOf(
            '\n' to 0x0C.toByte(),
            '_' to ' '.code.toByte(),
            '\u00F6' to 0x5C.toByte(), // ö
            '\u00D6' to 0x5E.toByte(), // Ö
            '\u00E4' to 0x5F.toByte(), // ä
            '\u00C4' to '{'.code.toByte(), // Ä
            '\u20AC' to '|'.code.toByte(), // €
            '\u00E5' to '}'.code.toByte(), // å
            '\u00C5' to '~'.code.toByte(), // Å
            '\u00e9' to 0x84.toByte(), // é
            '\u00c9' to 0x85.toByte(), // É
            '\u00fc' to 0x86.toByte(), // ü
            '\u00dc' to 0x87.toByte()  // Ü
        )

        override fun contains(cs: Charset): Boolean = false

        override fun newEncoder(): Encoder = Encoder()

        override fun newDecoder(): Decoder = Decoder()

        inner class Decoder : CharsetDecoder(this@GardariaCharset, 1F, 1F) {
            override fun decodeLoop(buffIn: ByteBuffer, buffOut: CharBuffer): CoderResult {
                while (buffIn.remaining() > 0) {
                    // Output room is checked before a byte is read, so no byte is taken without
                    // space for its char. OVERFLOW leaves the rest of buffIn for the next call.
                    if (!buffOut.hasRemaining()) return CoderResult.OVERFLOW
                    val get = buffIn.get()
                    // Zero bytes are consumed but produce no char.
                    if (get != 0x00.toByte()) {
                        // Unmapped bytes are read as unsigned code points. Byte 0x84 is in the
                        // table and gives é. Byte 0xE9 is not in the table, so (0xE9 and 0xFF) =
                        // 233 = U+00E9, which is also é.
                        byteToCharMap[get]?.let { char ->
                            buffOut.append(char)
                        } ?: buffOut.append((get.toInt() and 0xFF).toChar())
                    }
                }
                // Reports every input byte as consumed once the loop ends.
                return CoderResult.UNDERFLOW
            }
        }

        inner class Encoder : CharsetEncoder(this@GardariaCharset, 1F, 1F) {
            override fun encodeLoop(buffIn: CharBuffer, buffOut: ByteBuffer): CoderResult {
                while (buffIn.remaining() > 0) {
                    val get = buffIn.get()
                    // Unmapped chars keep only the low 8 bits of their code, so 'A' (0x41) becomes
                    // 0x41 and ÿ (U+00FF) becomes 0xFF.
                    charToByteMap[get]?.let { byte ->
                        buffOut.put(byte)
                    } ?: buffOut.put(get.code.toByte())
                }
                return CoderResult.UNDERFLOW
            }
        }
    }
}
