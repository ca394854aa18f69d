package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * No-op implementation of the OpenTelemetry OkHttp integration.
 */
class OtelOkhttpFactoryStub @Inject constructor() : OtelOkhttpFactory {

    /**
     * The builder is left unchanged, so no OpenTelemetry interceptor is added.
     */
    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) {
        // No-op
    }
}
