/*
 * Turns text-document callbacks into a byte stream: processText and processLineBreak append to
 * output in call order, and buildResult adds a closing sequence. Text is wrapped to a width set by
 * the font size (48 for Small and Medium, 24 otherwise) and padded by alignment. Characters are
 * mapped through charMap, and any byte that is not printable is replaced by a space. fontSize and
 * lastLineLength carry state between calls, so a size code is written only when the size changes.
 */
package gardaria.quanetro

import app.text.TextDocument
import app.text.TextDocument.FontSize
import app.util2.padCenter
import app.util2.wrapText

private const val FF: Byte = 0x0C

/**
 * Computes the rendered text result for a quanetro.
 */
class LineTextEncoder : TextDocument.Processor{
    /**
     * Width of the last padded line written, or 0 after a line break; processLineBreak adds FF
     * only when this is below the current width.
     */
    private var lastLineLength = 0
    /**
     * Starts at Large, so text that is Large from the start emits no size code.
     */
    private var fontSize = TextDocument.FontSize.Large
    val output = mutableListOf<Byte>()

    /**
     * Reads the context's requested size, not the fontSize field, so wrapping already uses the new
     * width before the size code is written.
     */
    private fun TextDocument.RenderContext.lineLength() = this.fontSize.lineLength()

    private fun FontSize.lineLength() = when(this) {
        FontSize.Small, FontSize.Medium -> 48
        else -> 24
    }

    companion object {
        private val charMap = mapOf(
            '_' to ' '.code.toByte(),
            'ö' to 92.toByte(),
            'Ö' to 94.toByte(),
            'ä' to 95.toByte(),
            'Ä' to 123.toByte(),
            '€' to 124.toByte(),
            'å' to 125.toByte(),
            'Å' to 126.toByte(),
            'é' to (-124).toByte(),
            'É' to (-123).toByte(),
            'ü' to (-122).toByte(),
            'Ü' to (-121).toByte(),
        )

        /**
         * Because FF counts as printable, a text character with code 0x0C passes through
         * unchanged.
         */
        private fun Byte.isPrintableByte(): Boolean {
            // Compared unsigned, so that the codes from 0x80 up can match
            val value = toInt() and 0xFF
            if (value in 0x20..0x7E)
                return true
            if (value in 0x84..0x87)
                return true
            if (value in 0x80..0x83)
                return true
            if (value == FF.toInt())
                return true
            return false
        }
    }

    override fun processText(text: String, context: TextDocument.RenderContext) {
        if (text.isEmpty())
            return

        val lines = text.wrapText(context.lineLength())
        val paddedLines = mutableListOf<String>()

        when(context.alignment) {
            TextDocument.Alignment.Left -> lines.forEach { paddedLines.add(it.padEnd(context.lineLength())) }
            TextDocument.Alignment.Center -> lines.forEach { paddedLines.add(it.padCenter(context.lineLength())) }
            TextDocument.Alignment.Right -> lines.forEach { paddedLines.add(it.padStart(context.lineLength())) }
        }

        if (fontSize != context.fontSize) {
            val newSize = context.fontSize
            val sizeCode = when (newSize) {
                FontSize.Small -> -126
                FontSize.Medium -> -125
                FontSize.Large -> -128
                FontSize.XLarge -> -127
            }.toByte()
            // Ends a partly filled line before the size code, unless nothing was written yet
            if (output.isNotEmpty()) {
                // A value of 0 means a break already ended the line, and a full width means the
                // line was filled; only other lengths need FF.
                if (lastLineLength != 0 && lastLineLength != fontSize.lineLength()) {
                    output.add(FF)
                }
            }
            output.add(sizeCode)
            fontSize = newSize
        }

        // Left-aligned lines padded to full width leave this equal to the width, e.g. 24 under
        // Large.
        lastLineLength = paddedLines.lastOrNull()?.length ?: 0
        // Lines are joined without separators, relying on padding to fill each line; characters
        // missing from charMap use their code truncated to a byte.
        paddedLines.joinToString("").map {
            charMap.get(it) ?: it.code.toByte()
        }.map {
            if (!it.isPrintableByte()) {
                ' '.code.toByte()
            }
            else
                it
        }.let(output::addAll)
    }

    override fun processLineBreak() {
        if (lastLineLength < fontSize.lineLength()) {
            output.add(FF)
        }
        lastLineLength = 0
    }

    /**
     * Return the complete message to render.
     */
    fun buildResult(): List<Byte> {
        // Builds a new list and leaves output unchanged, so repeated calls return the same bytes.
        val endo = mutableListOf(FF)
        // Line break, XLarge size code, line break and carriage return
        return output + FF + (-127).toByte() + endo + 0x0D
    }

}
