/*
 * Renders a QR code for a payload at a given pixel width, in the code and background colors from
 * resources. The logo drawable is rasterized and passed in as LogoConfig. recycleLogo frees the
 * held logo bitmap.
 */
package app.result

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import image.decode.DispatchingBitmapDecoder
import qrc.R
import qrcode.render.LogoConfig
import qrcode.render.QrCodeRenderOptions

abstract class QrCodeRenderer(
    private val context: Context,
    @param:DrawableRes private val logoRes: Int
) {
    private var logoBitmap: Bitmap? = null
    private val writer = DispatchingBitmapDecoder()

    /**
     * Returns the result of writer.decode for the options, or null when the logo drawable can't be
     * loaded. When logoBitmap is non-null, that bitmap is returned instead of a rendering.
     */
    fun renderQrCode(payload: String, sizeInPixels: Int) = logoBitmap ?: run {
        val logoSize = context.resources.getDimensionPixelSize(R.dimen.logo_size)
        val drawable = ResourcesCompat.getDrawable(context.resources, logoRes, null)
        // The logo is rasterized at the logo_size dimension, unless it is already a
        // BitmapDrawable, which keeps its own size.
        drawable?.toBitmap(logoSize)?.run {
            writer.decode(
                QrCodeRenderOptions(
                    value = payload,
                    width = sizeInPixels,
                    colorCode = ContextCompat.getColor(context, R.color.yellow),
                    colorBackground = ContextCompat.getColor(context, R.color.platformColor),
                    logoConfig = LogoConfig(bitmap = this)
                )
            )
        }
    }

    fun recycleLogo() {
        // After recycling, the bitmap can't be drawn again, so the reference is cleared too.
        logoBitmap?.recycle()
        logoBitmap = null
    }

}
