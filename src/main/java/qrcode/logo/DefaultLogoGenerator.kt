package qrcode.logo

import android.graphics.Canvas
import android.graphics.RectF
import qrcode.render.LogoGenerator
import qrcode.render.QrCodeRenderOptions

/**
 * Draws the logo bitmap in the middle of the code, scaled by the logo's scale factor. The area
 * returned is the logo's, so no body module is drawn under it.
 */
class DefaultLogoGenerator : LogoGenerator {
    override fun drawLogo(
        options: QrCodeRenderOptions,
        size: Float,
        matrixWidth: Int,
        quietZone: Float,
        canvas: Canvas
    ): RectF? {
        val logo = options.logoConfig ?: return null
        val logoWidth = logo.bitmap.width * logo.scaleFactor
        val logoHeight = logo.bitmap.height * logo.scaleFactor
        val centre = quietZone + matrixWidth * size / 2
        val area = RectF(
            centre - logoWidth / 2,
            centre - logoHeight / 2,
            centre + logoWidth / 2,
            centre + logoHeight / 2
        )
        canvas.drawBitmap(logo.bitmap, null, area, null)
        return area
    }
}
