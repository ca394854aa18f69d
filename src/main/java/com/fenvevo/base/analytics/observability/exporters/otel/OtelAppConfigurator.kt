/*
 * Builds the OpenTelemetry SDK used for tracing, or yields null when the open_telemetry_enabled
 * remote flag is off. When enabled, the SDK gets a W3C trace-context propagator and a tracer
 * provider whose spans pass through a batch processor into an OTLP HTTP exporter, each wrapped in
 * a debuggable decorator. The exporter posts to the environment's collector URL with a Basic
 * Authorization header taken from cached remote config.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.exporters.otel.signal.DebuggableSpanExporter
import com.fenvevo.base.analytics.observability.exporters.otel.signal.DebuggableSpanProcessor
import com.fenvevo.base.common.environment.EnvironmentHandler
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.propagation.ContextPropagators
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.OpenTelemetrySdkBuilder
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor
import javax.inject.Inject

class OtelAppConfigurator @Inject constructor(
    private val environmentHandler: EnvironmentHandler,
    private val remoteConfig: RemoteConfig
) : OtelConfigurator {

    /**
     * Recomputed on each read; the prefix already ends in a space, so the header value is the
     * prefix followed directly by the cached remote value.
     */
    private val otelAuthHeader get() = OTEL_COLLECTOR_AUTH_VALUE_PREFIX + remoteConfig.cachedStringForIdentifier(OTEL_FIREBASE_AUTH_HEADER)

    /**
     * Each read builds a new SDK and registers it as the global instance; the singleton provider
     * in HiltOpenTelemetryModule reads it once.
     */
    override val otelSDK: OpenTelemetrySdk?
        get() = if (remoteConfig.boolForIdentifier(REMOTE_CONFIG_OTEL_ENABLED)) {
            val builder = OpenTelemetrySdk.builder().apply {
                setContextPropagator(builder = this)
                setTracerProvider(builder = this)
            }

            builder.buildAndRegisterGlobal()
        } else {
            null
        }

    private fun setContextPropagator(builder: OpenTelemetrySdkBuilder) {
        builder.setPropagators(ContextPropagators.create(W3CTraceContextPropagator.getInstance()))
    }

    private fun setTracerProvider(builder: OpenTelemetrySdkBuilder) {
        val otlpHttpSpanExporter = OtlpHttpSpanExporter.builder()
            .addHeader(OTEL_COLLECTOR_AUTH_HEADER_NAME, otelAuthHeader)
            .setEndpoint(environmentHandler.otelCollectorUrl + "/" + OTEL_COLLECTOR_ENDPOINT_PATH)
            .build()

        val debuggableSpanExporter = DebuggableSpanExporter(otlpHttpSpanExporter)

        // The batch processor queues finished spans and exports them in groups rather than one by
        // one; the endpoint it targets is otelCollectorUrl, a slash, then v1/traces.
        builder.setTracerProvider(
            SdkTracerProvider.builder()
                .addSpanProcessor(DebuggableSpanProcessor(BatchSpanProcessor.builder(debuggableSpanExporter).build()))
                .build()
        )
    }

    companion object {
        private const val REMOTE_CONFIG_OTEL_ENABLED = "open_telemetry_enabled"
        private const val OTEL_COLLECTOR_AUTH_HEADER_NAME = "Authorization"
        private const val OTEL_COLLECTOR_AUTH_VALUE_PREFIX = "Basic "
        private const val OTEL_COLLECTOR_ENDPOINT_PATH = "v1/traces"
        private const val OTEL_FIREBASE_AUTH_HEADER = "otel_network_tracing_auth_key"
    }
}
