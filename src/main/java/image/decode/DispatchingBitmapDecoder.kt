/*
 * Picks a decoder from the runtime type of the options and delegates to it; unrecognized options
 * give null.
 */
package image.decode

import android.graphics.Bitmap
import image.plain.PlainBitmapDecoder
import image.plain.PlainDecodeOptions
import qrcode.render.QrCodeGenerator
import qrcode.render.QrCodeRenderOptions

class DispatchingBitmapDecoder : ImageDecoder {
    override fun decode(options: DecodeOptions): Bitmap? {
        // The unchecked cast holds because each branch is taken only for options of the matching
        // type.
        val decoder: BitmapDecoder<DecodeOptions> =
            when (options) {
                is PlainDecodeOptions-> PlainBitmapDecoder()
                is QrCodeRenderOptions-> QrCodeGenerator()
                else -> return null
            }
                    as  BitmapDecoder<DecodeOptions>

        return decoder.decode(options)
    }
}
