/*
 * Describes the device and OS: API level, model strings, locale and a check against a Version
 * code.
 */
package device

interface SystemInfo {
    fun getApiLevel(): String
    fun getDeviceDescription(): String?
    fun isAtLeast(version: Version): Boolean

    fun getModel(): String?
    fun getManufacturer(): String?
    fun getProductDevice(): String?
    fun getLocaleString(): String
}
