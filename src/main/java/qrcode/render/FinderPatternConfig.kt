package qrcode.render

import android.graphics.Color
import androidx.annotation.ColorInt
import qrcode.render2.QrCanvasRenderer

/**
 * Generator and colour for one finder layer; used for both the frame and the inner body.
 */
data class FinderPatternConfig(
    /**
     * The generator responsible for drawing finder patterns. By default, it's [QrCanvasRenderer].
     */
    val generator: FinderPatternGenerator = QrCanvasRenderer(),

    /**
     * Color of the Finder pattern. By default, it's black
     */
    @ColorInt
    val color: Int = Color.BLACK
)
