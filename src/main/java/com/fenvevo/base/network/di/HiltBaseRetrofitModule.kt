package com.fenvevo.base.network.di

import com.fenvevo.base.common.environment.EnvironmentHandler

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import gt.g0_2

import javax.inject.Singleton

import ls.y_2

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseRetrofitModule {
    companion object {
        /**
         * A single instance. Its base URL is read from getApiGatewayUrl only once, at creation, so
         * later environment changes don't reach it.
         */
        @Singleton
        @Provides
        fun provideBaseRetrofit(
            okHttpClient: y_2,
            environmentHandler: EnvironmentHandler
        ): g0_2 =
            g0_2.b_2()
                .b(environmentHandler.apiGatewayUrl)
                .f(okHttpClient)
                .d()
    }
}
