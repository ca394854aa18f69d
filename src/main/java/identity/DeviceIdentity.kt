package identity

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Names this device for the payment backend. The name the user gave the device wins; without
 * one, the maker and model are used.
 */
class DeviceIdentity private constructor() {

    fun forContext(context: Context): ContextIdentity = ContextIdentity(context.applicationContext ?: context)

    class ContextIdentity internal constructor(private val context: Context) {
        fun deviceName(): String {
            val given = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            if (!given.isNullOrBlank()) return given
            return "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        }
    }

    companion object {
        private val instance = DeviceIdentity()

        @JvmStatic
        fun getInstance(): DeviceIdentity = instance
    }
}
