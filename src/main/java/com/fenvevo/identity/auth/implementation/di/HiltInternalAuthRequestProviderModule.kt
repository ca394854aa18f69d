package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.implementation.sso.provider.AppAuthRequestProvider
import dagger.Binds
import dagger.Module
import javax.inject.Named
import javax.inject.Singleton

// Binds the implementation under a name; HiltAuthRequestProviderModule exposes it without a qualifier.
@Module
interface HiltInternalAuthRequestProviderModule {
    @Named("AuthRequestProvider")
    @Singleton
    @Binds
    fun bindAuthRequestProvider(appAuthRequestProvider: AppAuthRequestProvider): AuthRequestProvider
}
