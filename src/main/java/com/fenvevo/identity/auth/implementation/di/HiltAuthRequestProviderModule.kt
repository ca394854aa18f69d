/*
 * Re-exposes the @Named("AuthRequestProvider") binding as the unqualified AuthRequestProvider, so
 * consumers need no qualifier; HiltInternalAuthRequestProviderModule supplies the named
 * implementation.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

@Module
interface HiltAuthRequestProviderModule {
    companion object {
        @Provides
        @Singleton
        fun provideAuthRequestProvider(
            @Named("AuthRequestProvider") authRequestProvider: AuthRequestProvider,
        ): AuthRequestProvider = authRequestProvider
    }
}
