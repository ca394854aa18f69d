package qrcode.render

/**
 * The error correction level of the generated QR code.
 */
enum class ErrorCorrectionLevel {
    /**
     * Listed from lowest to highest recovery; decode retries at H.
     */
    L, M, Q, H
}
