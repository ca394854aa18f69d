/*
 * Declares the hook that adds OpenTelemetry tracing interceptors to an OkHttp builder.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import okhttp3.OkHttpClient

internal interface OtelOkhttpFactory {
    fun configureOtelInterceptor(builder: OkHttpClient.Builder)
}
