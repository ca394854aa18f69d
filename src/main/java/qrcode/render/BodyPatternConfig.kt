package qrcode.render

import android.graphics.Color
import androidx.annotation.ColorInt
import app.qr.render.CircleDotRenderer

/**
 * Configuration for rendering body patterns in QR codes by [QrCodeGenerator]
 */
data class BodyPatternConfig(
    /**
     * The generator responsible for drawing body patterns. By default, it's [CircleDotRenderer].
     */
    val generator: BodyPatternGenerator = CircleDotRenderer(),

    /**
     * Factor determining the scaling of body pattern. Should fall within the range of 0.7 to 1.0
     */
    val scaleFactor: Float = 0.8f,

    /**
     * Color of the body pattern. By default, it's black
     */
    @ColorInt
    val color: Int = Color.BLACK
)
