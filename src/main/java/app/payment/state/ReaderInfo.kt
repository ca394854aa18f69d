package app.payment.state

import android.content.Context

internal interface ReaderInfo {
    val name: String
    val tag: String
    fun isAvailable(): Boolean

    class Factory private constructor() {
        /**
         * Availability depends only on whether the device declares the pinpad system feature.
         */
        fun create(context: Context): ReaderInfo = PinpadReaderInfo(
            isAvailable = context.packageManager.hasSystemFeature("vendor.mirivo.pinpad")
        )

        companion object {
            val instance = Factory()
        }
    }

    companion object {
        val factory: Factory get() = Factory.instance
    }
}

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
