package image.plain

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import image.decode.BitmapDecoder

/**
 * Decodes an encoded image; null when the bytes are no image the platform reads.
 */
class PlainBitmapDecoder : BitmapDecoder<PlainDecodeOptions> {
    override fun decode(options: PlainDecodeOptions): Bitmap? =
        BitmapFactory.decodeByteArray(options.data, 0, options.data.size)
}
