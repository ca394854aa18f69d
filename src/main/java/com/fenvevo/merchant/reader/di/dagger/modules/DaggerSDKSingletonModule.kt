/*
 * Supplies singleton bindings for SDK mode: a fixed BuildConfiguration, a process-wide
 * ImageLoader, and a UserDetailsProvider backed by IdentityModel. The providers sit in a companion
 * object so the module can stay an interface. Whatever component installs it must also bind
 * Context, OkHttpClient and IdentityModel.
 */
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

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

import okhttp3.OkHttpClient

@Module
interface DaggerSDKSingletonModule {

    companion object {

        @Provides
        @Singleton
        fun provideBuildConfiguration(): BuildConfiguration {
            // The values are hardcoded, so SDK mode always reports this package name and the
            // production environment string whatever the build type. Each boolean's meaning
            // follows BuildConfiguration's parameter order.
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
        ): ImageLoader {
            // The instance comes from ImageLoader.getInstance(), not from Dagger. When isInited()
            // returns true, it is returned without building or applying a new configuration.
            val imageLoader = ImageLoader.getInstance()

            // Already configured: reuse it as is
            if (imageLoader.isInited()) {
                return imageLoader
            }

            // Memory and disk caching become the default for every display call that passes no
            // options of its own.
            val displayOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()
            val config = ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(OkHttpImageDownloader(context, okHttpClient))
                .build()
            // @Singleton limits this to one call per component, but another component or another
            // caller of getInstance may have initialised the loader first, in which case the
            // earlier branch returns it unchanged.
            imageLoader.init(config)

            return imageLoader
        }

        @Provides
        @Singleton
        fun provideUserDetailsProvider(identityModel: IdentityModel): UserDetailsProvider {
            return IdentityModelUserDetailsProvider(identityModel)
        }
    }
}
