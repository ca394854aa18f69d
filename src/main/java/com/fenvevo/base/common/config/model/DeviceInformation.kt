/*
 * create fills in the identity from the app's own package info and the platform Build constants;
 * the device id comes from the caller.
 */
package com.fenvevo.base.common.config.model

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

/**
 * The device and app identity sent with reader requests and observability events.
 */
data class DeviceInformation(
    val deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val deviceName: String,
    val systemName: String,
    val systemVersion: String,
    val preferredAbi: String?,
    val appVersionName: String,
    val appVersionCode: Int,
    val bundleIdentifier: String,
) {
    companion object {
        private const val SYSTEM_NAME = "Android"

        fun create(context: Context, deviceUUID: String): DeviceInformation {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // deviceName and systemName both get SYSTEM_NAME. A null versionName becomes an empty
            // string, and preferredAbi is null when no ABI is listed. toInt keeps only the low 32
            // bits of the long version code, so a versionCodeMajor of 1 with a versionCode of 42
            // gives 42.
            return DeviceInformation(
                deviceId = deviceUUID,
                deviceModel = Build.MODEL,
                deviceManufacturer = Build.MANUFACTURER,
                deviceName = SYSTEM_NAME,
                systemName = SYSTEM_NAME,
                systemVersion = Build.VERSION.RELEASE,
                preferredAbi = Build.SUPPORTED_ABIS.firstOrNull(),
                appVersionName = packageInfo.versionName.orEmpty(),
                appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
                bundleIdentifier = context.packageName,
            )
        }
    }
}
