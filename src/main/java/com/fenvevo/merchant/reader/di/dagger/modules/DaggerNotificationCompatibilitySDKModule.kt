/*
 * Binds NotificationPermissionSDK as the implementation of NotificationPermissionCompatibility, so
 * any graph installing this module injects the SDK variant wherever the interface is requested.
 */
package com.fenvevo.merchant.reader.di.dagger.modules

import com.fenvevo.base.common.permission.NotificationPermissionCompatibility
import com.fenvevo.merchant.reader.platform.NotificationPermissionSDK

import dagger.Binds
import dagger.Module

@Module
interface DaggerNotificationCompatibilitySDKModule {
    @Binds
    fun bindManifestPermission(
        manifestPermissionSDK: NotificationPermissionSDK,
    ): NotificationPermissionCompatibility
}
