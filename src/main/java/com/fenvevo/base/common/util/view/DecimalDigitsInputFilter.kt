package com.fenvevo.base.common.util.view

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts a lone minus sign, or an optionally negative number with up to
 * [decimalPlaces] integer digits, optionally followed by a dot or comma
 * separator and up to [fractionalPlaces] fractional digits.
 */
class DecimalDigitsInputFilter(
    decimalPlaces: Int,
    fractionalPlaces: Int,
) : InputFilter {

    private val separators = "[\\.\\,]"
    private val decimals = "(-?\\d{1,$decimalPlaces})"
    private val fractional = "(\\d{1,$fractionalPlaces})"
    private val pattern = ("(-)" + "|"
        + "($decimals$separators$fractional)" + "|"
        + "($decimals$separators)" + "|"
        + "($decimals)").toPattern()

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The filter sees only the edit, so rebuild the text as it would read once source[start,
        // end) replaces dest[dstart, dend).
        val inputText = dest.toString().substring(0, dstart) +
            source.subSequence(start, end) +
            dest.toString().substring(dend)

        // Null keeps the edit as typed and an empty string drops it. With 2 fractional places,
        // "1.23" passes and "1.234" is rejected.
        return if (pattern.matcher(inputText).matches()) {
            null
        } else {
            ""
        }
    }
}
