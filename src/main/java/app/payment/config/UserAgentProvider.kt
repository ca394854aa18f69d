package app.payment.config

import device.DeviceInfo
import device.SystemInfo
import json.JsonObject2

/**
 * User agent built from application and platform info
 */
interface UserAgentProvider {

    /**
     * Returns the default implementation, built from the app info and platform info.
     */
    companion object UserAgentProviderFactory {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
        ): UserAgentProvider =
            UserAgentProviderImpl(
                appInfo,
                platformInfo
            )
    }

    fun build(): String
}

/**
 * Describes the app and the phone as a JSON object: app id and versions, locale, Android API level
 * and the device's maker and model. Values the platform does not know are left out.
 */
internal class UserAgentProviderImpl(
    private val appInfo: DeviceInfo,
    private val platformInfo: SystemInfo,
) : UserAgentProvider {

    override fun build(): String {
        val json = JsonObject2()
        json.put("app_id", appInfo.getAppId())
        json.put("app_version", appInfo.getAppVersion())
        json.put("sdk_version", appInfo.getSdkVersion())
        json.put("sdk_version_code", appInfo.getSdkVersionCode())
        json.put("locale", appInfo.getLocaleCode())
        json.put("platform", "android")
        json.put("platform_version", platformInfo.getApiLevel())
        platformInfo.getManufacturer()?.let { json.put("manufacturer", it) }
        platformInfo.getModel()?.let { json.put("model", it) }
        return json.toString()
    }
}
