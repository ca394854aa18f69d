/*
 * spanStarted opens an OpenTelemetry span with the library span's start time and parent, then
 * returns it wrapped so Span keeps it in thirdPartySpans. spanEnded finds that wrapper again,
 * copies the parameters as attributes and ends the span with the library span's end time. A parent
 * is found only through the parent's thirdPartySpans, so nesting holds only when the parent was
 * also started through this exporter.
 */
package com.fenvevo.observabilitylib.instrumentation.span

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import java.util.concurrent.TimeUnit

/**
 * Mirrors spans as OpenTelemetry spans of [tracer]: a child opens under its parent's OpenTelemetry
 * span, and the parameters become attributes when the span ends.
 */
class OtelSpanExporter(private val tracer: Tracer) : Exporter {

    override fun spanStarted(provider: String, span: Span): ThirdPartySpan {
        val builder = tracer.spanBuilder(span.name)
            .setStartTimestamp(span.startTimeMillis, TimeUnit.MILLISECONDS)
        // This takes the first OtelThirdPartySpan the parent holds; with no parent, or none from
        // this exporter, it is null.
        val parent = span.parent?.thirdPartySpans?.filterIsInstance<OtelThirdPartySpan>()?.firstOrNull()
        if (parent != null) {
            builder.setParent(Context.current().with(parent.span))
        } else {
            // Without a mirrored parent the span becomes a root instead of joining whatever span
            // is current in the context.
            builder.setNoParent()
        }
        return OtelThirdPartySpan(builder.startSpan())
    }

    override fun spanEnded(provider: String, span: Span, parameters: Map<String, LogParameterValue>) {
        // A span this exporter never opened has no wrapper, so nothing is set or ended.
        val otelSpan = span.thirdPartySpans.filterIsInstance<OtelThirdPartySpan>().firstOrNull()?.span ?: return
        // Int and Float are widened to the long and double attributes OpenTelemetry takes; strings
        // and Empty go as text.
        parameters.forEach { (key, value) ->
            when (value) {
                is LogParameterValue.BooleanLiteral -> otelSpan.setAttribute(key, value.value)
                is LogParameterValue.IntLiteral -> otelSpan.setAttribute(key, value.value.toLong())
                is LogParameterValue.LongLiteral -> otelSpan.setAttribute(key, value.value)
                is LogParameterValue.FloatLiteral -> otelSpan.setAttribute(key, value.value.toDouble())
                is LogParameterValue.DoubleLiteral -> otelSpan.setAttribute(key, value.value)
                else -> otelSpan.setAttribute(key, value.rawValue)
            }
        }
        otelSpan.end(span.endTimeMillis, TimeUnit.MILLISECONDS)
    }
}
