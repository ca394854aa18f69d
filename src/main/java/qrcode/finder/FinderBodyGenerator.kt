package qrcode.finder

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.google.zxing.qrcode.encoder.ByteMatrix
import qrcode.render.FinderPatternGenerator

/**
 * Draws the inner 3x3 square of each of the three finder patterns (modules 2 to 4 of the 7x7
 * pattern); the frame around it is drawn by the frame generator.
 */
class FinderBodyGenerator : FinderPatternGenerator {
    override fun draw(
        matrix: ByteMatrix,
        size: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas
    ) {
        val paint = Paint().apply {
            color = colorCode
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val far = matrix.width - 7
        // Top-left, top-right and bottom-left pattern origins, in modules.
        for ((col, row) in listOf(0 to 0, far to 0, 0 to matrix.height - 7)) {
            canvas.drawRect(
                RectF(
                    (col + 2) * size + quietZone,
                    (row + 2) * size + quietZone,
                    (col + 5) * size + quietZone,
                    (row + 5) * size + quietZone
                ),
                paint
            )
        }
    }
}
