package qrcode.render

import android.graphics.Color
import androidx.annotation.ColorInt
import image.decode.DecodeOptions
import qrcode.finder.FinderBodyGenerator

/**
 * Everything decode needs for one QR code. Module size comes from width alone, and height only
 * sizes the bitmap. Colours must differ and the body scale factor must lie in 0.7..1.0, or decode
 * throws IllegalStateException.
 */
data class QrCodeRenderOptions(
    /**
     *  Data that need to be encoded in QR code.
     */
    val value: String,

    /**
     * The width (in pixels) of the QR code.
     */
    val width: Int,

    /**
     * The height (in pixels) of the QR code.
     * If this is not explicitly set by developer, this will automatically be initialized with [width].
     */
    val height: Int = width,

    /**
     * The error correction level of the generated QR code.
     */
    val errorCorrectionLevel: ErrorCorrectionLevel = ErrorCorrectionLevel.M,

    /**
     * Color for QR code body.
     */
    @ColorInt val colorCode: Int = Color.BLACK,

    /**
     * Color of the background.
     */
    @ColorInt val colorBackground: Int = Color.WHITE,

    /**
     * Configuration for the body pattern of QR code.
     */
    val bodyPatternConfig: BodyPatternConfig = BodyPatternConfig(),

    /**
     * Configuration for Finder Pattern of QR code.
     */
    val finderFrameConfig: FinderPatternConfig = FinderPatternConfig(),

    /**
     * Configuration for the inner part of the Finder Pattern, drawn after [finderFrameConfig].
     */
    val finderBodyConfig: FinderPatternConfig = FinderPatternConfig(FinderBodyGenerator()),

    /**
     * Configuration related to logo, you can configure own logo with this.
     */
    val logoConfig: LogoConfig? = null,
) : DecodeOptions
