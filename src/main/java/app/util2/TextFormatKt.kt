/*
 * Helpers for fixed-width text: wrapText breaks a string into lines of at most lineLength
 * characters, and padCenter centres a string within a width.
 */
package app.util2

import kotlin.math.min

fun String.wrapText(
    lineLength: Int,
): List<String> {
    val lines = mutableListOf<String>()
    var builder = ""

    split(' ').forEach { word ->
        var index = 0
        while (index < word.length) {
            // Takes as much of the word as still fits on the current line, so an over-long word is
            // split: "abcdefgh" at width 6 gives "abcdef" and then "gh".
            val substring = word.substring(index, min(lineLength - builder.length + index, word.length))
            index += substring.length
            builder += substring

            if (builder.length == lineLength) {
                lines.add(builder)
                builder = ""
            }
        }

        if (builder.isNotEmpty()) {
            builder += " "
        }

        // Flushes the line when fewer than two columns remain, for example "hello " at width 6,
        // and trims the trailing space.
        if (lineLength - builder.length < 2) {
            lines.add(builder.trim())
            builder = ""
        }
    }

    if (builder.isNotEmpty()) {
        lines.add(builder.trim())
    }

    return lines
}

fun String.padCenter(
    length: Int,
    padChar: Char = ' ',
): String {
    if (length - this.length < 1) {
        return this
    }

    val prefixPadding = (length - this.length) / 2
    // An odd remainder puts the extra pad after the text: "ab" centred in 5 gets one space before
    // it and two after.
    val suffixPadding = prefixPadding + if ((length - this.length) % 2 == 0) 0 else 1

    return "${padChar.toString().repeat(prefixPadding)}$this${padChar.toString().repeat(suffixPadding)}"
}
