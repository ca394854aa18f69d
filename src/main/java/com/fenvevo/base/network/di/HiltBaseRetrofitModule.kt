/*
 * Builds the single Retrofit instance for the app from the shared OkHttpClient and the API gateway
 * address that EnvironmentHandler reports.
 */
package com.fenvevo.base.network.di

import com.fenvevo.base.common.environment.EnvironmentHandler

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import retrofit2.Retrofit

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseRetrofitModule {
    companion object {
        /**
         * Singleton scope means the base URL is read once, when this Retrofit is first created.
         */
        @Singleton
        @Provides
        fun provideBaseRetrofit(
            okHttpClient: OkHttpClient,
            environmentHandler: EnvironmentHandler
        ): Retrofit =
            Retrofit.Builder()
                .baseUrl(environmentHandler.apiGatewayUrl)
                .client(okHttpClient)
                .build()
    }
}
