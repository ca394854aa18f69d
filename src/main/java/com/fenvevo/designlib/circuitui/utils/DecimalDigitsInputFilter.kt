package com.fenvevo.designlib.circuitui.utils

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Pattern

/** [InputFilter] that allows at most [decimalPlaces] digits before the separator and at most [fractionalPlaces]
 *  digits after it. Filter allows one symbol: a period or comma that should separate fractional and whole parts.
 *  A leading minus sign is allowed.
 **/
class DecimalDigitsInputFilter(
    private val decimalPlaces: Int,
    private val fractionalPlaces: Int,
) : InputFilter {
    private fun separator() = "[\\.\\,]"
    private fun digitsBefore() = "(-?\\d{1,$decimalPlaces})"
    private fun digitsAfter() = "(\\d{1,$fractionalPlaces})"

    /**
     * Alternatives in order: a lone minus, whole and fractional parts, whole part with a trailing
     * separator, whole part only. The partial forms let typing pass through states like "-" and
     * "12,". With 3 and 2: "-123,45" passes, "1234" and "1,234" fail.
     */
    private val pattern = Pattern.compile(
        "(-)|(${digitsBefore()}${separator()}${digitsAfter()})|(${digitsBefore()}${separator()})|(${digitsBefore()})"
    )

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the text as it would read after the edit, so the whole value is checked rather
        // than only the inserted characters.
        val result = dest.toString().substring(0, dstart) + "" + source.subSequence(start, end) +
                "" + dest.toString().substring(dend)
        // Null keeps the edit as typed; an empty string cancels it and leaves the field unchanged.
        return if (pattern.matcher(result).matches()) null else ""
    }
}
