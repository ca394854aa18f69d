/*
 * Attaches the current network tracing span to outgoing OkHttp requests. For each call it looks up
 * the controller's active span, takes its OpenTelemetry span, injects the SDK's propagation
 * headers into a rebuilt request and keeps that span's context current while the call runs. An
 * Exception thrown while preparing the traced request is logged, and the unchanged request is sent
 * instead.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.base.analytics.observability.domain.AppObservabilityHealthObservability
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.instrumentation.span.OtelThirdPartySpan
import com.fenvevo.observabilitylib.tracking.exception.LogException
import io.opentelemetry.context.Context
import io.opentelemetry.context.Scope
import io.opentelemetry.context.propagation.TextMapSetter
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class NetworkTracingSpanInterceptor @Inject constructor(
    private val networkTracingSpanController: NetworkTracingSpanController,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    @AppObservabilityHealthObservability private val observabilityProvider: ObservabilityProvider
) : Interceptor {

    // Writes the propagated trace headers onto the outgoing request builder
    private val textMapSetter = object : TextMapSetter<Request.Builder> {

        override fun set(carrier: Request.Builder?, key: String, value: String) {
            carrier ?: return
            carrier.header(key, value)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Declared outside the try so the lambda can set it and the return can close it after
        // proceed; it stays null whenever no span context was made current.
        var scope: Scope? = null
        val tracedRequest = try {
            // Any missing link yields null: no active span, no OtelThirdPartySpan among its
            // third-party spans, or no inner span. Only the first OtelThirdPartySpan is used.
            networkTracingSpanController.activeSpan()
                ?.thirdPartySpans
                ?.filterIsInstance<OtelThirdPartySpan>()
                ?.firstOrNull()
                ?.span
                ?.let { otelSpan ->
                    val context = Context.current().with(otelSpan)
                    val requestBuilder = request.newBuilder()

                    // With a null SDK no headers are added, yet the rebuilt request still goes out
                    // and the span's context is still made current.
                    openTelemetrySdk?.propagators?.textMapPropagator?.inject(
                        context,
                        requestBuilder,
                        textMapSetter
                    )

                    scope = context.makeCurrent()
                    requestBuilder.build()
                }
        } catch (e: Exception) {
            // Logged under the network_trace category with the URL, exception class name and
            // message (empty when null); the exception is not rethrown.
            observabilityProvider.exceptionLogger.logExceptionSupport(
                logException = LogException(
                    errorCategory = NETWORK_TRACE_LOG_CATEGORY,
                    throwable = e,
                    parameters = mapOf(
                        "url" to LogParameterValue.StringLiteral(request.url.toString()),
                        "error" to LogParameterValue.StringLiteral(e::class.java.simpleName),
                        "message" to LogParameterValue.StringLiteral(e.message.orEmpty()),
                    )
                )
            )
            null
        }

        // The original request goes out when there is no Otel span or tracing threw. The call
        // itself stays outside the try, so its failure reaches the caller and it is sent once. The
        // span's context is current only for the call.
        return scope.use { chain.proceed(tracedRequest ?: request) }
    }

    companion object {
        private const val NETWORK_TRACE_LOG_CATEGORY = "network_trace"
    }
}
