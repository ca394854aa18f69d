/*
 * Tracks active spans as a singleton stack: activate appends, activeSpan returns the newest, and
 * deactivate removes that span wherever it sits. All three calls lock the instance.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.span

import com.fenvevo.observabilitylib.tracking.trace.Span
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkTracingSpanControllerImpl @Inject constructor() : NetworkTracingSpanController {

    private val activeSpans: MutableList<Span> = mutableListOf()

    @Synchronized
    override fun activate(span: Span) {
        activeSpans += span
    }

    @Synchronized
    override fun activeSpan(): Span {
        // Throws NoSuchElementException when no span is active.
        return activeSpans.last()
    }

    @Synchronized
    override fun deactivate(span: Span) {
        activeSpans.remove(span)
    }
}
