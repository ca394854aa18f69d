package app.payment.state

/**
 * The card reader built into a payment terminal with a pinpad (the Mirivo Touch); it exists only
 * where the device declares the pinpad feature.
 */
internal class PinpadReaderInfo(isAvailable: Boolean) : ReaderInfo {
    private val available = isAvailable

    override val name: String = "Mirivo Touch"

    override val tag: String = "MirivoTouchV1"

    override fun isAvailable(): Boolean = available
}
