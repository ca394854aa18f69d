package image.decode

import android.graphics.Bitmap

/**
 * Turns options of any kind into a bitmap, choosing how from the options' type; null means no
 * result.
 */
interface ImageDecoder {
    fun decode(options: DecodeOptions): Bitmap?
}
