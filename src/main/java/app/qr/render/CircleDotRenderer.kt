/*
 * Draws each QR module as an anti-aliased filled circle centred in its square cell, with the whole
 * grid shifted by the quiet zone. A new Paint is made for every module.
 */
package app.qr.render

import android.graphics.Canvas
import android.graphics.Paint
import qrcode.render.BodyPatternGenerator

internal class CircleDotRenderer : BodyPatternGenerator() {

    override fun drawModule(
        row: Int,
        col: Int,
        size: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        scaleFactor: Float,
        canvas: Canvas
    ) {
        val dotSize = size

        val paint = Paint()
        paint.color = colorCode
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        val originX = col * dotSize
        val originY = row * dotSize
        val xPos = originX + dotSize / 2 + quietZone
        val yPos = originY + dotSize / 2 + quietZone
        // scaleFactor sets the diameter as a fraction of the cell. For example, size 10 and scale
        // 0.8 give radius 4, and with quiet zone 5 the cell at row 2, col 3 is centred at (40,
        // 30).
        val radius = dotSize * scaleFactor/2

        canvas.drawCircle(xPos, yPos, radius, paint)
    }
}
