package com.fenvevo.base.analytics.observability.exporters.otel

import io.opentelemetry.api.common.Attributes

interface OtelNetworkAttributesMapper {
    /** The modifiers' parameters as OpenTelemetry attributes of a network span. */
    fun fromModifiersToAttributes(): Attributes
}
