package app.payment.config

import device.DeviceInfo
import device.SystemInfo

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
