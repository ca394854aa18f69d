/*
 * The singleton graph gets one Gson with default settings, made once and shared by every
 * injection.
 */
package com.fenvevo.base.common.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseSerializationModule {
    companion object {
        @Provides
        @Singleton
        fun provideGson(): Gson = Gson()
    }
}
