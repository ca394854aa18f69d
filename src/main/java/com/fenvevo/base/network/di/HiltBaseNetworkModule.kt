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

import ls.y_2

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseNetworkModule {
    companion object {
        /**
         * A single client shared by every consumer of y_2, including the Retrofit instance. It is
         * built by SSLOkHttpClientFactory from these three dependencies.
         */
        @Singleton
        @Provides
        fun provideOkHttpClient(
            bypassSSLHelper: BypassSSLHelper,
            otelOkhttpFactory: OtelOkhttpFactory,
            configProvider: ConfigProvider
        ): y_2 = SSLOkHttpClientFactory.get(
            bypassSSLHelper,
            otelOkhttpFactory,
            configProvider
        )
    }
}
