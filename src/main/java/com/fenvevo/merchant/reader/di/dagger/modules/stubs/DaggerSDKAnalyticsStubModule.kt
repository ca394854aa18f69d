/*
 * Wires analytics, experimentation, remote config, JSON-RPC logging, observability, OpenTelemetry
 * and login-flow tracking interfaces to stub classes, so a Dagger graph can be built without real
 * tracking backends. Each @Binds method points an interface at a stub type that Dagger must be
 * able to construct by itself, since no provider for those stubs appears here. Most bindings are
 * @Singleton, so every consumer of one interface shares a single instance. The companion object
 * supplies the two Mixpanel types that are built directly rather than bound.
 */
package com.fenvevo.merchant.reader.di.dagger.modules.stubs

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.analytics.observability.ObservabilityWrapper
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsFlag
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.stub.StubLoginFlowTracker
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLoggerStub
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderObservabilityAdapterStub
import com.fenvevo.merchant.reader.tracking.stub.AnalyticsTrackerStub
import com.fenvevo.merchant.reader.tracking.stub.FirebaseWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.MixpanelAnalyticsFlagStub
import com.fenvevo.merchant.reader.tracking.stub.ObservabilityWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.OptimizelyStub
import com.fenvevo.merchant.reader.tracking.stub.OtelConfiguratorStub
import com.fenvevo.merchant.reader.tracking.stub.OtelOkhttpFactoryStub
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub
import com.fenvevo.optimizely.Optimizely
import com.fenvevo.optimizely.OptimizelyAnalytics
import com.fenvevo.optimizely.OptimizelyRemoteConfig

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Dagger stub module to be used when one does not need to
 * track analytics for a module.
 */
@Suppress("unused")
@Module
internal interface DaggerSDKAnalyticsStubModule {
    @Binds
    @Singleton
    fun bindAnalytics(authManager: AnalyticsTrackerStub): Analytics

    @Binds
    @Singleton
    fun bindOptimizely(optimizelyStub: OptimizelyStub): Optimizely

    @Binds
    @Singleton
    fun bindRemoteConfig(authManager: RemoteConfigurationStub): RemoteConfig

    @Binds
    @Singleton
    fun bindJsonRpcLoggerStub(jsonRpcLoggerStub: JsonRpcLoggerStub): JsonRpcLogger

    @Binds
    @Singleton
    fun bindObservabilityWrapper(
        observabilityWrapperStub: ObservabilityWrapperStub,
    ): ObservabilityWrapper

    @Binds
    @Singleton
    fun bindReaderObservabilityAdapterStub(
        readerObservabilityAdapterStub: ReaderObservabilityAdapterStub,
    ): ReaderObservabilityAdapterApi

    @Binds
    @Singleton
    fun bindFirebaseWrapper(firebaseWrapperStub: FirebaseWrapperStub): FirebaseWrapper

    /**
     * Unscoped, like the binding below: Dagger creates a new stub for each injection unless the
     * stub class declares its own scope.
     */
    @Binds
    fun bindOtelOkhttpFactory(otelOkhttpFactoryStub: OtelOkhttpFactoryStub): OtelOkhttpFactory

    @Binds
    fun bindOtelConfiguration(otelAppConfigurator: OtelConfiguratorStub): OtelConfigurator

    /**
     * This binding and the next resolve through the Optimizely binding above, so both interfaces
     * receive the same singleton OptimizelyStub; this compiles only if Optimizely is a subtype of
     * each returned interface.
     */
    @Binds
    @Singleton
    fun provideOptimizelyAnalytics(opt: Optimizely): OptimizelyAnalytics

    @Binds
    @Singleton
    fun provideOptimizelyRemoteConfig(opt: Optimizely): OptimizelyRemoteConfig

    @Binds
    @Singleton
    fun bindLoginFlowTracker(loginFlowTracker: StubLoginFlowTracker): LoginFlowTracker

    companion object {
        /**
         * Constructs the real MixpanelAnalyticsProvider rather than a stub; the singleton scope
         * keeps one instance for the whole component.
         */
        @Provides
        @Singleton
        fun provideMixpanelAnalyticsProvider(): MixpanelAnalyticsProvider = MixpanelAnalyticsProvider()

        /**
         * The flag is the one Mixpanel piece replaced by a stub, exposed under the
         * MixpanelAnalyticsFlag type.
         */
        @Provides
        @Singleton
        fun provideMixpanelAnalyticsFlag(): MixpanelAnalyticsFlag = MixpanelAnalyticsFlagStub()
    }
}
