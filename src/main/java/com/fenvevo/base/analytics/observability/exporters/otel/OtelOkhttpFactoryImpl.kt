/*
 * Wires OpenTelemetry tracing into OkHttp clients when the remote flag open_telemetry_enabled is
 * on and an SDK was injected. The SDK's OkHttp instrumentation is built once, with an adapter that
 * passes each chain's request to the custom extractor. Its interceptor is then added to the
 * builder, with the span interceptor placed first.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.analyticskit.RemoteConfig
import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.context.Context
import io.opentelemetry.instrumentation.api.instrumenter.AttributesExtractor
import io.opentelemetry.instrumentation.okhttp.v3_0.OkHttpTelemetry
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class OtelOkhttpFactoryImpl @Inject constructor(
    private val otelHttpCustomAttributesExtractor: OtelHttpCustomAttributesExtractor,
    private val remoteConfig: RemoteConfig,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    private val networkTracingSpanInterceptor: NetworkTracingSpanInterceptor,
) : OtelOkhttpFactory {

    /**
     * This is lazy because it reads chainAttributesExtractor, which is initialized after this
     * property. It is null when no SDK is injected, and then configureOtelInterceptor adds
     * nothing.
     */
    private val okHttpTelemetry: OkHttpTelemetry? by lazy {
        openTelemetrySdk?.let {
            OkHttpTelemetry.builder(it)
                .addAttributeExtractor(chainAttributesExtractor)
                .build()
        }
    }

    /**
     * The served instrumentation hands extractors the interceptor chain; the custom extractor reads
     * the chain's request.
     */
    private val chainAttributesExtractor = object : AttributesExtractor<Interceptor.Chain, Response> {
        override fun onStart(attributes: AttributesBuilder, parentContext: Context, chain: Interceptor.Chain) =
            otelHttpCustomAttributesExtractor.onStart(attributes, parentContext, chain.request())

        override fun onEnd(attributes: AttributesBuilder, context: Context, chain: Interceptor.Chain, response: Response?, error: Throwable?) =
            otelHttpCustomAttributesExtractor.onEnd(attributes, context, chain.request(), response, error)
    }

    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) {
        if (remoteConfig.boolForIdentifier("open_telemetry_enabled")) {
            okHttpTelemetry?.let {
                builder.addInterceptor(it.newInterceptor())
                // Inserted at index 0, so it runs before the telemetry interceptor and before any
                // interceptor already on the builder.
                builder.interceptors().add(0, networkTracingSpanInterceptor)
            }
        }
    }
}
