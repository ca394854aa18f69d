/*
 * Turns a drawable into a repeating pattern: the tile is painted once into a bitmap at
 * construction, that bitmap becomes the paint's shader, and draw fills the bounds with one
 * rectangle.
 */
package app.cardreader.flow

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Repeats [tile], drawn at its intrinsic size, across the whole bounds with [tileMode] in both
 * directions.
 */
internal class TiledBackgroundDrawable(
    private val tile: Drawable,
    private val tileMode: Shader.TileMode
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // A tile with no intrinsic size reports -1, and createBitmap rejects a width or height
        // below 1, so such a tile yields a 1x1 bitmap.
        val width = tile.intrinsicWidth.coerceAtLeast(1)
        val height = tile.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        tile.setBounds(0, 0, width, height)
        tile.draw(Canvas(bitmap))
        paint.shader = BitmapShader(bitmap, tileMode, tileMode)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        // Redraws so the new alpha shows.
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
