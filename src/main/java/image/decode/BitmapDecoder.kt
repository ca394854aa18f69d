/*
 * Contract for turning a typed options object into a bitmap, or null.
 */
package image.decode

import android.graphics.Bitmap

interface BitmapDecoder<T : DecodeOptions> {
    fun decode(options: T): Bitmap?
}
