package qrcode.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import app.qrcode.decodesTo
import app.qrcode.toEncodingLevel
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel as ZxingErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import image.decode.BitmapDecoder

/**
 * Generates QR codes as bitmaps.
 */
class QrCodeGenerator : BitmapDecoder<QrCodeRenderOptions> {
    companion object {
        /**
         * Accepted range for BodyPatternConfig.scaleFactor, endpoints included; validateOptions
         * rejects anything outside it.
         */
        private val patternScaleRange = 0.7f..1.0f
    }

    /**
     * Returns a byte matrix for the input QR code data.
     * Could be null if encoding the data fails.
     *
     * @param data The input data to encode into a QR code.
     * @param errorCorrectionLevel The level of error correction for the QR code.
     * @return ByteMatrix for encoded QR code.
     */
    private fun encode(data: String, errorCorrectionLevel: ZxingErrorCorrectionLevel): ByteMatrix? {
        return try {
            // The matrix carries no border; the quiet zone is added when drawing.
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to errorCorrectionLevel,
                EncodeHintType.MARGIN to 0
            )
            Encoder.encode(data, errorCorrectionLevel, hints).matrix
        } catch (e: WriterException) {
            // A value that cannot be encoded is logged and turned into null, so decode returns
            // null.
            Log.e("QrCodeGenerator", "$data could not be encode to QR code")
            null
        }
    }

    private fun validateOptions(options: QrCodeRenderOptions) {
        // Equal colours would make dark modules indistinguishable from the background.
        if (options.colorBackground == options.colorCode) {
            throw IllegalStateException("colorBackground and colorCode cannot be same")
        }

        if (options.bodyPatternConfig.scaleFactor !in patternScaleRange) {
            throw IllegalStateException("Pattern scale should in range of $patternScaleRange")
        }
    }

    /**
     * Generates a QR code. Returns null if the value cannot be encoded.
     */
    override fun decode(options: QrCodeRenderOptions): Bitmap? {
        // Invalid options throw IllegalStateException before any encoding is tried.
        validateOptions(options)
        val data = options.value
        val errorCorrectionLevel = options.errorCorrectionLevel.toEncodingLevel()
        val matrix = encode(data, errorCorrectionLevel) ?: return null

        // Calculate module size
        val moduleSize = options.width / matrix.width.toFloat()

        // Define quietZone
        val quietZone = 2 * moduleSize

        // Adjust moduleSize to fit the bitmap size
        val adjustedModuleSize = (options.width - 2 * quietZone) / matrix.width.toFloat()

        // Example: width 290 with a 29-module matrix gives moduleSize 10, quietZone 20 and
        // adjustedModuleSize (290 - 40) / 29 ≈ 8.62. Only width is used, so a taller height leaves
        // unused space below.
        var firstRenderedBitmap = renderBitmap(
            options, matrix, adjustedModuleSize, quietZone
        )

        // Styling and a logo can hide modules, so the image is checked by decoding it. The retry
        // runs at H, which is never retried, so recursion stops after one level.
        return if (options.errorCorrectionLevel != ErrorCorrectionLevel.H
            && !firstRenderedBitmap.decodesTo(options.value)
        ) {
            // If the rendered bitmap cannot be decoded back to the value,
            // re-render it with maximum error correction.
            decode(options.copy(
                errorCorrectionLevel = ErrorCorrectionLevel.H)
            ) ?: return null
        } else {
            firstRenderedBitmap
        }
    }

    /**
     * Renders bitmap of QR code with the provided configuration options
     */
    private fun renderBitmap(
        options: QrCodeRenderOptions,
        matrix: ByteMatrix,
        adjustedModuleSize: Float,
        quietZone: Float
    ): Bitmap {
        val paint = Paint().apply {
            color = options.colorBackground
            style = Paint.Style.FILL
        }

        var bitmap = Bitmap.createBitmap(options.width, options.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(options.colorBackground)
        canvas.drawRect(
            0f,
            0f,
            options.width.toFloat(),
            options.height.toFloat(),
            paint
        )
        // The logo is drawn first. The area it returns is excluded from body modules, while a
        // missing logo or a null area gives an empty RectF that excludes nothing.
        val bounds = options.logoConfig?.let {
            options.logoConfig.generator.drawLogo(
                options,
                adjustedModuleSize,
                matrix.width,
                quietZone,
                canvas
            )
        } ?: RectF()
        // The frame is drawn before the inner finder body, so the body layer lies on top.
        options.finderFrameConfig.generator.draw(
            matrix,
            adjustedModuleSize,
            quietZone,
            options.colorBackground,
            options.finderFrameConfig.color,
            canvas
        )
        options.finderBodyConfig.generator.draw(
            matrix,
            adjustedModuleSize,
            quietZone,
            options.colorBackground,
            options.finderBodyConfig.color,
            canvas
        )
        // Body modules are drawn last and skip the finder areas and the logo bounds.
        with(options.bodyPatternConfig) {
            generator.drawModules(
                matrix,
                adjustedModuleSize,
                quietZone,
                color,
                scaleFactor,
                options.colorBackground,
                bounds,
                canvas
            )
        }
        return bitmap
    }
}
