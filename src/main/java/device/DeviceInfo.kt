/*
 * Extends SystemInfo with app and install identity; the empty Instance companion is the receiver
 * for the createDeviceInfo factory.
 */
package device

interface DeviceInfo : SystemInfo {
    fun getDeviceId(): String
    fun getUserAgent(): String
    fun getLocaleCode(): String
    fun getAppId(): String
    fun getSdkVersion(): String
    fun getAppVersion(): String
    fun getSdkVersionCode(): Int

    companion object Instance
}
