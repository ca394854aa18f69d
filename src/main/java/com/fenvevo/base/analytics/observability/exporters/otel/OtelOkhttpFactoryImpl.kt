package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.analyticskit.RemoteConfig
import io.opentelemetry.instrumentation.okhttp.v3_0.OkHttpTelemetry
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.OkHttpClient

internal class OtelOkhttpFactoryImpl @Inject constructor(
    private val otelHttpCustomAttributesExtractor: OtelHttpCustomAttributesExtractor,
    private val remoteConfig: RemoteConfig,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    private val networkTracingSpanInterceptor: NetworkTracingSpanInterceptor,
) : OtelOkhttpFactory {

    /**
     * Stays null without an SDK, which makes configureOtelInterceptor a no-op.
     */
    private val okHttpTelemetry: OkHttpTelemetry? by lazy {
        openTelemetrySdk?.let {
            OkHttpTelemetry.builder(it)
                .addAttributesExtractor(otelHttpCustomAttributesExtractor)
                .build()
        }
    }

    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) {
        // The remote flag is read on every call, so only clients built while it is on get tracing.
        if (remoteConfig.boolForIdentifier("open_telemetry_enabled")) {
            okHttpTelemetry?.let {
                builder.addInterceptor(it.newInterceptor())
                // Index 0 makes this interceptor run before every other application interceptor,
                // including the telemetry one added just above.
                builder.interceptors().add(0, networkTracingSpanInterceptor)
            }
        }
    }
}
