/*
 * Hilt's singleton component gets one SharedPreferences for the default preferences file, shared
 * by every injection such as FeatureFlagPreferenceManager's.
 */
package com.fenvevo.base.common.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltBaseCommonModule {
    /**
     * The provider sits in the companion because the module is an interface; the framework
     * PreferenceManager it calls is deprecated.
     */
    companion object {
        /** The app's default preferences (the file the platform's preference screens use). */
        @Provides
        @Singleton
        @Suppress("DEPRECATION")
        fun provideSharedPreferences(context: Context): SharedPreferences =
            android.preference.PreferenceManager.getDefaultSharedPreferences(context)
    }
}
