/*
 * Binds identity interfaces to stub classes: SSO auth requests, access and refresh token
 * providers, the migration trial repository, identity observability logging and login tracing. The
 * first four bindings are @Singleton, so all consumers share one stub instance of each. The logger
 * and tracer bindings are unscoped. Each stub must be injectable on its own, because this module
 * only maps types and builds nothing.
 */
package com.fenvevo.merchant.reader.di.dagger.modules.stubs

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.observability.LoginTracer
import com.fenvevo.merchant.reader.identitylib.stub.StubAuthRequestProvider
import com.fenvevo.merchant.reader.identitylib.stub.StubIdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.stub.StubLoginTracer
import com.fenvevo.merchant.reader.identitylib.stub.StubMigrationRepository
import com.fenvevo.merchant.reader.identitylib.stub.StubRefreshTokenProvider
import com.fenvevo.merchant.reader.identitylib.stub.StubTokenProvider
import com.fenvevo.migration.MigrationTrialRepository

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * Dagger stub module to be used when one does not need to
 * have identity related functionality in a module.
 */
@Suppress("unused")
@Module
internal interface DaggerSDKIdentityStubModule {
    /**
     * Consumers asking for AuthRequestProvider receive the one shared StubAuthRequestProvider.
     */
    @Binds
    @Singleton
    fun bindAuthRequestProvider(authRequestProvider: StubAuthRequestProvider): AuthRequestProvider

    @Binds
    @Singleton
    fun bindTokenProvider(tokenProvider: StubTokenProvider): TokenProvider

    @Binds
    @Singleton
    fun bindRefreshTokenProvider(
        refreshTokenProvider: StubRefreshTokenProvider,
    ): RefreshTokenProvider

    @Binds
    @Singleton
    fun bindMigrationTrialRepository(
        migrationTrialRepository: StubMigrationRepository,
    ): MigrationTrialRepository

    /**
     * Without a scope, Dagger creates a fresh stub for each injection unless
     * StubIdentityObservabilityLogger declares a scope on its class; the same holds for the tracer
     * below.
     */
    @Binds
    fun bindIdentityObservabilityLogger(
        stub: StubIdentityObservabilityLogger,
    ): IdentityObservabilityLogger

    @Binds
    fun bindLoginTracer(
        stub: StubLoginTracer,
    ): LoginTracer
}
