/*
 * Wires the OpenTelemetry pieces into the singleton component by binding interfaces to
 * implementations and providing the SDK from OtelAppConfigurator. Only the OkHttp factory binding
 * and the SDK provider are scoped; the span controller, configurator and attributes mapper are
 * unscoped. The provided SDK is nullable, so ObservabilityWrapperImpl and
 * NetworkTracingSpanInterceptor must cope with a null instance when tracing is off.
 */
package com.fenvevo.base.analytics.di

import com.fenvevo.base.analytics.observability.exporters.otel.OtelAppConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelNetworkAttributesMapper
import com.fenvevo.base.analytics.observability.exporters.otel.OtelNetworkAttributesMapperImpl
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactoryImpl
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanControllerImpl
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltOpenTelemetryModule {

    @Singleton
    @Binds
    fun bindOtelOkHttp(otelOkhttpInterceptorFactory: OtelOkhttpFactoryImpl): OtelOkhttpFactory

    @Binds
    fun bindNetworkTracingSpanController(networkTracingSpanController: NetworkTracingSpanControllerImpl): NetworkTracingSpanController

    @Binds
    fun bindOtelConfiguration(otelAppConfigurator: OtelAppConfigurator): OtelConfigurator

    @Binds
    fun bindOtelNetworkAttributesMapper(otelNetworkAttributesMapper: OtelNetworkAttributesMapperImpl): OtelNetworkAttributesMapper

    companion object {

        /**
         * Reads otelSDK once and keeps the result, null included, for the component's lifetime,
         * because each read of that getter builds and globally registers a new SDK.
         */
        @Singleton
        @Provides
        fun provideTelemetrySDK(otelAppConfigurator: OtelAppConfigurator): OpenTelemetrySdk? =
            otelAppConfigurator.otelSDK
    }
}
