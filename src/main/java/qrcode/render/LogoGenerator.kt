package qrcode.render

import android.graphics.Canvas
import android.graphics.RectF

/**
 * The returned area is kept free of body modules. Returning null leaves every body module drawn.
 */
interface LogoGenerator {
    /**
     * Draw the logo on the canvas.
     *
     * @param options The render options of the QR code.
     * @param size The size of the individual modules (squares) of the QR code.
     * @param matrixWidth The width of matrix of the QR code.
     * @param quietZone The size of the quiet zone around the QR code.
     * @param canvas The canvas to draw on
     * @return the draw area of logo, if not, return null
     */
    fun drawLogo(
        options: QrCodeRenderOptions,
        size: Float,
        matrixWidth: Int,
        quietZone: Float,
        canvas: Canvas
    ): RectF?
}
