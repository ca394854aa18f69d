/*
 * Collects printer bytes in one buffer: appendText maps characters through charTable, formLn and
 * endSection add control bytes, and appendPrinter copies another printer's bytes. build returns
 * the buffer, optionally with a trailing 0x0d, and throws once the result exceeds 2048 bytes.
 * column starts at 24, and endSection sets it back to 24.
 */
package app.protocol

import app.util2.padCenter

class TextPrinter() {

    private var column = 24

    /**
     * The primary constructor runs first, so buffer and column are already initialized when the
     * block starts appending.
     */
    internal constructor(block: TextPrinter.() -> Unit) : this() {
        this.block()
    }

    companion object {
        private val charTable = mapOf(
            '\n' to 0x0c.toByte(),
            '_' to 0x20.toByte(),
            'ö' to 0x5c.toByte(),
            'Ö' to 0x5e.toByte(),
            'ä' to 0x5f.toByte(),
            'Ä' to 0x7b.toByte(),
            '€' to 0x7c.toByte(),
            'å' to 0x7d.toByte(),
            'Å' to 0x7e.toByte(),
            'é' to 0x84.toByte(),
            'É' to 0x85.toByte(),
            'ü' to 0x86.toByte(),
            'Ü' to 0x87.toByte(),
        )
    }

    fun getPrintColumns() = column

    fun appendText(text: String) {
        for (c in text) {
            // Characters missing from charTable keep only the low 8 bits of their code, e.g. 'A'
            // gives 0x41; '\n' yields the same byte as formLn.
            buffer.add(charTable[c] ?: c.code.toByte())
        }
    }

    fun appendPrinter(otherText: TextPrinter) {
        buffer.addAll(otherText.buffer)
    }

    fun printWrapped(text: String = "") {
        appendText(text.padCenter(getPrintColumns(), '-'))
    }

    /**
     * Appends the printer's line-break byte
     */
    fun formLn() {
        buffer.add(0x0c)
    }

    /**
     * Appends the section end byte and resets the column width
     */
    fun endSection() {
        buffer.add(0x80.toByte())
        column = 24
    }

    private val buffer = mutableListOf<Byte>()

    /**
     * Returns the buffered bytes, optionally followed by the end-of-text marker (0x0d)
     */
    fun build(addEndOfTextMarker: Boolean): List<Byte> {
        val res = if (addEndOfTextMarker) {
            buffer + 0x0d.toByte()
        } else {
            // Without the marker this is the mutable buffer itself, so later appends are visible
            // through the returned list.
            buffer
        }
        // The limit is checked after the marker is added, so 2048 buffered bytes plus the marker
        // throw.
        if (res.size > 2048) {
            throw IllegalStateException("Too much to print, need to print in two sessions.")
        }
        return res
    }
}
