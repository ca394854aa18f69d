package qrcode.render

import android.graphics.Bitmap
import qrcode.logo.DefaultLogoGenerator

/**
 * Configuration for drawing logo in QR codes by [QrCodeGenerator]
 */
data class LogoConfig(
    /**
     * The generator responsible for drawing logo.
     */
    val generator: LogoGenerator = DefaultLogoGenerator(),

    /**
     * The bitmap that is used as logo.
     */
    val bitmap: Bitmap,

    /**
     * The scale factor of the logo.
     */
    val scaleFactor: Float = 1.0f,
)
