/*
 * Builds a ClientInfo from Build fields, the resources, the package manager and secure settings.
 * Values the platform may leave null become empty strings.
 */
package com.zalsavel.android.auth

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.zalsavel.android.auth.dto.ClientInfo
import java.util.Locale

/**
 * Describes this device and app to the backend.
 */
internal class ClientDataProvider(private val context: Context, private val appLocale: Locale) {

    /**
     * deviceIdiom splits at 600dp of smallest width: a smallestScreenWidthDp of 600 gives TABLET,
     * and 599 gives PHONE. A failed package lookup leaves appVersion empty.
     */
    @SuppressLint("HardwareIds")
    fun getClientInfo(): ClientInfo = ClientInfo(
        deviceName = Build.MANUFACTURER.orEmpty(),
        deviceModel = Build.MODEL.orEmpty(),
        devicePlatform = "ANDROID",
        deviceLocale = Locale.getDefault().toString(),
        deviceIdiom = if (context.resources.configuration.smallestScreenWidthDp >= 600) "TABLET" else "PHONE",
        osVersion = Build.VERSION.RELEASE.orEmpty(),
        appVersion = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty(),
        appLanguage = appLocale.language,
        uniqueDeviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
    )
}
