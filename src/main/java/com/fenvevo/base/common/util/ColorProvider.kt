package com.fenvevo.base.common.util

import android.graphics.Color

import javax.inject.Inject

/**
 * Parses color strings using the Android [Color] API.
 */
internal class ColorProvider @Inject constructor() {
    /**
     * Throws IllegalArgumentException for strings that are not a recognised colour, e.g. missing
     * '#'.
     */
    fun parse(colorHex: String): Int {
        return Color.parseColor(colorHex)
    }
}
