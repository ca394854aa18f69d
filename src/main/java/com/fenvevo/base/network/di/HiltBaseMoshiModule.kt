/*
 * Supplies the app-wide Moshi instance through Hilt, with Kotlin reflection adapters as the
 * fallback factory.
 */
package com.fenvevo.base.network.di

import com.squareup.moshi.Moshi

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseMoshiModule {
    companion object {
        /**
         * A single app-wide instance. addLast places KotlinJsonAdapterFactory after any factories
         * registered with add.
         */
        @Provides
        @Singleton
        fun provideBaseMoshi(): Moshi =
            com.squareup.moshi.Moshi.Builder()
                .addLast(KotlinJsonAdapterFactory())
                .build()
    }
}
