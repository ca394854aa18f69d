/*
 * Supplies the default Services, building each one on first access and reusing it after that.
 * Lazy's default mode synchronizes that first build across threads. BuildInfoImpl reads
 * android.os.Build on each property access and the default JVM locale on each localeProvider call.
 */
package device

import android.os.Build

class LazyServices : Services {
    override val clock: Clock by lazy { ClockImpl() }
    override val systemInfo: SystemInfo by lazy { BuildSystemInfo(BuildInfoImpl()) }
    override val bluetooth: BluetoothAccess by lazy { DefaultBluetoothAccess() }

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
