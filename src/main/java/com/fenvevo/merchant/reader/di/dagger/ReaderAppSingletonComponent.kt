/*
 * Singleton-scoped ReaderComponent for app mode, whose factory binds the Context and takes
 * ReaderEntryPoint as a component dependency so that its provision methods feed this graph.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(dependencies = [ReaderEntryPoint::class])
interface ReaderAppSingletonComponent : ReaderComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, readerEntryPoint: ReaderEntryPoint): ReaderAppSingletonComponent
    }
}
