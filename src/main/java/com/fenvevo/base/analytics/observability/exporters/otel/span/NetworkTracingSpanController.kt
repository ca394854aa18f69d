package com.fenvevo.base.analytics.observability.exporters.otel.span

import com.fenvevo.observabilitylib.tracking.trace.Span

/**
 * Tracks the spans that network requests are traced under; the latest active one wins.
 */
interface NetworkTracingSpanController {
    fun activate(span: Span)

    fun activeSpan(): Span?

    fun deactivate(span: Span)
}
