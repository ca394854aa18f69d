package app.qrcode

import a8.c_2
import a8.k_2
import a8.o_2
import android.graphics.Bitmap
import b9.f_2
import i8.j_2
import qrcode.render.ErrorCorrectionLevel

/**
 * True for cells inside the three 7x7 corner squares: x < 7 with y < 7 or y > size - 8, or x >
 * size - 8 with y < 7. For size 21 the far band starts at 14.
 */
internal fun isInFinderPattern(x: Int, y: Int, size: Int): Boolean =
    x < 7 && (y < 7 || y > size - 8) || x > size - 8 && y < 7

/**
 * Any exception while reading pixels or decoding counts as a mismatch, so callers get false and
 * never a throw.
 */
internal fun Bitmap.decodesTo(content: String): Boolean =
    try {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        val qrSource = c_2(j_2(o_2(width, height, pixels)))
        k_2().a(qrSource).f() == content
    } catch (e: Exception) {
        false
    }

/**
 * The values grow from L to H.
 */
internal fun ErrorCorrectionLevel.getCapacity() = when (this) {
    ErrorCorrectionLevel.L -> 5
    ErrorCorrectionLevel.M -> 12
    ErrorCorrectionLevel.Q -> 17
    ErrorCorrectionLevel.H -> 21
}

internal fun ErrorCorrectionLevel.toEncodingLevel() = when (this) {
    ErrorCorrectionLevel.L -> f_2.L
    ErrorCorrectionLevel.M -> f_2.M
    ErrorCorrectionLevel.Q -> f_2.Q
    ErrorCorrectionLevel.H -> f_2.H
}
