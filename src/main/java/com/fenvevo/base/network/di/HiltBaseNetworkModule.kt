package com.fenvevo.base.network.di

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.network.SSLOkHttpClientFactory
import com.fenvevo.base.network.helper.BypassSSLHelper

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltBaseNetworkModule {
    companion object {
        /**
         * A single client shared by every consumer of OkHttpClient, including the Retrofit instance. It is
         * built by SSLOkHttpClientFactory from these three dependencies.
         */
        @Singleton
        @Provides
        fun provideOkHttpClient(
            bypassSSLHelper: BypassSSLHelper,
            otelOkhttpFactory: OtelOkhttpFactory,
            configProvider: ConfigProvider
        ): OkHttpClient = SSLOkHttpClientFactory.get(
            bypassSSLHelper,
            otelOkhttpFactory,
            configProvider
        )
    }
}
