package qrcode.render

import android.graphics.Canvas
import android.graphics.RectF
import androidx.annotation.ColorInt
import app.qrcode.isInFinderPattern
import com.google.zxing.qrcode.encoder.ByteMatrix

/**
 * Defines an abstract class for generating body pattern of QR Code.
 * This class provides a base for implementing specific body pattern generators.
 */
abstract class BodyPatternGenerator {
    /**
     * Draws every dark module outside the finder patterns and outside clipRect, each at quietZone
     * plus its index times size. Subclasses only shape a single module.
     */
    fun drawModules(
        matrix: ByteMatrix,
        size: Float,
        quietZone: Float,
        @ColorInt colorCode: Int,
        scaleFactor: Float,
        @ColorInt colorBackground: Int,
        clipRect: RectF,
        canvas: Canvas
    ) {
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                // Non-zero bytes are dark modules. Finder areas are left to the finder generators.
                if (matrix[x, y] != 0.toByte() && !isInFinderPattern(y, x, matrix.width)) {
                    val areaRectF = RectF(
                        x * size + quietZone,
                        y * size + quietZone,
                        ((x + 1) * size) + quietZone,
                        ((y + 1) * size) + quietZone
                    )
                    // Modules covered by the clip area (e.g. the logo) are skipped
                    if (!areaRectF.intersect(clipRect)) {
                        drawModule(y, x, size, quietZone, colorBackground, colorCode, scaleFactor, canvas)
                    }
                }
            }
        }
    }

    abstract fun drawModule(
        row: Int,
        col: Int,
        size: Float,
        quietZone: Float,
        @ColorInt colorBackground: Int,
        @ColorInt colorCode: Int,
        scaleFactor: Float,
        canvas: Canvas
    )
}
