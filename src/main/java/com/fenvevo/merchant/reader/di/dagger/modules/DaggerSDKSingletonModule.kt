package com.fenvevo.merchant.reader.di.dagger.modules

import android.content.Context

import com.fenvevo.base.common.config.BuildConfiguration
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.helpers.IdentityModelUserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import ka.c_2
import ka.d_2
import ka.e_2

import okhttp3.OkHttpClient

@Module
interface DaggerSDKSingletonModule {

    companion object {

        @Provides
        @Singleton
        fun provideBuildConfiguration(): BuildConfiguration {
            return BuildConfiguration(
                "com.fenvevo.merchant.reader",
                false,
                false,
                "production",
                true,
                false,
            )
        }

        @Provides
        @Singleton
        fun provideImageLoader(
            context: Context,
            okHttpClient: OkHttpClient,
        ): d_2 {
            // The instance comes from d_2.h(), not from Dagger. When j() returns true, it is
            // returned without building or applying a new configuration.
            val imageLoader = d_2.h()

            // Already configured: reuse it as is
            if (imageLoader.j()) {
                return imageLoader
            }

            val displayOptions = c_2.b_2()
                .u(true)
                .v(true)
                .t()
            // The configuration combines the context, the display options above, and an
            // OkHttpImageDownloader built on the injected okHttpClient.
            val config = e_2.b_2(context)
                .u(displayOptions)
                .x(OkHttpImageDownloader(context, okHttpClient))
                .t()
            imageLoader.i(config)

            return imageLoader
        }

        @Provides
        @Singleton
        fun provideUserDetailsProvider(identityModel: IdentityModel): UserDetailsProvider {
            // This is backed by IdentityModel, so user details follow whatever that model holds.
            return IdentityModelUserDetailsProvider(identityModel)
        }
    }
}
