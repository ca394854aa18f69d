/*
 * Provides a single app-wide DeviceInformation built from the application context and the device
 * UUID held by IdentityModel.
 */
package com.fenvevo.merchant.reader.di.hilt

import android.content.Context

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltReaderMobileDeviceModule {

    companion object {
        @Provides
        @Singleton
        fun provideDeviceInformation(
            @ApplicationContext context: Context,
            identityModel: IdentityModel,
        ): DeviceInformation = DeviceInformation.create(
            context = context,
            deviceUUID = identityModel.deviceUUID.toString(),
        )
    }
}
