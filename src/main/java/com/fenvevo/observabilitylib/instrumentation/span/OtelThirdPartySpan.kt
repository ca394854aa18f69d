package com.fenvevo.observabilitylib.instrumentation.span

import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

/**
 * The OpenTelemetry span that [OtelSpanExporter] opened for a span of this library.
 */
class OtelThirdPartySpan(val span: io.opentelemetry.api.trace.Span) : ThirdPartySpan
