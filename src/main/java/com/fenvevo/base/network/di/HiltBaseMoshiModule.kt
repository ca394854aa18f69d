package com.fenvevo.base.network.di

import com.squareup.moshi.Moshi

import db.b_2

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
         * A single app-wide instance. addLast places b_2 after any factories registered with add.
         */
        @Provides
        @Singleton
        fun provideBaseMoshi(): Moshi =
            com.squareup.moshi.Moshi.Builder()
                .addLast(b_2())
                .build()
    }
}
