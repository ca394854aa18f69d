/*
 * Standalone singleton-scoped ReaderComponent for SDK mode, whose factory binds only the Context
 * and declares no dependency on the application graph.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component
interface ReaderSDKSingletonComponent : ReaderComponent {
    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): ReaderSDKSingletonComponent
    }
}
