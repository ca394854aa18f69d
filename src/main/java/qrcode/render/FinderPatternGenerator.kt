package qrcode.render

import android.graphics.Canvas
import androidx.annotation.ColorInt
import com.google.zxing.qrcode.encoder.ByteMatrix

/**
 * Interface for generating custom Finder patterns. You can implement this
 * interface to create your own unique Finder pattern shapes for the
 * QR code.
 */
interface FinderPatternGenerator {

    /**
     * Draws the Finder pattern on the canvas.
     *
     * @param matrix            encoded Data matrix
     * @param size              size of a single module.
     * @param quietZone         quiet zone for the QR.
     * @param colorBackground   color of the QR code background
     * @param colorCode         color code of QR code
     * @param canvas            canvas to draw on
     */
    fun draw(
        matrix: ByteMatrix,
        size: Float,
        quietZone: Float,
        @ColorInt colorBackground: Int,
        @ColorInt colorCode: Int,
        canvas: Canvas
    )

}
