package com.fenvevo.base.analytics.observability.exporters.otel

import io.opentelemetry.sdk.OpenTelemetrySdk

interface OtelConfigurator {
    /** The configured SDK, or null while OpenTelemetry is switched off. */
    val otelSDK: OpenTelemetrySdk?
}
