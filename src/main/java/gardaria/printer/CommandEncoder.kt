/*
 * Contract for turning numeric command values into wire bytes.
 */
package gardaria.printer

interface CommandEncoder {
    fun encodeShort(short: Short): ByteArray
    fun encodeByte(short: Byte): ByteArray
}
