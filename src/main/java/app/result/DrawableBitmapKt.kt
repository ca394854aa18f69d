/*
 * Converts a drawable to a bitmap. A BitmapDrawable returns its own bitmap at its own dimensions,
 * and size is ignored. Any other drawable gets its bounds reset and is drawn into a new square
 * size-by-size ARGB_8888 bitmap.
 */
package app.result

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(size: Int): Bitmap? {
    if (this is BitmapDrawable) {
        return bitmap
    }

    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    setBounds(0, 0, canvas.width, canvas.height)

    draw(canvas)

    return bitmap
}
