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
