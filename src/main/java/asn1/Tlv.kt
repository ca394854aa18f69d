package asn1

import java.nio.charset.Charset

/**
 * Reads BER-TLV elements one after another from a byte range; next() gives null at the end.
 */
interface BerParser {
    fun next(): BerElement?

    companion object Factory {
        fun create(bytes: ByteArray, offset: Int, size: Int): BerParser = BerReader(bytes, offset, size)

        fun parse(data: ByteArray, startIndex: Int = 0, length: Int = data.size - startIndex): BerParser =
            create(data, startIndex, length)
    }
}

/**
 * One TLV element: [tag] is the tag number, [contentLength] the tag as it stands in the data
 * (class and constructed bits included), then the value bytes.
 */
interface BerElement : Iterable<Byte> {
    val tag: Long
    val contentLength: Long
    val size: Int

    operator fun get(index: Int): Byte

    fun asString(charset: Charset): String

    /** Parses the value as nested elements. */
    fun read(): BerParser

    companion object Factory {
        fun create(tag: Long, tagClass: Int, rawTag: Long, data: ByteArray, offset: Int, size: Int): BerElement =
            BerPrimitiveElement(tag, tagClass, rawTag, data, offset, size)
    }
}

typealias Tlv = BerParser

typealias TlvElement = BerElement

/** The tag with its class and constructed bits, e.g. 0x9F02 or 0xC1. */
val BerElement.rawTag: Long
    get() = contentLength

fun BerElement.decodeText(charset: Charset): String = asString(charset)
