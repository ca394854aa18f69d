/*
 * Builds the reader's Dagger component in one of two modes and shares it. createDaggerForApp
 * builds a component that draws its dependencies from the Hilt application graph through
 * ReaderEntryPoint. createDaggerForSDK builds a standalone component from the application context
 * alone. Both go through setupDaggerHandler, which hands the component to
 * BaseCommonInjectionManager and TxResultDaggerHandler. One of these must run before
 * readerComponent or getSumUpHelperComponent is read, because reading a lateinit property before
 * assignment throws.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context

import com.fenvevo.base.common.di.BaseCommonInjectionManager
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler

import dagger.hilt.android.EntryPointAccessors

object DaggerHandler {

    lateinit var readerComponent: ReaderComponent
        private set

    /*
     * Currently it is same as the ReaderComponent
     */
    fun getSumUpHelperComponent(): SumUpHelperComponent = readerComponent

    private fun createReaderAppSingletonComponent(context: Context): ReaderAppSingletonComponent {
        // EntryPointAccessors.fromApplication resolves ReaderEntryPoint from the Hilt graph of the
        // given context's application, so this path needs a Hilt application.
        return DaggerReaderAppSingletonComponent.factory().create(context.applicationContext, EntryPointAccessors.fromApplication(context, ReaderEntryPoint::class.java))
    }

    private fun createReaderSDKSingletonComponent(context: Context): ReaderSDKSingletonComponent {
        return DaggerReaderSDKSingletonComponent.factory().create(context.applicationContext)
    }

    fun createDaggerForApp(context: Context) {
        setupDaggerHandler(context, createReaderAppSingletonComponent(context))
    }

    fun createDaggerForSDK(context: Context) {
        setupDaggerHandler(context, createReaderSDKSingletonComponent(context))
    }

    /**
     * Calling this again replaces the component. The field is assigned first because both
     * following calls read it.
     */
    fun setupDaggerHandler(context: Context, readerComponentCreator: ReaderComponent) {

        readerComponent = readerComponentCreator

        BaseCommonInjectionManager.setBaseCommonComponent(readerComponent)

        // Txresult using dagger
        TxResultDaggerHandler.setupDaggerHandler(context, readerComponent)
    }
}
