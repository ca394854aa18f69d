/*
 * Paints the three QR finder-pattern frames onto a canvas with rounded outer corners. Every
 * coordinate is a module count multiplied by size, plus quietZone. Each corner is built from four
 * straight bars and a code-coloured quarter-circle wedge at its outer corner, then a
 * background-coloured circle that hollows the wedge into a ring. The paint colour is reset to
 * colorCode before the next corner starts. No inner square is painted.
 */
package qrcode.render2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.google.zxing.qrcode.encoder.ByteMatrix as QrMatrix
import qrcode.render.FinderPatternGenerator

internal class QrCanvasRenderer() : FinderPatternGenerator {

    override fun draw(
        matrix: QrMatrix,
        size: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas
    ) {
        canvas.apply {
            val paint = Paint().apply {
                color = colorCode
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            // m shifts every coordinate past the quiet zone. f0 and f1 are the 6-module and
            // 7-module offsets, so with size 10 and quietZone 4 they come to 64 and 74.
            val m = quietZone
            val s = m + 0f
            val f0 = size * 6 + m
            val f1 = size * 7 + m

            // Top-left corner.
            drawRect(RectF(s, f0, f1, f1), paint)
            drawRect(RectF(f0, s, f1, f1), paint)
            // The left and top bars start at 2.3 modules. The wedge's straight edges lie at 2.5,
            // so the bars overlap the wedge by 0.2 module and leave no gap between bar and arc.
            drawRect(RectF(s, size * 2 + size * .3f + m, size + m, size * 6.3f + m), paint)
            drawRect(RectF(size * 2 + size * .3f + m, s, f1, size + m), paint)

            // A wedge of radius 2.5 modules centred at 2.5,2.5. It starts at 180 degrees and
            // sweeps 90 degrees clockwise, so it fills the upper-left quarter.
            drawArc(RectF(s, s, size * 5 + m, size * 5 + m), 180f, 90f, true, paint)

            paint.color = colorBackground
            // A circle of radius 1.5 on the same centre clears the inside of the wedge and leaves
            // a ring one module thick. It must be drawn after the wedge.
            drawArc(RectF(size + m, size + m, size * 4 + m, size * 4 + m), 0f, 360f, true, paint)

            paint.color = colorCode

            // Top-right corner.
            drawRect(
                RectF(
                    (matrix.width - 7) * size + m,
                    f0,
                    (matrix.width) * size + m,
                    f1
                ),
                paint
            )
            // The left bar of this corner. With a 21-module matrix, size 10 and quietZone 4, it
            // spans x from 144 to 154.
            drawRect(
                RectF(
                    (matrix.width - 7) * size + m,
                    s,
                    (matrix.width - 6) * size + m,
                    f1
                ),
                paint
            )
            // matrix.width is in modules; this right edge spans the last column.
            drawRect(
                RectF(
                    ((matrix.width - 1) * size) + m,
                    size * 2.3f + m,
                    (matrix.width) * size + m,
                    size * 6 + size * .3f + m,
                ), paint
            )
            drawRect(
                RectF(
                    (matrix.width - 7) * size + m,
                    s,
                    (matrix.width - 2.3f) * size + m,
                    size + m
                ),
                paint
            )

            // A negative sweep from 0 degrees runs counter-clockwise up to the top, which gives
            // the upper-right quarter.
            drawArc(
                RectF((matrix.width - 5) * size + m, s, matrix.width.toFloat() * size + m, (5) * size + m),
                0f, -90f, true, paint
            )

            paint.color = colorBackground
            drawArc(
                RectF((matrix.width - 4) * size + m, size + m, (matrix.width - 1) * size + m, 4 * size + m),
                0f,
                360f,
                true,
                paint
            )

            paint.color = colorCode

            // Bottom-left corner.
            drawRect(
                RectF(
                    s,
                    (matrix.height - 7) * size + m,
                    f1,
                    (matrix.height - 6) * size + m
                ),
                paint
            )
            drawRect(
                RectF(
                    f0,
                    (matrix.height - 7) * size + m,
                    f1,
                    matrix.height * size + m
                ),
                paint
            )
            drawRect(
                RectF(
                    s,
                    (matrix.height - 7) * size + size * .3f + m,
                    size + m,
                    (matrix.height - 2.3f) * size + m
                ),
                paint
            )
            drawRect(
                RectF(
                    size * 2.3f + m,
                    (matrix.height - 1) * size + m,
                    size * 6.3f + m,
                    matrix.height * size + m,
                ), paint
            )

            // Sweeping -90 degrees from 180 fills the lower-left quarter. No bottom-right corner
            // is drawn, matching the three finder patterns of a QR code.
            drawArc(
                RectF(s, (matrix.height - 5) * size + m, size * 5 + m, matrix.height.toFloat() * size + m),
                180f, -90f, true, paint
            )

            paint.color = colorBackground
            drawArc(
                RectF(size + m, (matrix.height - 4) * size + m, 4 * size + m, (matrix.height - 1) * size + m),
                0f,
                360f,
                true,
                paint
            )
        }
    }
}
