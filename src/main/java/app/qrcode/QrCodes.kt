/*
 * QR code helpers: finding finder-pattern modules, checking with ZXing that a bitmap decodes to
 * given text, and mapping this module's error-correction levels.
 */
package app.qrcode

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import android.graphics.Bitmap
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel as EncodingLevel
import com.google.zxing.common.HybridBinarizer
import qrcode.render.ErrorCorrectionLevel

/**
 * && binds before ||, so this covers three 7x7 corners; with size 21, (3, 16) is inside while (16,
 * 16) is not.
 */
internal fun isInFinderPattern(x: Int, y: Int, size: Int): Boolean =
    x < 7 && (y < 7 || y > size - 8) || x > size - 8 && y < 7

internal fun Bitmap.decodesTo(content: String): Boolean =
    try {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        val qrSource = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        // Any exception, including failing to find a code, returns false, as does decoded text
        // that differs.
        MultiFormatReader().decode(qrSource).text == content
    } catch (e: Exception) {
        false
    }

internal fun ErrorCorrectionLevel.getCapacity() = when (this) {
    ErrorCorrectionLevel.L -> 5
    ErrorCorrectionLevel.M -> 12
    ErrorCorrectionLevel.Q -> 17
    ErrorCorrectionLevel.H -> 21
}

internal fun ErrorCorrectionLevel.toEncodingLevel() = when (this) {
    ErrorCorrectionLevel.L -> EncodingLevel.L
    ErrorCorrectionLevel.M -> EncodingLevel.M
    ErrorCorrectionLevel.Q -> EncodingLevel.Q
    ErrorCorrectionLevel.H -> EncodingLevel.H
}
