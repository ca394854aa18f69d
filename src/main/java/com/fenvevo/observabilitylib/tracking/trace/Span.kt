package com.fenvevo.observabilitylib.tracking.trace

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * The counterpart of a [Span] in an exporter's own tracing library, made when the span starts.
 */
interface ThirdPartySpan

/**
 * A timed operation. Starting it lets each exporter open its own span ([thirdPartySpans]);
 * ending it hands the span, with its final [parameters], to the exporters.
 */
class Span internal constructor(
    val name: String,
    val parent: Span?,
    private val listener: Listener,
) {
    interface Listener {
        fun onStarted(span: Span): List<ThirdPartySpan>
        fun onEnded(span: Span)
    }

    var parameters: Map<String, LogParameterValue> = emptyMap()

    var thirdPartySpans: List<ThirdPartySpan> = emptyList()
        private set

    var startTimeMillis: Long = 0L
        private set

    var endTimeMillis: Long = 0L
        private set

    val isStarted: Boolean get() = startTimeMillis != 0L

    val isEnded: Boolean get() = endTimeMillis != 0L

    /** A second start is ignored. */
    fun start() {
        if (isStarted) return
        startTimeMillis = System.currentTimeMillis()
        thirdPartySpans = listener.onStarted(this)
    }

    /** Ends a started span once; ending a span that never started or already ended does nothing. */
    fun end() {
        if (!isStarted || isEnded) return
        endTimeMillis = System.currentTimeMillis()
        listener.onEnded(this)
    }
}
