/*
 * Records reach the exporters through four loggers, and every call reads factory.exporters and
 * factory.modifiers at that moment rather than caching them, so a later setUp changes the output
 * of loggers already handed out. Before any record is exported, its parameters go through merged.
 * Spans take two calls instead of one: Tracer is each span's listener, collecting the exporters'
 * own spans on start and exporting on end.
 */
package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import com.fenvevo.observabilitylib.core.modifier.Modifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

/**
 * The loggers of one named part of the app. Records go to the exporters and modifiers set up in
 * [ObservabilityFactory] at the time they are logged; before set-up they are dropped.
 */
class ObservabilityProvider internal constructor(
    val name: String,
    private val factory: ObservabilityFactory,
) {

    inner class EventLogger internal constructor() {
        fun logEventSupport(logEvent: LogEvent) {
            val parameters = merged<EventModifier>(logEvent.properties)
            // The provider's name goes as the provider argument and logEvent.name as the event
            // name, so exporters can tell apart equal event names from different providers.
            factory.exporters.forEach { it.exportEvent(name, logEvent.name, logEvent.level, parameters) }
        }
    }

    inner class MetricLogger internal constructor() {
        fun logMetricSupport(logMetric: LogMetric) {
            val parameters = merged<MetricModifier>(logMetric.properties)
            factory.exporters.forEach { it.exportMetric(name, logMetric.name, parameters) }
        }
    }

    inner class ExceptionLogger internal constructor() {
        fun logExceptionSupport(logException: LogException) {
            val parameters = merged<ExceptionModifier>(logException.parameters)
            factory.exporters.forEach {
                it.exportException(name, logException.errorCategory, logException.throwable, parameters)
            }
        }
    }

    inner class Tracer internal constructor() : Span.Listener {
        /**
         * The span is only created here; the caller must call start() and later end() for the
         * exporters to see it.
         */
        fun createSpan(name: String, parent: Span? = null): Span = Span(name, parent, this)

        /**
         * Exporters that return null keep no span of their own and are dropped, so the list holds
         * only real spans, in exporter order.
         */
        override fun onStarted(span: Span): List<ThirdPartySpan> =
            factory.exporters.mapNotNull { it.spanStarted(this@ObservabilityProvider.name, span) }

        override fun onEnded(span: Span) {
            // Parameters are read at end, so anything assigned to span.parameters while the span
            // ran is included.
            val parameters = merged<TraceModifier>(span.parameters)
            factory.exporters.forEach { it.spanEnded(this@ObservabilityProvider.name, span, parameters) }
        }
    }

    val eventLogger = EventLogger()
    val metricLogger = MetricLogger()
    val exceptionLogger = ExceptionLogger()
    val tracer = Tracer()

    /**
     * The modifier kind must be reified so filterIsInstance can check it at run time.
     */
    private inline fun <reified M : Modifier> merged(
        own: Map<String, LogParameterValue>,
    ): Map<String, LogParameterValue> {
        val result = LinkedHashMap<String, LogParameterValue>()
        // Modifiers apply in set-up order, so for a key two modifiers share, the later one wins.
        factory.modifiers.filterIsInstance<M>().forEach { result.putAll(it.parameters) }
        // The record's own values overwrite the modifiers', e.g. a modifier's screen=home and the
        // event's screen=cart give screen=cart.
        result.putAll(own)
        return result
    }
}
