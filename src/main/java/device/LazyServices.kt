package device

import android.os.Build

/**
 * Each service is built on first use and then reused; lazy is synchronized by default, so
 * concurrent first calls still build one instance.
 */
class LazyServices : Services {
    private val clock: Clock by lazy { ClockImpl() }
    private val systemInfo: SystemInfo by lazy { BuildSystemInfo(BuildInfoImpl()) }
    private val bluetooth: BluetoothAccess by lazy { DefaultBluetoothAccess() }

    override fun getSystemInfo(): SystemInfo = systemInfo
    override fun getClock(): Clock = clock
    override fun getBluetooth(): BluetoothAccess = bluetooth

    /**
     * Getters read the Build fields on every access and cache nothing.
     */
    private class BuildInfoImpl : BuildInfo {
        override val sdkInt: Int get() = Build.VERSION.SDK_INT
        override val device: String get() = Build.DEVICE
        override val model: String get() = Build.MODEL
        override val manufacturer: String get() = Build.MANUFACTURER
        override val brand: String get() = Build.BRAND
        override val product: String get() = Build.PRODUCT
        override val localeProvider: () -> String get() = { java.util.Locale.getDefault().toString() }
    }
}
